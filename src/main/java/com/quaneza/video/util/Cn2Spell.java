/*
 * Turns each character of a string into pinyin through pinyin4j, using one shared output format
 * set up in the private constructor, and joins the results; for example "中a" becomes "zhonga".
 */
package com.quaneza.video.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Spells Chinese text in pinyin, without tones; other characters are kept as they are.
 */
public class Cn2Spell {
    private static final Cn2Spell INSTANCE = new Cn2Spell();
    /**
     * Configured once in the constructor and never changed afterwards, so the single instance
     * always spells lowercase, toneless, with ü written as v.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private Cn2Spell() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static Cn2Spell getInstance() {
        return INSTANCE;
    }

    public String getSelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        if (chinese == null) {
            // A null input gives an empty string; an empty input gives one too, since the loop
            // never runs.
            return "";
        }
        for (char c : chinese.toCharArray()) {
            String[] spell = null;
            try {
                spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                LogUtils.w(e);
            }
            // A character with several readings takes only the first one; a character pinyin4j
            // returns nothing for, or whose lookup threw, is appended unchanged.
            sb.append(spell != null && spell.length > 0 ? spell[0] : String.valueOf(c));
        }
        return sb.toString();
    }
}
