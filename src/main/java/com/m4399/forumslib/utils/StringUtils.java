/*
 * Static string helpers: pinyin initials for index grouping, count and byte-size formatting, regex
 * checks for phone, email and QQ numbers, JavaScript call strings for a webview, and null-tolerant
 * blank and equality checks. getFirstLetter trims the input and, for a non-ASCII first char, asks
 * toGbkLetter. That method encodes the char as GBK and hands two-byte codes to bytesToLetter,
 * which maps them to a pinyin letter through letterBoundaries and letters. The class keeps no
 * mutable state of its own; the boundary tables and both DecimalFormat instances are constants
 * shared by every call.
 */
package com.m4399.forumslib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.forumslibs.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串相关帮助类
 *
 */
public class StringUtils {
    // GBK 区位码（区码 * 100 + 位码）中各拼音首字母汉字的起始边界，与 letters 一一对应

    private final static int[] letterBoundaries = new int[]{1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600};

    /**
     * 取汉字对应的拼音首字母
     *
     * @param letter 字符
     * @return 拼音首字母，无法转换时返回 null
     */
    private static Character toGbkLetter(char letter) {
        // Chars that GBK stores in one byte return null, and so do unmappable chars, which
        // getBytes replaces with a single '?'. Only a lead byte in 129–254 followed by a trail
        // byte in 64–254 is passed on, as the original signed bytes.
        byte[] bytes = null;

        try {
            bytes = String.valueOf(letter).getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // => bytes <0 并且最多只有2 个，将负值转换为正值
        int[] realBytes = new int[]{0, 0};

        // Masking with 0xff turns the signed byte into 0–255, so the range check compares unsigned
        // values.
        realBytes[0] = bytes[0] & 0xff;
        if (bytes.length > 1) {
            realBytes[1] = bytes[1] & 0xff;
            if (realBytes[0] >= 129 && realBytes[0] <= 254
                    && realBytes[1] >= 64 && realBytes[1] <= 254)
                // 如果此汉字GBK 编码值在范围内，执行转换
                return bytesToLetter(bytes);
        }

        return null;
    }

    /**
     * letters holds 23 entries, one for each interval between consecutive letterBoundaries values;
     * letters[i] covers codes from letterBoundaries[i] up to, but not including,
     * letterBoundaries[i + 1].
     */
    public static final char[] letters = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * Rewrites the caller's byte array in place and reads only its first two bytes.
     */
    private static char bytesToLetter(byte[] bytes) {

        // The subtraction wraps within signed bytes: 0xB0 (-80) minus 0xA0 gives 16, and 0xA1
        // (-95) gives 1. Lead bytes below 0xA0 wrap to negative values.
        for (int i = 0; i < bytes.length; i++)
            bytes[i] -= 0xa0;

        // Tracing the bytes above: 16 * 100 + 1 = 1601, which equals the first boundary, so the
        // loop returns 'a'. A negative code, a code below 1601, or one at or above the last
        // boundary matches no interval.
        int code = bytes[0] * 100 + bytes[1];

        for (int i = 0; i < letterBoundaries.length - 1; i++)
            if (code >= letterBoundaries[i] && code < letterBoundaries[i + 1])
                return letters[i];

        // '-' is not a letter, so getFirstLetter later turns it into "#".
        return '-';
    }

    /**
     * 获取首个字符
     *
     * @param str 字符串
     * @return 第一个汉字的首个拼音字符
     */
    public static String getFirstLetter(String str) {
        // Null, empty and whitespace-only input skip the block and return "".
        char letterCode = 0;
        String letter = "";

        // => 如果不为空字符串
        if (!TextUtils.isEmpty(str) && str.trim().length() > 0) {

            // => 取出第一个字符，（去除两侧的空格）
            letterCode = str.trim().charAt(0);

            // => 判断是否为汉字，如果是汉字，取首个汉字的首个字母。
            if ((letterCode >> 7) != 0) {
                // This is reached only for chars with a code of 128 or more, since a non-zero
                // shift by 7 means that. A null result leaves the original char in place.
                Character gbk = toGbkLetter(letterCode);
                if (gbk != null)
                    letterCode = gbk;

            }

            // "apple" gives "A". A digit, a symbol, '-' or an unmapped non-ASCII char fails the
            // pattern below and becomes "#".
            letter = String.valueOf(letterCode).toUpperCase(Locale.getDefault());

            // => 判断是否为字母开头，不是的话定位到#这一组
            if (!letter.matches("^[a-zA-Z]*"))
                letter = "#";

        }

        return letter;
    }

    /**
     * 文件大小单位
     */
    private static final String[] sizeUnits = new String[]{"B", "K", "M",
            "G", "T", "P"};
    private static final DecimalFormat trimmedFormat = new DecimalFormat("###0.##");
    private static final DecimalFormat fixedTwoFormat = new DecimalFormat("###0.00");

    /**
     * 将一万以上的数字转换成以万为单位的字符串
     *
     * @param num 数字
     * @return 转换后的字符
     */
    public static String formatToMillion(long num) {
        // 9999 returns "9999". 123456 divides to 12 by integer division, which truncates, so "12"
        // is passed into the m4399_more_then_ten_thousand string resource.
        return num < 10000 ? Long.toString(num)
                : ResourceUtils.getString(R.string.m4399_more_then_ten_thousand, Long.toString(num / 10000));
    }

    /**
     * 将文件大小进行转换
     *
     * @param size
     * @return size 转换后的字符串
     */
    public static String formatFileSize(long size) {
        // Zero and negative sizes return "0" with no unit. This also keeps log10 from seeing 0 or
        // a negative number.
        if (size <= 0)
            return "0";
        // The cast floors the base-1024 logarithm. 1536 gives 1.058, so group 1 and 1536 / 1024 =
        // 1.5, which formats as "1.5K". 1023 gives group 0 and "1023B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // Long.MAX_VALUE gives group 6, clamped to 5. The result is 2^63 / 2^50 = 8192, so
        // "8192P".
        if (digitGroups >= sizeUnits.length) {
            digitGroups = sizeUnits.length - 1;
        }
        return trimmedFormat.format(size / Math.pow(1024, digitGroups)) + sizeUnits[digitGroups];
    }

    /**
     * 将文件大小进行转换
     *
     * @param size
     * @return size 转换后的字符串
     */
    public static String formatFileSizeWithTowScale(long size) {
        if (size <= 0)
            return "0";
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= sizeUnits.length) {
            digitGroups = sizeUnits.length - 1;
        }
        // Same steps, but the fixed pattern always prints two decimals: 1536 gives "1.50K" and
        // 1024 gives "1.00K", where formatFileSize prints "1K".
        return fixedTwoFormat.format(size / Math.pow(1024, digitGroups)) + sizeUnits[digitGroups];
    }

