/*
 * Static string helpers for blank checks, truncation, URL encoding, anchor-text and entity
 * decoding, full-width conversion, format checks, MD5 hex, date parsing, number formatting, emoji
 * removal and insertion. isBlank and isEmpty guard most of the other methods, emoji2Unicode
 * filters each code point through isEmojiCharacter, and toDate(String) delegates to the
 * two-argument toDate. The only shared state is two ThreadLocal formatters, which give each thread
 * its own SimpleDateFormat because that class keeps mutable state while parsing.
 */
package com.pelrevio.superior.tool;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description String工具类
 */
public class StringUtils {

    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private StringUtils() {
        /* cannot be instantiated */
        throw new AssertionError();
    }

    /**
     * null or ""
     *
     * @param str
     * @return
     */
    public static boolean isBlank(String str) {
        // Only the exact literal "null" counts as blank: "null" and "  " give true, but " null"
        // and "NULL" give false, since equals runs on the untrimmed string and is case-sensitive.
        return str == null || str.trim().length() == 0 || str.equals("null");
    }

    /**
     * null or "" 所有字符串都为空时 才返回为true
     *
     * @param str
     * @return
     */
    public static boolean isAllBlank(@NonNull String... str) {
        // Stops at the first non-blank argument. A call with no arguments gives true; a null array
        // throws.
        for (String strings : str) {
            if (!isBlank(strings)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断给定字符串是否为null或空字符串
     *
     * @param input
     * @return boolean
     */
    public static boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }

    /**
     * String.length()
     *
     * @param s
     * @return
     */
    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /**
     * 截取字符串
     *
     * @param str
     * @param subLength 截取的长度
     * @return
     */
    public static String getSubString(String str, int subLength) {
        // The ellipsis is added after the cut, so ("abcdef", 3) gives "abc…", one char longer than
        // subLength. A negative subLength with a non-null str throws
        // StringIndexOutOfBoundsException.
        if (str != null && str.length() > subLength)
            return str.substring(0, subLength) + "…";
        else
            return str;
    }

    /**
     * 对象转字符串, null返回空字符串
     *
     * @param o
     * @return
     */
    public static String nullStrToEmpty(Object o) {
        return (o == null ? "" : (o instanceof String ? (String) o : o.toString()));
    }

    /**
     * 将字符串转成首字母大写
     *
     * @param str
     * @return
     */
    public static String capitalizeFirstLetter(String str) {
        if (isEmpty(str)) {
            return str;
        }
        char c = str.charAt(0);
        // "abc" becomes "Abc", while "1abc" and "Abc" come back as the same instance.
        return (!Character.isLetter(c) || Character.isUpperCase(c)) ? str
                : new StringBuilder(str.length())
                .append(Character.toUpperCase(c))
                .append(str.substring(1)).toString();
    }

    /**
     * 进行URL编码
     *
     * @param input
     * @return
     */
    public static String utf8Encode(String input) {
        // Encodes only when the default-charset byte count differs from the char count. Pure ASCII
        // such as "a b&c" therefore returns unescaped, while a single multi-byte char causes the
        // whole string to be encoded, with spaces becoming '+'.
        if (!isEmpty(input) && input.getBytes().length != input.length()) {
            try {
                return URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
            }
        }
        return input;
    }

    /**
     * 进行URL编码
     *
     * @param input
     * @param defaultReturn 默认值
     * @return
     */
    public static String utf8Encode(String input, String defaultReturn) {
        if (!isEmpty(input) && input.getBytes().length != input.length()) {
            try {
                return URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return defaultReturn;
            }
        }
        return input;
    }

    /**
     * 获取超链接标签中的文本
     *
     * @param html
     * @return
     */
    public static String getHrefInnerHtml(String html) {
        if (isEmpty(html)) {
            return "";
        }

        // matches() must cover the whole input, and '.' skips line breaks, so a line break in the
        // text or outside the tag names returns the input unchanged. "x<a href='u'>text</a>y"
        // gives "text"; with several links, the greedy leading .* yields the last link's text.
        String hrefReg = ".*<[\\s]*a[\\s]*.*>(.+?)<[\\s]*/a[\\s]*>.*";
        Pattern hrefPattern = Pattern.compile(hrefReg, Pattern.CASE_INSENSITIVE);
        Matcher hrefMatcher = hrefPattern.matcher(html);
        if (hrefMatcher.matches()) {
            return hrefMatcher.group(1);
        }
        return html;
    }

    /**
     * 转换编码字符
     * <p>
     * 转换的方式有：
     * <p>
     * &lt;转换成<
     * <p>
     * &gt;转换成>
     * <p>
     * &amp;转换成&
     * <p>
     * &quot;转换成"
     *
     * @param input
     * @return String
     */
    public static String htmlEscapeCharsToString(String input) {
        // &amp; is replaced after &lt;, so "&amp;lt;" becomes "&lt;" and not "<".
        return isEmpty(input) ? input : input.replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">").replaceAll("&amp;", "&")
                .replaceAll("&quot;", "\"");
    }

    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String fullWidthToHalfWidth(String input) {
        if (isEmpty(input)) {
            return input;
        }

        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // U+3000 becomes a space, and U+FF01..U+FF5E drop by 65248 (0xFEE0) to '!'..'~'. For
            // example, 'Ａ' (65313) becomes 65, which is 'A'.
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 半角转全角
     *
     * @param input String.
     * @return 全角字符串
     */
    public static String halfWidthToFullWidth(String input) {
        if (isEmpty(input)) {
            return input;
        }

        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Inverse shift: '!' (33) becomes U+FF01 (65281).
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] >= '!' && c[i] <= '~') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * 判断是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        if (isBlank(str)) {
            return false;
        }
        boolean returnValue = false;
        // True only if every char is a digit, so signs, decimal points or spaces give false.
        // Character.isDigit also accepts non-ASCII digits such as '１'.
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                returnValue = true;
                continue;
            } else {
                returnValue = false;
                break;
            }
        }
        return returnValue;
    }

    /**
     * 判断是不是数字或者 字母
     *
     * @param str
     * @return
     */
    public static boolean isNumberOrChar(String str) {
        return str.matches("^[A-Za-z0-9]+$");
    }

    /**
     * 判断是否是手机号
     *
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {

        // Requires exactly 11 ASCII digits: a 1, then a digit from 3 to 9, then nine more. A null
        // str throws.
        return str.matches("^[1][3-9][0-9]{9}$");
    }

    /**
     * 这个长度包含中文 。如果汉字按两个算，英文字母按1算，那么我们怎么获取?
     *
     * @param value
     * @return
     */
    public static int chinaLength(String value) {
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        // Chars in U+0391..U+FFE5 count 2 and all others count 1, so "ab中" gives 4. Each surrogate
        // half lies in that range, so an emoji counts 4.
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 英文字符长度为1 */
                valueLength += 1;
            }
        }
        return valueLength;

    }

    /**
     * 字符串加密返回32位标准密文
     *
     * @param url
     * @return
     */
    public static String MD5(String url) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // The byte cast keeps only each char's low 8 bits. The digest therefore matches MD5 of the
        // text's bytes only for chars up to U+00FF; '中' (U+4E2D) hashes as '-' (0x2D).
        char[] charArray = url.toCharArray();
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = digest.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking gives 0..255, and a leading 0 below 16 keeps two hex digits per byte: 0x0A
            // gives "0a", and 16 bytes give 32 chars.
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }


    /**
     * 匹配中文名（不能为空）
     */
    public static boolean isChinesName(String name) {
        return name.matches("^([\u4e00-\u9fa5]{1,12})$");

    }


    /**
     * 将一个符合“yyyy-MM-dd HH:mm:ss”格式的字符串转换成它的java.util.Date对象
     *
     * @param dateString 字符串
     * @return 转换后的日期对象
     */
    public static Date toDate(String dateString) {
        return toDate(dateString, dateFormater.get());

    }

    /**
     * 将指定格式的日期对象转换为java.util.Date对象
     *
     * @param dateString 字符串
     * @param format     要转换的日期格式
     * @return 转换后的日期对象, 解析失败返回null
     */

    public static Date toDate(String dateString, SimpleDateFormat format) {
        Date date = null;
        try {
            // parse reads from the start of the string and may leave trailing text unread. A null
            // or unparsable string throws inside the try, and null is returned.
            date = format.parse(dateString);
        } catch (Exception ex) {
            // 解析失败时返回null
        }
        return date;
    }

    /**
     * @param value 要保留的数字\
     * @return
     * @function 将数字的小数点后面部分保留2位
     */
    public static String keepTwoBits(double value) {
        try {
            // valueOf goes through Double.toString, so 2.675 rounds half-up from "2.675" to "2.68"
            // rather than from the binary value just below it. NaN or infinity throws
            // NumberFormatException, which is caught and gives "0.00".
            BigDecimal bd = BigDecimal.valueOf(value);
            BigDecimal bd1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd1.toPlainString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.00";
    }

    /**
     * @param value 要保留的数字\
     * @return
     * @function 将数字的小数点后面部分保留0位
     */
    public static String keepZeroBits(double value) {
        BigDecimal bd = new BigDecimal(value);
        // DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5 gives "4". NaN or infinity
        // throws from the BigDecimal constructor and is not caught.
        DecimalFormat df = new DecimalFormat("#0");
        return df.format(Double.parseDouble(bd.toString()));
    }

    /**
     * 字符串保留0位小数点,并去除小数点
     *
     * @param value
     * @return
     */
    public static String keepZeroBits(String value) {
        DecimalFormat format = new DecimalFormat("#0");
        return format.format(Double.parseDouble(value));
    }

     /**
     * 将价格转化成保留两位小数点, 规整.
      * @param price
     * @return
     */
     public static String showMoneyWithDesign(String price) {
         // "3" gives "3.00" and "0.125" gives "0.12" by half-even rounding. The decimal separator
         // follows the default locale, and unparsable text throws.
         DecimalFormat df = new DecimalFormat("#0.00");
         return df.format(Double.parseDouble(price));
     }

     /**
     * 去除字符串的表情
     *
     * @param string
     * @return
     */
    public static String emoji2Unicode(String string) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char codePoint = string.charAt(i);
            // Tests the code point at each index. A surrogate pair's high half yields a value of
            // at least 0x10000, and its low half alone falls in 0xD800..0xDFFF, so both halves are
            // dropped; BMP symbols in the listed ranges are dropped too.
            if (!isEmojiCharacter(string.codePointAt(i)))//不是Emoji表情的字符才保留
            {
                sb.append(codePoint);
            }
        }
        return sb.toString();
    }

    /**
     * 判断是否是 -1, 返回Boolean类型
     * @param s
     * @return
     */
    public static boolean isNegOne(String s) {
        if ("-1".equals(s)) {
            return true;
        }
        return false;
    }

    /**
     * 向字符串指定位置插入字符串, 并返回StringBuilder 该方法如果有非法插入问题,只Toast
     *
     * @param str      源字符串
     * @param insert   要插入的字符串
     * @param position 插入位置, 从0开始
     * @return 插入后的StringBuilder
     */
    public static StringBuilder insertString(String str, String insert, int position) {
        StringBuilder builderString = new StringBuilder(str);

        return insertString(builderString, insert, position);

    }

    /**
     * 向字符串指定位置插入字符串, 并返回StringBuilder 该方法如果有非法插入问题,只Toast
     *
     * @param builderString 源字符串
     * @param insert        要插入的字符串
     * @param position      插入位置, 从0开始
     * @return 插入后的StringBuilder
     */
    public static StringBuilder insertString(StringBuilder builderString, String insert, int position) {
        // Positions from 0 to length are valid, with length meaning append. A position past the
        // end calls Utils.Toast and returns the builder unchanged, while a negative position
        // throws StringIndexOutOfBoundsException. The builder passed in is itself modified.
        if (position <= builderString.length()) {
            builderString.insert(position, insert);
        } else {
            Utils.Toast("无法插入字符串,请检查!");
        }

        return builderString;
    }

    public static boolean isEmojiCharacter(int codePoint) {
        // Besides emoji blocks, this matches lone surrogates, private-use chars, variation
        // selectors, several space and format chars, and every supplementary code point, emoji or
        // not.
        return (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号与符号字体
                || codePoint == 0x303D
                || codePoint == 0x2049
                || codePoint == 0x203C
                || (codePoint >= 0x2000 && codePoint <= 0x200F)
                || (codePoint >= 0x2028 && codePoint <= 0x202F)
                || codePoint == 0x205F
                || (codePoint >= 0x2065 && codePoint <= 0x206F)
                || (codePoint >= 0x2100 && codePoint <= 0x214F) // 字母符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // 各种技术符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头A
                || (codePoint >= 0x2900 && codePoint <= 0x297F) // 箭头B
                || (codePoint >= 0x3200 && codePoint <= 0x32FF) // 中文符号
                || (codePoint >= 0xD800 && codePoint <= 0xDFFF) // 高低位替换符保留区域
                || (codePoint >= 0xE000 && codePoint <= 0xF8FF) // 私有保留区域
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F) // 变体
                || codePoint >= 0x10000; // Plane在第二平面以上的，char都不可以存
    }

}
