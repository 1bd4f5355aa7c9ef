/*
 * Static helpers that turn values into display text: byte counts into unit strings, epoch
 * milliseconds into dates, phone numbers and emails into masked forms, and Apache HTTP headers
 * into file names and lengths. The size formatters all pick a binary unit from fixed thresholds,
 * scale the count with long integer division (which truncates), and then divide as a float to get
 * the decimals. Each method builds its own formatter or pattern, so no formatter is shared between
 * calls. BLANK_STRING is public and not final, and isNull, getNoneNullString and ArrayToString
 * read it, so reassigning it changes what they return.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class StringFormatUtils {

    /**
     * Units are binary: K = 1024, M = 1,048,576, G = 1,073,741,824 bytes.
     */
    public static final long SIZE_UNIT_K = 1024;
    public static final long SIZE_UNIT_10K = SIZE_UNIT_K * 10;
    public static final long SIZE_UNIT_100K = SIZE_UNIT_K * 100;
    public static final long SIZE_UNIT_M = 1024 * SIZE_UNIT_K;
    public static final long SIZE_UNIT_10M = 10 * SIZE_UNIT_M;
    /**
     * 1024 * 1024 is computed as an int and then multiplied by the long K, so the result is 2^30.
     */
    public static final long SIZE_UNIT_G = 1024 * 1024 * SIZE_UNIT_K;
    public static final int CHARQUENCE_TYPE_STANDARD_CELLPHONE = 0x00000001;
    public static final int CHARQUENCE_TYPE_EMAIL = 0x00000011;
    public static final int CHARQUENCE_TYPE_PURE_NUMBER = 0x00000021;
    public static final String DEFAULT_FILE_SUFFIX_DIVIDER = ".";
    public static String POPBANNER_SAME_ADD_DIVIDER = "@#___@";
    public static String POPBANNER_STRING_DIVIDER = "___###";
    public static String BOTTOM_STRING_DIVIDER = " ";
    public static String BLANK_STRING = "";
    /**
     * Removes an optional dot plus trailing zeros. Inputs formatted with "#0.00" always carry two
     * decimals, so only fractional zeros go: "10.00" becomes "10", while "10.20" becomes "10.2".
     */
    public static final String REGEX_ZERO = "[.]?0+?$";
    /**
     * Used only by getStringType, and it is looser than the pattern inside checkEmail: it allows
     * any word characters in the last label, with no length or case limit.
     */
    private static final String emailRegex = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
    private static final String cellPhonePureRegex = "\\d+";
    public static final String cellPhoneRegex = "^\\d{11}$";

    public static enum StringType {
        EMAIL, PURENUMBER, PHONE, NULL
    }

    /**
     * toString returns the date pattern itself, which convertMillisToStr passes straight to
     * SimpleDateFormat.
     */
    public static enum EDataFormat {
        MODE1("yyyy-MM-dd HH:mm:ss:SSS"),
        MODE2("yyyy/MM/dd");

        private String mDataFormat;

        private EDataFormat(String format) {
            this.mDataFormat = format;
        }

        public String toString() {
            return this.mDataFormat;
        }
    }

    public static String convertMillisToStr(long mills, EDataFormat mode) {
        // A new SimpleDateFormat per call uses the device's default locale and time zone, so the
        // same millis can print differently on different devices.
        SimpleDateFormat formater = new SimpleDateFormat(mode.toString());
        String time = formater.format(new Date(mills));
        return time;
    }

    // default mode = MODE1
    public static String convertMillisToStr(long mills) {
        return convertMillisToStr(mills, EDataFormat.MODE1);
    }

    public static String formatFileSize(long fileSize) {
        // Passes needDecimal = false and oneDigits = true.
        return formatFileSize(fileSize, false, true);
    }

    public static String formatFileSize(long fileSize, boolean withComma) {
        // The second argument is forwarded as needDecimal.
        return formatFileSize(fileSize, withComma, true);
    }

    /**
     * 用于文件下载时显示已下载大小使用，保留两位小数
     *
     * @param size
     * @return
     */
    public static String formatFileDownloadedSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        String filesize = "";
        // The 10M split does not change the result here: both M branches compute the same value,
        // so the unit depends only on the K, M and G thresholds.
        if (size < SIZE_UNIT_M * 10) {
            if (size < SIZE_UNIT_K) {
                filesize = df.format((float) size) + "B";
            } else if (size < SIZE_UNIT_M) {
                // size * 100 / 1024 truncates to hundredths before the float divide. For example,
                // 1536 gives 153600 / 1024 = 150, which becomes 1.5 and prints as "1.50K".
                float temp = (float) (size * 100 / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp) + "K";
            } else {
                float temp = (float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp) + "M";
            }
        } else {
            if (size < SIZE_UNIT_G) {
                float temp = (float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp) + "M";
            } else {
                // For 1.5 GiB (1,610,612,736 bytes), 161,061,273,600 / 2^30 = 150, which gives
                // "1.50G". The size * 100 product stays in long range only while size is below
                // Long.MAX_VALUE / 100.
                float temp = (float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp) + "G";
            }
        }
        return filesize;
    }

    public static String replaceEndZero(String size) {
        // replace 1.00 ==> 1, 1.20 ==> 1.2, 1.02 ==> 1.02
        return size.replaceAll(REGEX_ZERO, "");
    }

    /**
     * Uses the same thresholds and truncation as formatFileDownloadedSize but strips trailing
     * zeros: 1024 gives "1K", 1536 gives "1.5K" and 0 gives "0B".
     */
    public static String formatFileTotalSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        String filesize = "";
        if (size < SIZE_UNIT_M * 10) {
            if (size < SIZE_UNIT_K) {
                filesize = df.format((float) size);
                filesize = replaceEndZero(filesize) + "B";
            } else if (size < SIZE_UNIT_M) {
                float temp = (float) (size * 100 / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp);
                filesize = replaceEndZero(filesize) + "K";
            } else {
                float temp = (float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp);
                filesize = replaceEndZero(filesize) + "M";

            }
        } else {
            if (size < SIZE_UNIT_G) {
                float temp = (float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp);
                filesize = replaceEndZero(filesize) + "M";
            } else {
                float temp = (float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K) / 100f;
                filesize = df.format(temp);
                filesize = replaceEndZero(filesize) + "G";
            }
        }
        return filesize;
    }

    // 如果 size 为 0,返回值为 0M
    public static String formatFileSize(long size, boolean needDecimal, boolean oneDigits) {
        String filesize = null;
        String formatString = oneDigits ? "#.00" : "#";
        String formatString1 = oneDigits ? "#.0" : "#";

        DecimalFormat df = new DecimalFormat(formatString);
        DecimalFormat df1 = new DecimalFormat(formatString1);

        // Zero is reported in megabytes as "0M", whereas 1 to 1023 bytes print as whole bytes. A
        // negative size also falls into the byte branch, for example "-5B".
        if (size == 0) {
            filesize = String.valueOf(size + "M");
        } else if (size < SIZE_UNIT_K) {
            filesize = String.valueOf(size + "B");
        } else if (size < SIZE_UNIT_10K) {
            // Float.toString picks its own digits here, so 1536 bytes print as "1.5K", not
            // "1.50K".
            filesize = String.valueOf((float) (size * 100 / SIZE_UNIT_K) / 100f) + "K";
        } else if (size < SIZE_UNIT_100K) {
            // From 10K up to 100K, values keep one truncated decimal: 51200 gives 512000 / 1024 =
            // 500, which becomes "50.0K".
            filesize = String.valueOf((float) (size * 10 / SIZE_UNIT_K) / 10f) + "K";
        } else if (size < SIZE_UNIT_M) {
            // Between 100K and 1M, integer division drops the fraction entirely.
            filesize = String.valueOf(size / SIZE_UNIT_K) + "K";
        } else if (size < SIZE_UNIT_10M) {
            if (needDecimal) {
                // Despite its name, oneDigits = true selects two decimals ("#.00"), and false
                // selects none ("#"). So 5 MiB prints as "5.00M" or "5M", and without needDecimal
                // it prints as "5.0M".
                filesize = df.format((float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f) + "M";
            } else {
                filesize = String.valueOf((float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f) + "M";
            }
        } else if (size < SIZE_UNIT_100K * 1024) {
            if (needDecimal) {
                filesize = df1.format((float) (size * 10 / SIZE_UNIT_K / SIZE_UNIT_K) / 10f) + "M";
            } else {
                filesize = String.valueOf((float) (size * 10 / SIZE_UNIT_K / SIZE_UNIT_K) / 10f) + "M";
            }
        } else if (size < SIZE_UNIT_G) {
            filesize = String.valueOf(size / SIZE_UNIT_K / SIZE_UNIT_K) + "M";
        } else {
            filesize = String.valueOf((float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K) / 100f) + "G";
        }
        return filesize;
    }

    /**
     * Behaves like formatFileSize with needDecimal always true, except that the K branches also go
     * through DecimalFormat. With "#", DecimalFormat rounds rather than truncates: 1792 bytes
     * gives 1.75, which prints as "2K", or as "1.75K" under "#.00".
     */
    public static String simpleFormatSize(long size, boolean oneDigits) {
        String filesize = null;
        String formatString = oneDigits ? "#.00" : "#";
        String formatString1 = oneDigits ? "#.0" : "#";

        DecimalFormat df = new DecimalFormat(formatString);
        DecimalFormat df1 = new DecimalFormat(formatString1);

        if (size == 0) {
            filesize = String.valueOf(size + "M");
        } else if (size < SIZE_UNIT_K) {
            filesize = String.valueOf(size + "B");
        } else if (size < SIZE_UNIT_10K) {
            filesize = df.format((float) (size * 100 / SIZE_UNIT_K) / 100f) + "K";
        } else if (size < SIZE_UNIT_100K) {
            filesize = df.format((float) (size * 10 / SIZE_UNIT_K) / 10f) + "K";
        } else if (size < SIZE_UNIT_M) {
            filesize = String.valueOf(size / SIZE_UNIT_K) + "K";
        } else if (size < SIZE_UNIT_10M) {
            filesize = df.format((float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K) / 100f) + "M";
        } else if (size < SIZE_UNIT_100K * 1024) {
            filesize = df1.format((float) (size * 10 / SIZE_UNIT_K / SIZE_UNIT_K) / 10f) + "M";
        } else if (size < SIZE_UNIT_G) {
            filesize = String.valueOf(size / SIZE_UNIT_K / SIZE_UNIT_K) + "M";
        } else {
            filesize = df.format((float) (size * 100 / SIZE_UNIT_K / SIZE_UNIT_K / SIZE_UNIT_K) / 100f) + "G";
        }
        return filesize;
    }

    /**
     * 判断Email地址是否合法
     *
     * @param email
     * @return true合法 false不合法
     */
    public static boolean checkEmail(String email) {
        // Requires a whole-string match whose final label is two or three lowercase letters, so
        // uppercase or four-letter endings fail. A null email throws from matcher().
        String check = "\\w+([-.]\\w+)*@\\w+([-]\\w+)*\\.(\\w+([-]\\w+)*\\.)*[a-z]{2,3}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    // input 13912345678 , output 139*****678
    public static String encodePhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return phoneNumber;
        }
        StringBuilder builder = new StringBuilder(phoneNumber);
        // Only strings longer than eight characters are masked, and exactly indices 3 to 7 (five
        // characters) are starred. Shorter input comes back unchanged.
        if (phoneNumber.length() > 8) {
            for (int i = 3; i < 8; i++) {
                builder.setCharAt(i, '*');
            }
        }
        return builder.toString();
    }

    // input: 88888888@qq.com,output
    // 8888****@qq.com;input:abc@qq.com,output ***@qq.com
    public static String encodeEmail(String email) {
        if (email == null) {
            return email;
        }
        StringBuilder builder = new StringBuilder(email);
        // atIndex is the index of the last local-part character before the first '@'. If there is
        // no '@', it becomes -2; if '@' comes first, it becomes -1. In both cases the string is
        // returned unchanged.
        int atIndex = email.indexOf("@") - 1;
        if (atIndex >= 3) {
            // A local part of four or more characters has its last four starred. A local part of
            // one to three characters is starred entirely.
            for (int i = atIndex; i > atIndex - 4; i--) {
                builder.setCharAt(i, '*');
            }
        } else if (atIndex >= 0) {
            for (int i = 0; i < atIndex + 1; i++) {
                builder.setCharAt(i, '*');
            }
        }
        return builder.toString();
    }

    /**
     * 给出一个字符串，判断是否为空，或者是否为缺省值
     *
     * @param str
     * @return
     */
    public static boolean isNull(String str) {
        // Only null and the exact BLANK_STRING count; whitespace-only strings are not null here.
        return (str == null) || BLANK_STRING.equals(str);
    }

    /* 获取非空字符串 */
    public static String getNoneNullString(String str) {
        return (str == null) ? BLANK_STRING : str;
    }

    // 根据分隔符，将字符串分割成一个字符串数组
    public static String[] StringToArray(String str, String divider) {
        // Null or blank input gives a null array, not an empty one.
        if (isNull(str)) {
            return null;
        }
        if (isNull(divider)) {
            return new String[]{str};
        }
        // String.split treats divider as a regular expression and drops trailing empty strings, so
        // a divider such as "." or "|" must be escaped by the caller.
        return str.split(divider);
    }

    // 将字符串数据中从startIndex index到endIndex index的元素链接起来，每个元素后追加divider
    public static String ArrayToString(String[] data, String divider, int startIndex, int endIndex) {
        // endIndex is exclusive. Any out-of-range or empty span yields BLANK_STRING rather than
        // throwing.
        if (data == null || data.length == 0 || startIndex < 0 || endIndex > data.length || startIndex >= endIndex) {
            return BLANK_STRING;
        }
        int index = startIndex;
        StringBuilder builder = new StringBuilder();
        while (index < endIndex) {
            builder.append(data[index]);
            // The divider follows every element, including the last: ["a","b"] with "," gives
            // "a,b,".
            builder.append(divider);
            index++;
        }
        return builder.toString();
    }

    public static String getCellPhoneNum(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null or an empty string when the number is unavailable, so
        // callers must handle both.
        return manager.getLine1Number();
    }

    // 根据手机号，将其头保留length位，其尾保留length位，中间用*代替
    // eg: input - 13912345678 , output - 139*****678 (length = 3)
    public static String getStarLikeByPhoneNum(String phoneNum, int length) {
        StringBuilder builder = new StringBuilder();
        int originalLength = phoneNum.length();
        // If the number is shorter than twice length, the result is an empty string, not the
        // input. length = 0 stars every character, and a negative length makes substring throw.
        if (originalLength >= 2 * length) {
            builder.append(phoneNum.substring(0, length));
            int index = 0;
            while (index < originalLength - 2 * length) {
                builder.append("*");
                index++;
            }
            builder.append(phoneNum.substring(originalLength - length));
        }
        return builder.toString();
    }

    public static String getStarLikeByEmail(String email) {
        int startIndex = 0;
        int endIndex = 0;
        int atIndex = email.indexOf("@");
        // atIndex is the position of the first '@'. Local parts of three or fewer characters, and
        // strings without '@', come back unchanged.
        if (atIndex >= 4) {
            startIndex = 2;
            endIndex = atIndex - 1;
        } else if (atIndex <= 3) {
            return email;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(email.substring(0, startIndex));
        // Long local parts always get exactly five stars. For example, a ten-character local part
        // keeps two leading characters, shows five stars, then the last local character and the
        // domain.
        if (atIndex >= 8) {
            int index = 0;
            while (index < 5) {
                builder.append("*");
                index++;
            }
        } else if (atIndex >= 4) {
            int index = 0;
            // For local parts of four to seven characters, the star count is atIndex - 3. For
            // example, "abcdef@x" becomes "ab***f@x".
            while (index < endIndex - startIndex) {
                builder.append("*");
                index++;
            }
        }
        builder.append(email.substring(endIndex));
        return builder.toString();
    }

    public static StringType getStringType(String str) {
        if (StringUtils.isEmpty(str)) {
            return StringType.NULL;
        } else if (Pattern.matches(emailRegex, str)) {
            return StringType.EMAIL;
        } else if (Pattern.matches(cellPhonePureRegex, str)) {
            return StringType.PURENUMBER;
        }
        return StringType.NULL;
    }

    /**
     * 从服务端响应的Header中获取文件名（如：filename="test.apk"）
     *
     * @param responseHeader
     * @return
     */
    public static String getFileNameFromHeader(Header responseHeader) {
        if (null == responseHeader) {
            return null;
        }

        String fileName = null;
        String fileNameStr = responseHeader.getValue();
        if (fileNameStr != null) {
            // 取 filename=" 之后到下一个引号之间的内容
            final String keyName = "filename=";
            int startIndex = fileNameStr.indexOf(keyName);
            if (startIndex >= 0) {
                // The extra +1 skips the opening quote, so only quoted names are extracted. An
                // unquoted filename=test.apk loses its first character, finds no closing quote,
                // and yields null.
                startIndex = startIndex + keyName.length() + 1;
            }
            int endIndex = fileNameStr.indexOf("\"", startIndex);
            // When "filename=" is absent, startIndex stays -1 and this test fails. Empty quotes
            // make startIndex equal endIndex, and that also yields null.
            if (startIndex >= 0 && startIndex < endIndex) {
                fileName = fileNameStr.substring(startIndex, endIndex);
            }

            if (!StringUtils.isEmpty(fileName)) {
                // Percent-escapes are decoded, so "my%20app.apk" becomes "my app.apk".
                fileName = Uri.decode(fileName); // UrlDecode
            }
        }

        return fileName;
    }

    /**
     * 从响应头Content-Range的信息中，获取内容总长度 如Content-Range: bytes 10485581-45024124/45024125
     * 从中找到总长度45024125返回
     *
     * @param rangeHeader
     * @return
     */
    public static long getContentRangeLength(Header rangeHeader) {
        if (null == rangeHeader) {
            return -1;
        }
        String range = rangeHeader.getValue();
        LogUtils.log2File("getContentRangeLength range " + range);
        if (StringUtils.isEmpty(range, true)) {
            return -1;
        }
        range = range.trim();
        // The total is taken from after the first '/': "bytes 0-99/1000" gives 1000. A '/' at
        // index 0 or a missing '/' returns -1.
        int index = range.indexOf("/");
        if (index > 0) {
            String length = range.substring(index + 1);
            long lengthByte = -1;
            try {
                // A non-numeric total such as "*" throws. The throwable is logged and -1 is
                // returned.
                lengthByte = Long.parseLong(length);
            } catch (Throwable ex) {
                LogUtils.e(ex);
            }

            return lengthByte;

        }
        return -1;
    }

    /**
     * 获取文件长度
     *
     * @param lengthHeader
     * @return
     */
    public static long getContentLength(Header lengthHeader) {
        if (null == lengthHeader || StringUtils.isEmpty(lengthHeader.getValue(), true)) {
            return -1;
        }
        try {
            // Long.parseLong does not trim, so a value with surrounding spaces fails to parse and
            // returns -1.
            return Long.parseLong(lengthHeader.getValue());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 取Header的String值
     *
     * @param valueHeader
     * @return
     */
    public static String getHeaderValue(Header valueHeader) {
        if (null == valueHeader) {
            return null;
        }
        // A null header gives null; otherwise the raw value is returned unchanged.
        return valueHeader.getValue();
    }
}
