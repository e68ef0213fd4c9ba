/*
 * Lists three languages, each with a short code, a Chinese display name and a numeric pid;
 * getLanguage picks the label to show from the device language.
 */
package com.galvania.tecordtotext;

import java.util.Locale;

public enum Language {

    Chinese("zh", "中文", 15372),

    English("en", "英语", 17372),

    Cantonese("yue", "粤语", 16372);

    private final String abbreviation;
    private final String displayName;
    private final int pid;

    Language(String abbreviation, String displayName, int pid) {
        this.abbreviation = abbreviation;
        this.displayName = displayName;
        this.pid = pid;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * With the default locale zh_TW the language "zh" matches, so Cantonese returns 粤语; with en_US
     * it returns "Cantonese".
     */
    public String getLanguage() {
        return Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage()) ?
                displayName : this.name();
    }

    public int getPid() {
        return pid;
    }
}