    /**
     * 将字节数进行转换，同 {@link #formatFileSize(long)}
     */
    public static String formatByteSize(long size) {
        return formatFileSize(size);
    }

    /**
     * 将字节数进行转换，保留两位小数，同 {@link #formatFileSizeWithTowScale(long)}
     */
    public static String formatByteSizeWithTowScale(long size) {
        return formatFileSizeWithTowScale(size);
    }

    /**
     * 字符串的 MD5（32 位小写十六进制）
     */
    public static String md5(String str) {
        return MD5.getMd5Str(str);
    }

    /**
     * str 是否以 prefix 开头，任一为 null 时返回 false
     */
    public static boolean startsWith(String str, String prefix) {
        if (str == null || prefix == null) {
            return false;
        }
        return str.startsWith(prefix);
    }

    /**
     * Only spaces become %20; every other character is left as it is. A null url throws
     * NullPointerException.
     */
    public static String encodeUrl(String url) {
        url = url.replace(" ", "%20");
        return url;
    }

    /**
     * 判断是否为电话号码
     *
     * @param phoneNum
     * @return true false
     */
    public static boolean isPhoneNum(String phoneNum) {
        // The full 11-digit string must start with 13 or 18 plus any digit, or with 15 plus any
        // digit except 4, followed by 8 digits. So "13812345678" matches and "15412345678" does
        // not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    /**
     * 判断是否为邮箱
     *
     * @param email
     * @return true false
     */
    public static boolean isEmail(String email) {
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 判断是否为QQ号
     *
     * @param qqNum
     * @return true false
     */
    public static boolean isQQNumber(String qqNum) {
        // Accepts 5 to 11 digits and nothing else; "12345" passes, "1234" and "12a45" fail.
        Pattern p = Pattern.compile("^\\d{5,11}$");
        Matcher m = p.matcher(qqNum);
        return m.matches();
    }

    /**
     * uid "1", tid 5, name "n", avatar "a.png" and comment "hi" build m_comment.newComment('1', 5,
     * 'n', 'a.png', 2, 'hi'). That call is then the format argument of the m4399_webview_js_prefix
     * string resource.
     */
    public static String getAddCommenJS(Context context, String uid, int tid, String userName, String avatar, String comment) {
        String param = "'" + uid + "', " + tid + ", '" + userName + "', '" + avatar + "', 2, '" + comment + "'";
        String js = "m_comment.newComment(" + param + ")";
        return context.getString(R.string.m4399_webview_js_prefix, js);
    }

    /**
     * Same layout as getAddCommenJS, except tid comes first as a bare number and the JS function
     * is m_comment.newReply.
     */
    public static String getReplyCommentJS(Context context, int tid, String replyUid, String replyName, String avatar, String comment) {
        String param = tid + ", '" + replyUid + "', '" + replyName + "', '" + avatar + "', 2, '" + comment + "'";
        String js = "m_comment.newReply(" + param + ")";
        return context.getString(R.string.m4399_webview_js_prefix, js);
    }

    /**
     * 判断字符串是否为空白，null、空字符串及全为空白字符均视为空白
     *
     * @param cs
     */
    public static boolean isBlank(CharSequence cs) {
        int length;
        if ((cs == null) || ((length = cs.length()) == 0)) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将String数组转成str
     *
     * @param values
     * @param splitMark
     */
    public static String arrayToString(String[] values, char splitMark) {
        // The separator goes only between elements: {"a","b"} with ',' gives "a,b", one element
        // gives "a", and an empty array gives "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1) {
                s.append(values[i]);
            } else {
                s.append(values[i]);
                s.append(splitMark);
            }
        }

        return s.toString();
    }

    public static String listToString(List<String> values, char splitMark) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i == values.size() - 1) {
                s.append(values.get(i));
            } else {
                s.append(values.get(i));
                s.append(splitMark);
            }
        }

        return s.toString();
    }

    /**
     * 判断是否包含中文字符
     *
     * @param str
     */
    public static boolean isContainChinese(String str) {
        // Covers the basic CJK ideograph block from U+4E00 to U+9FA5. find() returns true at the
        // first such char anywhere in the string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static String patternImgTagToEmotion(String str) {
        String strImgPattern = "<img src=\"e([\\da-f]{3})\">";
        Pattern pattern = Pattern.compile(strImgPattern);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            // The matched tag text is used as a regex, and its characters hold no regex
            // metacharacters. So every copy of that exact tag, such as <img src="e0af">, becomes
            // [:0af]. The recursion then handles the next distinct code, so the depth equals the
            // number of distinct codes.
            String replaceStr = str.replaceAll(matcher.group(), "[:" + matcher.group(1) + "]");
            return patternImgTagToEmotion(replaceStr);
        }
        return str;
    }

    /**
     * 判断字符串是 not  isBlank
     *
     * @param cs
     */
    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * 判断字符串是 not  isBlank
     *
     * @param editText
     */
    public static boolean isNotBlank(EditText editText) {
        return editText != null && !isBlank(editText.getText());
    }

    /**
     * 判断字符创是否为空
     *
     * @param textView
     */
    public static boolean isBlank(TextView textView) {
        return textView == null || isBlank(textView.getText());
    }

    /**
     * 判断两个字符串是否想等
     * @param s1
     * @param s2
     */
    public static boolean equals(String s1, String s2) {
       // The reference check also covers two nulls, which count as equal; exactly one null counts
       // as unequal.
       if (s1 == s2) {
           return true;
       } else if (s1 == null || s2 == null) {
           return false;
       } else {
           return s1.equals(s2);
       }
    }

    /**
     * isZero compares exactly, so " 0" counts as valid while "0" and blank strings do not.
     */
    public static boolean isValidUid(String uid) {
        return StringUtils.isNotBlank(uid) && !StringUtils.isZero(uid);
    }

    public static boolean isZero(String uid) {
        return "0".equals(uid);
    }

    /**
     * 替换换行符
     *
     * @param text 要被替换的原文
     * @return 返回无换行的文字
     */
    public static String replaceNewline(String text) {
        // Each CR and LF is removed separately: "a\r\nb" becomes "ab". Null yields "" rather than
        // null.
        return text != null ? Pattern.compile("\r|\n").matcher(text).replaceAll("") : "";
    }
}
