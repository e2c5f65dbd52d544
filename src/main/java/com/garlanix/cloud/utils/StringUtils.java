/*
 * Static, stateless helpers for file names and user input: splitting a name at its last dot,
 * reading a number in the last parentheses, regex checks on passwords, codes and folder names, a
 * case-insensitive folder-name clash check, escaping characters for URLs, and joining or splitting
 * lists on a separator. inputRightDirName relies on containSpecialCharOrNot, and isHasNameFormat
 * relies on getNameExceptFormat.
 */
package com.garlanix.cloud.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garlanix.cloud.model.FileInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 是否含有特殊字符名称
     */
    public static boolean containSpecialCharOrNot(String str) {
        // Matches any one of / \ ? * : < > | and the double quote, and find reports true if such a
        // character appears anywhere in the string.
        Pattern p = Pattern.compile("[/\\\\?*:<>|\"]");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 获取字符串的格式
     * 没找到"."返回空;
     *
     * @param sName 字符串
     * @return String
     */
    public static String getLrcExceptFormat(String sName) {
        // Takes the text from the last "." up to the last "?"; with no "?" after the last ".",
        // the text runs to the end of the string.
        int end = sName.lastIndexOf("?") > sName.lastIndexOf(".") ? sName.lastIndexOf("?") : sName.length();
        // Example: "song.lrc?v=2" has its last dot at 4 and its "?" at 8, giving ".lrc", so the
        // result keeps the leading dot.
        return sName.contains(".") ? sName.substring(sName.lastIndexOf("."), end)
                : "";
    }

    /**
     * 获取文件名称
     * 没找到"."返回空;
     *
     * @param sName 字符串
     * @return String
     */
    public static String getNameExceptFormat(String sName) {
        // Cuts at the last dot: "a.tar.gz" gives "a.tar", while ".bashrc" gives "", just as a name
        // with no dot does.
        return sName.contains(".") ? sName.substring(0, sName.lastIndexOf(".")) : "";
    }

    /**
     * 获取文件格式
     * 没找到"."返回空;
     *
     * @param sName 字符串
     * @return String
     */
    public static String getNameFormat(String sName) {
        // Keeps the dot, so "a.tar.gz" gives ".gz".
        return sName.contains(".") ? sName.substring(sName.lastIndexOf("."), sName.length()) : "";
    }

    /**
     * 获取括号里的数字
     */
    public static int getStrInBrackets(String sName) {
        if (TextUtils.isEmpty(sName)) {
            return 0;
        }
        // Uses the last "(" and the last ")" separately, so "copy(2)(10)" gives 10, while text
        // between them that is not an int, as in "x(a)", gives 0.
        int iStart = sName.lastIndexOf("(");
        int iEnd = sName.lastIndexOf(")");
        if (iStart > -1 && iEnd > iStart) {
            String sIndex = sName.substring(iStart + 1, iEnd);
            try {
                return Integer.parseInt(sIndex);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 校验输入框是否含有特殊字符
     */
    public static boolean inputIsContainSpecialChar(String s, String type) {
        Pattern pattern = null;

        // "pass" allows letters, digits, _, + and -, and "name" also allows a space. True means
        // every character is allowed, and an empty string gives false.
        if (type.equals("pass")) {
            pattern = Pattern.compile("^[0-9a-zA-Z_+-]+$");
        } else if (type.equals("name")) {
            pattern = Pattern.compile("^[0-9a-zA-Z_ +-]+$");
        }

        Matcher matcher = pattern.matcher(s);

        return matcher.matches();
    }


    /**
     * 校验安全码是否为6位数字
     *
     * @param scCode 安全码
     * @return boolean
     */
    public static boolean inputIsSecurityCode(String scCode) {
        Pattern pattern = Pattern.compile("^[0-9]+$");

        Matcher matcher = pattern.matcher(scCode);

        // Needs exactly six ASCII digits, with leading zeros allowed: "012345" passes and "12345"
        // does not.
        return matcher.matches() && scCode.length() == 6;
    }

    /**
     * 校验密码是否合法
     *
     * @param wifiPass WiFi密码
     * @return boolean
     */
    public static boolean inputIsWifiPass(String wifiPass) {
        // Uses the same character set as the "pass" check, so an empty password gives false.
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z_+-]+$");

        Matcher matcher = pattern.matcher(wifiPass);

        return matcher.matches();
    }

    /**
     * 校验是否只有数字
     *
     * @param input String
     * @return boolean
     */
    public static boolean inputOnlyNumber(String input) {
        // Needs at least one digit and nothing else, so "" gives false.
        Pattern pattern = Pattern.compile("^[0-9]+$");

        Matcher matcher = pattern.matcher(input);

        return matcher.matches();
    }

    /**
     * 输入文件夹名是否正确
     *
     * @param dirName String 要输入的文件夹名
     * @return boolean
     */
    public static boolean inputRightDirName(String dirName) {
        // find with a leading anchor checks the first character; the rest may hold no special
        // character, so "a/b" is refused.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9-_\\u4e00-\\u9fa5]");

        Matcher matcher = pattern.matcher(dirName);

        // An empty name gives false because find has no first character to match.
        return matcher.find() && !containSpecialCharOrNot(dirName);
    }

    /**
     * 输入的文件夹名称是否与当前文件夹里的名称相同
     *
     * @param dirName   String 输入的文件夹名
     * @param fileInfos 当前文件夹里的文件列表
     * @return boolean
     */
    public static boolean isDirectorySameName(String dirName, Collection<FileInfo> fileInfos) {
        if (fileInfos == null || TextUtils.isEmpty(dirName)) {
            return false;
        }

        for (FileInfo info : fileInfos) {
            String name = info.getName().toLowerCase();
            dirName = dirName.toLowerCase();
            // Only directories count, compared case-insensitively in the default locale: "Docs"
            // clashes with a folder named "docs" but not with a file of that name.
            if (info.isDirectory() && dirName.equals(name)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 是否有命名字符格式
     */
    public static boolean isHasNameFormat(String sName) {
        // True when text comes before the last dot: "a.txt" gives true, while ".txt" and "abc"
        // give false.
        return !TextUtils.isEmpty(getNameExceptFormat(sName));
    }

    /**
     * 是否有中文或特殊符标准
     *
     * @param sName 字符串
     * @return Boolean
     */
    public static boolean isUnicode(String sName) {
        // With a multi-byte default charset such as UTF-8, any non-ASCII character encodes to more
        // than one byte: "abc" gives false, and "中" (3 bytes, 1 char) gives true.
        return sName.getBytes().length != sName.length();
    }

    /**
     * URL解码并打印
     */
    public static void tansferToUtf8(String wifiPass) {
        try {
            // The decoded text is only printed and not returned, and "+" decodes to a space.
            String s = URLDecoder.decode(wifiPass, "UTF-8");
            System.out.println(s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除非数字字符
     */
    public static String transferToNumber(String sName) {
        // Example: "a1 2b3" gives "123", and a string with no digits gives "".
        sName = sName.replace(" ", "");
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(sName);
        return m.replaceAll("");
    }

    /**
     * 转换中文
     */
    public static String transferUtf8(String sName) {
        try {
            if (!sName.isEmpty())
                sName = new String(sName.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sName;
    }

    public static String transferUrlSpecialChar(String url) {
        if (url != null && !url.isEmpty()) {
            // "%" is replaced first so that the "%" inside the codes added later is left alone.
            // "#", "&", "+" and "%" get "$" codes while the rest get %XX; for example, "a b%"
            // becomes "a b$05", then "a%20b$05". Null and empty input come back unchanged.
            if (url.contains("%")) {
                url = url.replace("%", "$05");
            }
            url = url.replace(" ", "%20")
                    .replace("`", "%60")
                    .replace("#", "$03")
                    .replace("^", "%5E")
                    .replace("&", "$07")
                    .replace("/", "%2F")
                    .replace("+", "$12")
                    .replace("=", "%3D")
                    .replace("|", "%7C")
                    .replace("{", "%7B")
                    .replace("}", "%7D")
                    .replace("[", "%5B")
                    .replace("]", "%5D")
                    .replace(":", "%3A")
                    .replace(";", "%3B")
                    .replace("\"", "%22")
                    .replace(",", "%2C")
                    .replace("<", "%3C")
                    .replace(">", "%3E")
                    .replace("?", "%3F")
                    .replace("\\", "%5C");
        }
        return url;
    }

    /**
     * 保留一位小数的格式化
     */
    public static String transform2String(double flSize) {
        // Rounds to one decimal using DecimalFormat's default half-even rule and the default
        // locale's separator, so 3.14159 gives "3.1".
        return new DecimalFormat("0.0").format(flSize);
    }

    @NonNull
    public static String mergeString(@Nullable List<String> list, @NonNull String c) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next());
                builder.append(c);
            }
        }
        String string = builder.toString();
        int length = string.length();
        // Each element is followed by c, then one trailing character is removed, which is the last
        // separator when c is one character: ["a","b"] with "," gives "a,b". A null or empty list
        // gives "".
        if (length > 0) {
            string = string.substring(0, length - 1);
        }
        return string;
    }

    @NonNull
    public static List<String> splitString(@Nullable String string, @NonNull String c) {
        List<String> list = new ArrayList<>();
        if (string != null) {
            if (string.contains(c)) {
                // split treats c as a regular expression and drops trailing empty parts, so "a,b,"
                // with "," gives [a, b]. Without c the whole string becomes one element, so ""
                // gives [""], and null gives an empty list.
                String[] split = string.split(c);
                for (String aSplit : split) {
                    list.add(aSplit);
                }
            } else {
                list.add(string);
            }
            return list;
        }
        return list;
    }
}
