/*
 * Converts Chinese text to pinyin and between the simplified and traditional scripts, and matches
 * typed spellings against pinyin. The jpinyin helpers do the conversion. The other methods work on
 * sort keys by pulling out their Latin letters, letter runs and initials. getCharBySpell and
 * isContainSpell match what the user types, syllable by syllable.
 */
package com.garlanix.cloud.utils;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 汉字与拼音的转换, used to sort and search contacts and to match folder names across the
 * simplified and traditional scripts. A sort key is the letters of a contact's sort key, such as
 * "ZHANG 张 SAN 三".
 */
public class CharacterParser {

    /**
     * Every pinyin syllable, without tones.
     */
    public static final String[] pystr = {"a", "ai", "an", "ang", "ao", "ba", "bai", "ban", "bang", "bao", "bei",
            "ben", "beng", "bi", "bian", "biao", "bie", "bin", "bing", "bo", "bu", "ca", "cai", "can", "cang", "cao",
            "ce", "cen", "ceng", "cha", "chai", "chan", "chang", "chao", "che", "chen", "cheng", "chi", "chong",
            "chou", "chu", "chua", "chuai", "chuan", "chuang", "chui", "chun", "chuo", "ci", "cong", "cou", "cu",
            "cuan", "cui", "cun", "cuo", "da", "dai", "dan", "dang", "dao", "de", "dei", "den", "deng", "di", "dia",
            "dian", "diao", "die", "ding", "diu", "dong", "dou", "du", "duan", "dui", "dun", "duo", "e", "ei", "en",
            "eng", "er", "fa", "fan", "fang", "fei", "fen", "feng", "fo", "fou", "fu", "ga", "gai", "gan", "gang",
            "gao", "ge", "gei", "gen", "geng", "gong", "gou", "gu", "gua", "guai", "guan", "guang", "gui", "gun",
            "guo", "ha", "hai", "han", "hang", "hao", "he", "hei", "hen", "heng", "hong", "hou", "hu", "hua",
            "huai", "huan", "huang", "hui", "hun", "huo", "ji", "jia", "jian", "jiang", "jiao", "jie", "jin",
            "jing", "jiong", "jiu", "ju", "juan", "jue", "jun", "ka", "kai", "kan", "kang", "kao", "ke", "kei",
            "ken", "keng", "kong", "kou", "ku", "kua", "kuai", "kuan", "kuang", "kui", "kun", "kuo", "la", "lai",
            "lan", "lang", "lao", "le", "lei", "leng", "li", "lia", "lian", "liang", "liao", "lie", "lin", "ling",
            "liu", "lo", "long", "lou", "lu", "luan", "lun", "luo", "lv", "lve", "ma", "mai", "man", "mang", "mao",
            "me", "mei", "men", "meng", "mi", "mian", "miao", "mie", "min", "ming", "miu", "mo", "mou", "mu", "na",
            "nai", "nan", "nang", "nao", "ne", "nei", "nen", "neng", "ni", "nian", "niang", "niao", "nie", "nin",
            "ning", "niu", "nong", "nou", "nu", "nuan", "nuo", "nv", "nve", "o", "ou", "pa", "pai", "pan", "pang",
            "pao", "pei", "pen", "peng", "pi", "pian", "piao", "pie", "pin", "ping", "po", "pou", "pu", "qi", "qia",
            "qian", "qiang", "qiao", "qie", "qin", "qing", "qiong", "qiu", "qu", "quan", "que", "qun", "ran", "rang",
            "rao", "re", "ren", "reng", "ri", "rong", "rou", "ru", "rua", "ruan", "rui", "run", "ruo", "sa", "sai",
            "san", "sang", "sao", "se", "sen", "seng", "sha", "shai", "shan", "shang", "shao", "she", "shei", "shen",
            "sheng", "shi", "shou", "shu", "shua", "shuai", "shuan", "shuang", "shui", "shun", "shuo", "si", "song",
            "sou", "su", "suan", "sui", "sun", "suo", "ta", "tai", "tan", "tang", "tao", "te", "teng", "ti", "tian",
            "tiao", "tie", "ting", "tong", "tou", "tu", "tuan", "tui", "tun", "tuo", "wa", "wai", "wan", "wang",
            "wei", "wen", "weng", "wo", "wu", "xi", "xia", "xian", "xiang", "xiao", "xie", "xin", "xing", "xiong",
            "xiu", "xu", "xuan", "xue", "xun", "ya", "yan", "yang", "yao", "ye", "yi", "yin", "ying", "yo", "yong",
            "you", "yu", "yuan", "yue", "yun", "za", "zai", "zan", "zang", "zao", "ze", "zei", "zen", "zeng", "zha",
            "zhai", "zhan", "zhang", "zhao", "zhe", "zhei", "zhen", "zheng", "zhi", "zhong", "zhou", "zhu", "zhua",
            "zhuai", "zhuan", "zhuang", "zhui", "zhun", "zhuo", "zi", "zong", "zou", "zu", "zuan", "zui", "zun",
            "zuo"};

