/*
 * Collects per-SIM device identifiers into a process-wide singleton. setCTelephoneInfo first takes
 * the single value from TelephonyManager. It then tries to replace both slots by calling an
 * int-slot method named getDeviceIdGemini through reflection, and falls back to an int-slot
 * getDeviceId. The getters return only what the last setCTelephoneInfo call stored, so that call
 * must come first.
 */
package com.quaneza.video.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class CTelephoneInfo {
    private static final String TAG = "CTelephoneInfo";
    /**
     * Static and overwritten on every getInstance call, so the instance always uses the most
     * recently supplied context.
     */
    private static Context mContext;
    private String imeiSIM1;
    private String imeiSIM2;

    private static CTelephoneInfo CTelephoneInfo;

    private CTelephoneInfo() {
    }

    public static synchronized CTelephoneInfo getInstance(Context context) {
        if (CTelephoneInfo == null) {
            CTelephoneInfo = new CTelephoneInfo();
        }
        mContext = context;
        return CTelephoneInfo;
    }

    public String getImeiSIM1() {
        return this.imeiSIM1;
    }

    public String getImeiSIM2() {
        return this.imeiSIM2;
    }

    public void setCTelephoneInfo() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE the method returns before touching either field, leaving the
        // previous values, which are null on the first run.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        imeiSIM1 = tm.getDeviceId();
        // If both reflective attempts fail, slot two stays null while slot one keeps the plain
        // getDeviceId value.
        imeiSIM2 = null;
        try {
            // If slot 0 succeeds here but slot 1 throws, the fallback overwrites the value just
            // stored in imeiSIM1.
            imeiSIM1 = getOperatorBySlot(mContext, "getDeviceIdGemini", 0);
            imeiSIM2 = getOperatorBySlot(mContext, "getDeviceIdGemini", 1);
        } catch (GeminiMethodNotFoundException e) {
            try {
                imeiSIM1 = getOperatorBySlot(mContext, "getDeviceId", 0);
                imeiSIM2 = getOperatorBySlot(mContext, "getDeviceId", 1);
            } catch (GeminiMethodNotFoundException e1) {
            }
        }
    }

    static class GeminiMethodNotFoundException extends Exception {
        private static final long serialVersionUID = -3241033488141442594L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

    /**
     * Looks up a public one-int method on the runtime TelephonyManager class and invokes it with
     * the slot index; a null result stays null, anything else becomes its toString. Any reflective
     * failure, including an exception thrown inside the method, is rethrown with the method name.
     */
    private static String getOperatorBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        String inumeric = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = Integer.valueOf(slotID);
            Object ob_phone = getSimID.invoke(telephony, obParameter);
            if (ob_phone != null) {
                inumeric = ob_phone.toString();
            }
        } catch (Exception e) {
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
        return inumeric;
    }

    /**
     * Uses the same reflective call, but parses the result as an int and returns true only for
     * SIM_STATE_READY; a non-numeric result also surfaces as the exception.
     */
    private static boolean getSIMStateBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        boolean isReady = false;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimStateGemini = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = Integer.valueOf(slotID);
            Object ob_phone = getSimStateGemini.invoke(telephony, obParameter);
            if (ob_phone != null) {
                int simState = Integer.parseInt(ob_phone.toString());
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    isReady = true;
                }
            }
        } catch (Exception e) {
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
        return isReady;
    }

}
