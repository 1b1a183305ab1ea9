/*
 * Static helpers that turn loosely typed values into booleans, numbers and strings, format numbers
 * with DecimalFormat patterns built from runs of '0', and handle text encoding, resource lookup,
 * random keys, placeholder formatting and URL query parsing. Null or blank input usually maps to
 * false, 0 or "", but each converter draws that line differently. The helpers keep no shared
 * state: isEmpty builds on toString, the formatValue overloads build on repeat and isEmpty, and
 * getQueryString builds on urlParamsToMap.
 */
package com.tencent.tmgp.zfxxsf.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本工具模块
 */
public class LibSysUtils
{
    /**
     * Only text equal to "true" in any letter case gives true, as Boolean.parseBoolean decides;
     * null and every other text give false.
     */
    public static boolean toBoolean(Object value)
    {
        if(value == null)
        {
            return false;
        }
        return Boolean.parseBoolean(value.toString());
    }
    public static boolean isEmpty(Object value)
    {
        // toString maps null to "", so null counts as empty, and the trim check makes
        // whitespace-only text such as "  " empty too.
        String strValue = toString(value);

        if(strValue == null || strValue.trim().length() <= 0 || strValue.isEmpty())
        {
            return true;
        }

        return false;
    }
    public static String toString(Object value)
    {
        if(value == null){
            return "";
        }
        return value.toString();
    }

    /**
     * Blank text gives 0, but other non-integer text such as "1.5" still throws
     * NumberFormatException, unlike stringToInt.
     */
    public static int toInt(String value)
    {
        if(isEmpty(value))
        {
            return 0;
        }
        return Integer.parseInt(value);
    }

    public static int stringToInt(String value){
        if(isEmpty(value)){
            return 0;
        }

        // Everything from the first dot is dropped, so "12.9" gives 12 and "-3.7" gives -3
        // (truncation, no rounding); ".5" leaves an empty first part, which parseInt rejects.
        return Integer.parseInt(value.split("\\.")[0]);
    }

    public static int toInt(Object value)
    {
        // Only null maps to 0 here; an empty or blank value reaches parseInt and throws.
        if(value == null){
            return  0;
        }

        return Integer.parseInt(value.toString());
    }

    public static long toLong(String value)
    {
        // Only exactly "" maps to 0; null goes to Long.parseLong, which throws
        // NumberFormatException.
        if("".equals(value)){
            return  0;
        }

        return Long.parseLong(value);
    }

    public static long toLong(Object value)
    {
        if(value == null){
            return  0;
        }

        String retValue = value.toString();
        // "NaN" in any letter case, as produced by Double.toString(Double.NaN), gives 0 instead of
        // a parse error.
        if("NAN".equals(retValue.toUpperCase()))
        {
            return  0;
        }

        // Decimal text such as "3.0" still throws, because parseLong accepts only integers.
        return Long.parseLong(value.toString());
    }

    public static float toFloat(Object value)
    {
        if(value == null)
        {
            return 0.0f;
        }
        return Float.parseFloat(value.toString());
    }

    public static double toDouble(Object value)
    {
        if(value == null)
        {
            return 0.0f;
        }
        return Double.parseDouble(value.toString());
    }

    /**
     * 生成由'0'重复组成的字符串
     * @param s   字符（未使用，始终重复'0'）
     * @param len 重复长度
     * @return 重复后的结果
     */
    private static  String repeat(char s, int len)
    {
        String retValue = "";
        // Builds the string by repeated concatenation; a len of zero or less yields "".
        for(int idx = 0; idx < len; idx++)
        {
            retValue = retValue + "0";
        }
        return retValue;
    }

    /**
     * With digit 2 the pattern is "0.00", so 3.14159f formats as "3.14"; with digit 0 the pattern
     * is "0" and only whole numbers are printed. DecimalFormat rounds half-even by default.
     */
    public static String formatValue(float value, int digit)
    {
        String formatStr = repeat('0', digit);
        if(isEmpty(formatStr))
        {
            formatStr = "0";
        }
        else
        {
            formatStr = "0." + formatStr;
        }

        return new DecimalFormat(formatStr).format(value);
    }

    public static String formatValue(double value, int digit)
    {
        String formatStr = repeat('0', digit);
        if(isEmpty(formatStr))
        {
            formatStr = "0";
        }
        else
        {
            formatStr = "0." + formatStr;
        }

        return new DecimalFormat(formatStr).format(value);
    }

    /**
     * integer fixes the minimum count of integer digits: integer 3 and digit 1 give "000.0", so
     * 5.25f becomes "005.2" under half-even rounding; integer 0 falls back to a single "0".
     */
    public static String formatValue(float value, int integer, int digit)
    {
        String intStr = repeat('0', integer);
        String digStr = repeat('0', digit);

        String retValue = "0";
        if(!isEmpty(intStr))
        {
            retValue = intStr;
        }
        if(!isEmpty(digStr))
        {
            retValue = retValue + "." + digStr;
        }
        return new DecimalFormat(retValue).format(value);
    }

    // 根据key，获取Resource文件中的value值
    public static String  getResourceValue(String key)
    {
        // The base name "Resource" is looked up for the default locale; a missing bundle or key
        // throws MissingResourceException.
        ResourceBundle rb = ResourceBundle.getBundle("Resource");
        String retValue = rb.getString(key);
        return retValue;
    }

