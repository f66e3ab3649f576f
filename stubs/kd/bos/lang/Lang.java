package kd.bos.lang;

/**
 * 苍穹平台 Lang 的替身：语言
 */
public enum Lang {
    zh_CN, en_US, zh_TW
}
