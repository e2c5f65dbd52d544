/*
 * Turns Chinese text into toneless pinyin through jpinyin.
 */
package com.garlanix.cloud.utils;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * 汉字转拼音
 */
public class PinYinUtil {

    /**
     * The pinyin of the text without tones or separators; other characters stay as they are.
     * "" when the text cannot be converted.
     */
    public String getStringPinYin(String text) {
        try {
            // The empty separator joins syllables directly: "张三" gives "zhangsan".
            return PinyinHelper.convertToPinyinString(text, "", PinyinFormat.WITHOUT_TONE);
        } catch (PinyinException e) {
            return "";
        }
    }
}
