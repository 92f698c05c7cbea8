package com.dravodex.bang.common.cusview.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j): Chinese characters become lower-case pinyin without tones (words the
 * library knows, like 重庆, get their reading as a word); other characters stay as they are.
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /** e.g. "北京" → "beijing", "Tom" → "Tom". */
    public String getSelling(String chs) {
        try {
            return PinyinHelper.toHanYuPinyinString(chs, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return chs;
        }
    }
}