    public static boolean isContainChinese(String text) {
        // Null counts as containing no Chinese.
        return text != null && ChineseHelper.containsChinese(text);
    }

    public static String transferTw2China(String text) {
        return ChineseHelper.convertToSimplifiedChinese(text);
    }

    public static String transferChina2Tw(String text) {
        return ChineseHelper.convertToTraditionalChinese(text);
    }

    /**
     * The pinyin of the text, lower case and without separators; other characters stay.
     */
    public static String getPinYin(String text) {
        return new PinYinUtil().getStringPinYin(text);
    }

    /**
     * The pinyin of each character of the text.
     */
    public static List<String> getPinYins(String text) {
        List<String> list = new ArrayList<>();
        // Walks UTF-16 units, so a character outside the Basic Multilingual Plane is split into
        // two halves that each stay as themselves.
        for (char c : text.toCharArray()) {
            String[] pinyins = PinyinHelper.convertToPinyinArray(c, PinyinFormat.WITHOUT_TONE);
            // A character with several readings takes its first. A non-Chinese character gets no
            // reading and is kept as it is, so "张a" gives [zhang, a].
            list.add(pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
        }
        return list;
    }

    /**
     * Only the Latin letters of the text: "ZHANG 张 SAN 三" gives "ZHANGSAN".
     */
    public static String getEnStr(String text) {
        // Null gives "" instead of failing.
        return text == null ? "" : text.replaceAll("[^A-Za-z]", "");
    }

    /**
     * The runs of Latin letters of the text: "ZHANG 张 SAN 三" gives [ZHANG, SAN].
     */
    public static List<String> getEnStrs(String text) {
        List<String> list = new ArrayList<>();
        // A key that starts with a non-letter yields an empty first piece, such as "" for "张
        // ZHANG"; the check below drops it.
        for (String part : text.split("[^A-Za-z]+")) {
            if (!part.isEmpty()) {
                list.add(part);
            }
        }
        return list;
    }

    /**
     * The first letter of each run of letters: "ZHANG 张 SAN 三" gives "ZS".
     */
    public static String getFirstLetter(String text) {
        StringBuilder sb = new StringBuilder();
        for (String part : getEnStrs(text)) {
            // Case is kept, so upper-case sort keys give upper-case initials.
            sb.append(part.charAt(0));
        }
        return sb.toString();
    }

    /**
     * The initials of the text's pinyin without spaces: "张三" gives "zs".
     */
    public static String getSimpleCharsOfStringByTrim(String text) {
        try {
            // Any spaces in the short pinyin are removed. A conversion failure gives "" rather
            // than a partial answer.
            return PinyinHelper.getShortPinyin(text).replace(" ", "");
        } catch (PinyinException e) {
            return "";
        }
    }

    /**
     * The longest pinyin syllable that the typed spelling starts with: "zhangs" gives "zhang";
     * "" when it starts with none.
     */
    public static String getCharBySpell(String spell) {
        // Locale.US keeps the lower-casing the same whatever the device language, for example on a
        // device set to Turkish.
        String lower = spell.toLowerCase(Locale.US);
        String found = "";
        for (String syllable : pystr) {
            // Every syllable is checked, and only a strictly longer prefix replaces the one found
            // so far. So "zhangs" passes "zha" and "zhan" and keeps "zhang", while "v", which no
            // syllable starts, gives "".
            if (lower.startsWith(syllable) && syllable.length() > found.length()) {
                found = syllable;
            }
        }
        return found;
    }

    /**
     * True when one of the pinyin tokens is the syllable spell and the tokens from there on spell
     * out the typed text: [zhang, san] contain "zhangs" by "zhang".
     */
    public static boolean isContainSpell(List<String> tokens, String text, String spell) {
        for (int i = 0; i < tokens.size(); i++) {
            // Only the token is lower-cased here, so spell must already be in lower case to match.
            if (!tokens.get(i).toLowerCase(Locale.US).equals(spell)) {
                continue;
            }
            StringBuilder rest = new StringBuilder();
            // Joining from the matched token onward lets the typed text run across syllables: [li,
            // zhang, san] with spell "zhang" joins "zhangsan" from index 1.
            for (int j = i; j < tokens.size(); j++) {
                rest.append(tokens.get(j).toLowerCase(Locale.US));
            }
            // text is not lower-cased, so upper-case input finds no match. An empty text matches
            // as soon as spell does.
            if (rest.toString().startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
