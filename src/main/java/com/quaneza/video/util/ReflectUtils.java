package com.quaneza.video.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection Utils
 */
public class ReflectUtils {

    /**
     * Invoke static method in the class
     * 
     * @param returnType
     *            the return value type
     * @param cls
     *            the class to be invoked on
     * @param methodName
     *            the name of the method to be invoked
     * @param paramTypes
     *            the parameter types of the method to be invoked
     * @param params
     *            the parameters used while invoking the method
     * @return the return value of the method
     */
    static public <T> T invokeStatic(Class<T> returnType, Class<?> cls,
            String methodName, Class<?>[] paramTypes, Object[] params) {
        return invoke(returnType, cls, methodName, paramTypes, cls, params,
                false);
    }

    /**
     * Invoke static method in the class
     * 
     * @param returnType
     *            the return value type
     * @param cls
     *            the class to be invoked on
     * @param methodName
     *            the name of the method to be invoked
     * @param paramTypes
     *            the parameter types of the method to be invoked
     * @param params
     *            the parameters used while invoking the method
     * @param forcePrivilege
     *            whether we need use setAccessible(true) to force invoking a
     *            protected/private method
     * @return the return value of the method
     */
    static public <T> T invokeStatic(Class<T> returnType, Class<?> cls,
            String methodName, Class<?>[] paramTypes, Object[] params,
            boolean forcePrivilege) {
        return invoke(returnType, cls, methodName, paramTypes, cls, params,
                forcePrivilege);
    }

    /**
     * Invoke method in the class
     * 
     * @param returnType
     *            the return value type
     * @param cls
     *            the class to be invoked on
     * @param methodName
     *            the name of the method to be invoked
     * @param paramTypes
     *            the parameter types of the method to be invoked
     * @param obj
     *            the object to be invoked on
     * @param params
     *            the parameters used while invoking the method
     * @return the return value of the method
     */
    static public <T> T invoke(Class<T> returnType, Class<?> cls,
            String methodName, Class<?>[] paramTypes, Object obj,
            Object[] params) {
        return invoke(returnType, cls, methodName, paramTypes, obj, params,
                false);
    }

    /**
     * Invoke method in the class
     * 
     * @param returnType
     *            the return value type
     * @param cls
     *            the class to be invoked on
     * @param methodName
     *            the name of the method to be invoked
     * @param paramTypes
     *            the parameter types of the method to be invoked
     * @param obj
     *            the object to be invoked on
     * @param params
     *            the parameters used while invoking the method
     * @param forcePrivilege
     *            whether we need use setAccessible(true) to force invoking a
     *            protected/private method
     * @return the return value of the method
     */
    static public <T> T invoke(Class<T> returnType, Class<?> cls,
            String methodName, Class<?>[] paramTypes, Object obj,
            Object[] params, boolean forcePrivilege) {
        // Any failure, such as a missing method, an access error, an exception thrown by the
        // target or a wrong cast, is swallowed and returns null, so null does not show whether the
        // call ran.
        T result = null;
        Method method = null;
        try {
            // getDeclaredMethod finds only methods declared on cls itself, not inherited ones, and
            // the parameter types must match exactly.
            method = cls.getDeclaredMethod(methodName, paramTypes);
            if (forcePrivilege) {
                method.setAccessible(true);
            }
            // The cast is unchecked against returnType, so a mismatch can surface later as a
            // ClassCastException at the caller.
            result = (T) method.invoke(obj, params);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Get the field value
     * 
     * @param returnType
     *            the return value type
     * @param cls
     *            the class to be invoked on
     * @param fieldName
     *            the name of the field interested
     * @param obj
     *            the object to be invoked on
     * @param forcePrivilege
     *            whether we need use setAccessible(true) to force invoking a
     *            protected/private field
     * @return the field value
     */
    static public <T> T getValue(Class<T> returnType, Class<?> cls,
            String fieldName, Object obj,
            boolean forcePrivilege) {
        // Errors are swallowed as in invoke, so a null result may mean the field was missing, not
        // accessible, or actually null.
        T result = null;
        Field field = null;
        try {
            // Only fields declared directly on cls are found; pass null as obj for a static field.
            field = cls.getDeclaredField(fieldName);
            if (forcePrivilege) {
                field.setAccessible(true);
            }
            result = (T) field.get(obj);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Set the field value
     * 
     * @param returnType
     *            the return value type
     * @param cls
     *            the class to be invoked on
     * @param fieldName
     *            the name of the field interested
     * @param obj
     *            the object to be invoked on
     * @param setValue
     *            the value to be set
     * @param forcePrivilege
     *            whether we need use setAccessible(true) to force invoking a
     *            protected/private field
     * @return always null
     */
    static public <T> T setValue(Class<T> returnType, Class<?> cls,
            String fieldName, Object obj, T setValue,
            boolean forcePrivilege) {
        // Always returns null, whether or not the set succeeded.
        T result = null;
        Field field = null;
        try {
            field = cls.getDeclaredField(fieldName);
            if (forcePrivilege) {
                field.setAccessible(true);
            }
            field.set(obj, setValue);
        } catch (Throwable e) {
        }
        return result;
    }
}
