/*
 * Helpers for splitting and joining delimited strings, taking file name extensions, checking user
 * input against character and length rules, and escaping characters for URLs. The validators
 * inputIsCanUse and inputOnlySixNumber show a toast for the first rule that fails and return
 * false. They build on the pattern checks inputOnlyNumber, inputIsContainSpecialChar and
 * containSpecialCharOrNot.
 */
package com.garlanix.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garlanix.cloud.R;
import com.garlanix.cloud.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 数字格式化为保留一位小数的字符串
     */
    public static String transform2String(double size) {
        String sizeString;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        sizeString = decimalFormat.format(size);
        return sizeString;
    }

    @NonNull
    public static List<String> splitString(@Nullable String sourceString, @NonNull String splitString) {
        List<String> deviceList = new ArrayList<String>();
        if (sourceString == null) {
            return deviceList;
        }
        if (sourceString.contains(splitString)) {
            // Pattern.quote makes the separator literal, so "." or "|" split as plain text. split
            // drops trailing empty parts, so "a,b," gives [a, b]. A source without the separator,
            // including "", becomes a one-element list.
            String[] str = sourceString.split(Pattern.quote(splitString));
            for (String temp : str) {
                deviceList.add(temp);
            }
        } else {
            deviceList.add(sourceString);
        }
        return deviceList;
    }

    @NonNull
    public static String mergeString(@Nullable List<String> deviceList, @NonNull String splitString) {
        StringBuilder stringBuilder = new StringBuilder();
        if (deviceList == null) {
            return stringBuilder.toString();
        }
        for (String temp : deviceList) {
            stringBuilder.append(temp);
            stringBuilder.append(splitString);
        }
        String result = stringBuilder.toString();
        int length = result.length();
        // Every element was followed by the separator, so the last one is cut off: [a, b] with ","
        // gives "a,b", and an empty list gives "".
        if (length > 0) {
            result = result.substring(0, length - splitString.length());
        }
        return result;
    }

    public static String getNameFormat(String name) {
        String format = "";
        if (name.contains(".")) {
            // Takes from the last dot and keeps it: "a.tar.gz" gives ".gz", and a name with no dot
            // gives "".
            format = name.substring(name.lastIndexOf("."), name.length());
        }
        return format;
    }

    public static String getNameExceptFormat(String name) {
        String format = "";
        if (name.contains(".")) {
            // Cuts at the last dot: "a.tar.gz" gives "a.tar". A name with no dot gives "" rather
            // than the whole name, and ".hidden" also gives "".
            format = name.substring(0, name.lastIndexOf("."));
        }
        return format;
    }

    /**
     * 判断是否只输入了数字
     */
    public static boolean inputOnlyNumber(String str) {
        boolean result = false;
        //只有数字
        Pattern pt = Pattern.compile("^[0-9]+$");
        Matcher mt = pt.matcher(str);
        if (mt.matches()) {
            result = true;
        }
        return result;
    }

    /**
     * 判断输入是否只包含允许的字符
     */
    public static boolean inputIsContainSpecialChar(String str, String inputFlag) {
        boolean result = false;
        Pattern pt = null;

        // A true result means every character is allowed. "pass" allows digits, letters,
        // underscore, plus and hyphen, and "name" also allows space.
        if (inputFlag.equals("pass")) {
            pt = Pattern.compile("^[0-9a-zA-Z_+-]+$");
        } else if (inputFlag.equals("name")) {
            pt = Pattern.compile("^[0-9a-zA-Z_ +-]+$");
        }

        Matcher mt = pt.matcher(str);
        if (mt.matches()) {
            result = true;
        }

        return result;
    }


    /**
     * 判断是否有特殊字符
     */
    public static boolean containSpecialCharOrNot(String str) {
        boolean result = false;
        // Matches any one of / \ ? * : < > | or the double quote anywhere in the string.
        String limitEx = "[/\\\\?*:<>|\"]";
        Pattern pattern = Pattern.compile(limitEx);
        Matcher m = pattern.matcher(str);
        if (m.find()) {
            result = true;
        }
        return result;
    }


    /**
     * 检查输入是否可用，不可用时提示原因
     */
    public static boolean inputIsCanUse(Context context, String str, String inputFlag) {
        boolean canUse = false;

        // Checks run in order and stop at the first failure: null or empty, then whitespace only,
        // then the rules chosen by inputFlag.
        if (null == str || str.equals("")) {
            ToastUtils.show(context, R.string.empty_error);
        } else if (str.trim().equals("")) {
            ToastUtils.show(context, R.string.spaces_error);
        } else {

            if (inputFlag != null) {
                // Names must use the name character set and be at most 32 characters long.
                if (inputFlag.equals("name")) {
                    if (!inputIsContainSpecialChar(str, inputFlag)) {
                        ToastUtils.show(context, R.string.modify_name_can_not_enter_the_special_chars);
                        return canUse;
                    }

                    if (str.length() > 32 || str.length() < 1) {
                        ToastUtils.show(context, R.string.modify_name_length_invalid);
                        return canUse;
                    }

                } else {
                    // Any other non-null flag is checked against that flag's character set and a
                    // length of 8 to 63. So "pass" accepts "abc_1234" but rejects "abc123" as too
                    // short.
                    if (!inputIsContainSpecialChar(str, inputFlag)) {
                        ToastUtils.show(context, R.string.modify_password_can_not_enter_the_special_chars);
                        return canUse;
                    }

                    if (str.length() > 63 || str.length() < 8) {
                        ToastUtils.show(context, R.string.modify_pass_length_invalid);
                        return canUse;
                    }
                }
            } else {
                // Without a flag, only the characters matched by containSpecialCharOrNot are
                // forbidden, and there is no length limit.
                if (containSpecialCharOrNot(str)) {
                    ToastUtils.show(context, R.string.can_not_enter_the_special_chars);
                    return canUse;
                }
            }
            canUse = true;
        }


        return canUse;
    }

    /**
     * 判断全部是数字 长度为6
     */
    public static boolean inputOnlySixNumber(Context context, String str) {
        boolean canUse = false;

        if (null == str || str.equals("")) {
            ToastUtils.show(context, R.string.empty_error);
        } else {
            // Needs exactly six digits: "123456" passes, while "12345" or "12a456" show
            // modify_control_pass_invalid.
            if (inputOnlyNumber(str) && (str.length() == 6)) {
                canUse = true;
            } else {
                ToastUtils.show(context, R.string.modify_control_pass_invalid);
            }
        }

        return canUse;
    }


    public static  String transferUrlSpecialChar(String url) {
        String str = url;
        if(str != null) {
            if(!str.isEmpty()) {

                // The percent sign is replaced first, so the % in codes added by the later
                // replacements is not replaced again. For example, "a b%" becomes "a b$05" and
                // then "a%20b$05".
                if(str.contains("%")) {
                    str = str.replace("%","$05");
                }
                str = str.replace(" ","%20")
                .replace("`","%60")
                .replace("#","$03")
                .replace("^","%5E")
                .replace("&","$07")
                .replace("/","%2F")
                .replace("+","$12")
                .replace("=","%3D")
                .replace("|","%7C")
                .replace("{","%7B")
                .replace("}","%7D")
                .replace("[","%5B")
                .replace("]","%5D")
                .replace(":","%3A")
                .replace(";","%3B")
                .replace("\"","%22")
                .replace(",","%2C")
                .replace("<","%3C")
                .replace(">","%3E")
                .replace("?","%3F")
                .replace("\\","%5C");
            }
        }
        return str;
    }
}
