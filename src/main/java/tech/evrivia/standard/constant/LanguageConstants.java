/*
 * Holds language code strings for French and simplified Chinese.
 */
package tech.evrivia.standard.constant;

public class LanguageConstants {
    /**
     * 法文
     */
    public static final String FR = "fr";
    /**
     * 中文
     */
    public static final String CH = "zh_CN";
}