    /**
     * return 32Key
     * @return 去掉"-"的32位UUID字符串
     */
    public static synchronized String getInternalKey()
    {
        // A random UUID has 36 characters; removing its four hyphens leaves 32 hex digits.
        UUID uuid = UUID.randomUUID();
        String retValue = uuid.toString().replaceAll("-", "");
        return retValue;
    }

    /**
     * 格式化字符串
     * @param str 需要格式化的字符串，格式为：str{1}, str{2}
     * @param args 用于替换{1}..的值
     * @return  格式化后结果
     */
    public static String FormatString(String str, Object... args)
    {
        // With no args the string comes back untouched, braces included.
        if(args.length == 0)
        {
            return str;
        }

        // "{1}" becomes "%1$s", an explicit 1-based argument index, so "{2} of {1}" with ("a","b")
        // gives "b of a". The text must hold no other braces or '%' signs, or String.format may
        // throw.
        String format = str.replace("{", "%");
        format = format.replace("}", "$s");
        String retValue = String.format(format, args);
        return retValue;
    }

    /**
     * 判断该字符串是否为数字
     * @param value 需要验证的字符串
     * @return  true 为数字，false 为非数字
     */
    public static boolean isNumber(String value)
    {
        boolean retValue = false;
        // matches() needs the whole string to be ASCII digits; "" matches and so counts as a
        // number, while signs, dots and spaces fail.
        Pattern  pattern = Pattern.compile("[0-9]*");
        Matcher match = pattern.matcher(value);
        if(match.matches())
        {
            retValue = true;
        }
        return retValue;
    }

    /**
     * 将 GBK(ANSI) 字符转为 UTF8
     *
     * @param gbkStr GBK(ANSI)字符串
     * @return UTF8编码的字符流
     */
    public static byte[] getUTF8BytesFromGBKString(String gbkStr)
    {
        int n = gbkStr.length();
        // Each char takes at most three bytes, so 3n bytes always suffice; the array is trimmed at
        // the end.
        byte[] utfBytes = new byte[3 * n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            int m = gbkStr.charAt(i);
            if (m < 128 && m >= 0) {
                utfBytes[k++] = (byte) m;
                continue;
            }

            // Other chars get three bytes, 1110xxxx 10xxxxxx 10xxxxxx, from their 16 bits; for
            // example U+4E2D gives E4 B8 AD.
            utfBytes[k++] = (byte) (0xe0 | (m >> 12));
            utfBytes[k++] = (byte) (0x80 | ((m >> 6) & 0x3f));
            utfBytes[k++] = (byte) (0x80 | (m & 0x3f));
        }

        if (k < utfBytes.length) {
            byte[] tmp = new byte[k];
            System.arraycopy(utfBytes, 0, tmp, 0, k);
            return tmp;
        }
        return utfBytes;
    }

    /**
     * 转换文字编码
     * @param curString 当前文字
     * @param encode  需要转换的编码类型
     * @return String
     */
    public static String encodeString(String curString, String encode)
    {
        String retValue = curString;

        try
        {
            // Each branch tests whether the text survives a round trip through that charset, and
            // the first that does wins, so Latin-1 text is checked before GBK. If none
            // round-trips, or the target encoding is unsupported, the original string is returned.
            if (curString.equals(new String(curString.getBytes("ISO-8859-1"), "ISO-8859-1")))
            {
                retValue = new String(curString.getBytes("ISO-8859-1"), encode);
            }
            else if (curString.equals(new String(curString.getBytes("GBK"), "GBK")))
            {
                // The GBK branch decodes the three-byte output of getUTF8BytesFromGBKString, not
                // the GBK bytes.
                retValue = new String( getUTF8BytesFromGBKString(curString), encode);
            }
            else if (curString.equals(new String(curString.getBytes("GB2312"), "GB2312")))
            {
                retValue = new String(curString.getBytes("GB2312"), encode);
            }
            else if (curString.equals(new String(curString.getBytes("UTF-16BE"), "UTF-16BE")))
            {
                retValue = new String(curString.getBytes("UTF-16BE"), encode);
            }
        }
        catch (UnsupportedEncodingException e)
        {

        }


        return retValue;
    }

    /**
     * 将url参数处理成Map，url中没有"?"时返回null
     */
    private static Map<String, String> urlParamsToMap(String url)
    {
        Map<String, String> retValue = null;

        if(url != null && url.indexOf("?") > -1)
        {
            retValue = new HashMap<String, String>();

            // The limit of 2 keeps any later '?' inside the query part.
            String urlParams[] = url.split("\\?", 2);

            String queryString = urlParams[1];
            // A query with no '=' leaves the map empty, not null.
            if(queryString.indexOf("=") > -1)
            {
                for (String arrTemp : queryString.split("&"))
                {
                    // "a=1&b&c=x=y" gives a→"1", b→"" and c→"x", with the rest after the second
                    // '=' dropped. A repeated key keeps its last value, values are not
                    // URL-decoded, and a "#..." fragment stays in the last value.
                    String qs[] = arrTemp.split("=");
                    retValue.put(qs[0], qs.length > 1 ? qs[1] : "");
                }
            }
        }

        return retValue;
    }

    /**
     * 获取url参数
     * @param url   链接地址
     * @param name  参数名称
     * @return  参数值
     */
    public static String getQueryString(String url, String name)
    {
        // Returns null both when the url has no '?' and when the name is absent.
        Map<String, String> paramsMap = urlParamsToMap(url);
        if(paramsMap == null)
        {
            return null;
        }
        String retValue = paramsMap.get(name);
        return retValue;
    }
}
