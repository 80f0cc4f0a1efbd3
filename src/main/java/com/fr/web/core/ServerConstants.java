/*
 * Holds charset name constants, two arrays of those names, and short status strings for
 * registration results. The private constructor prevents instantiation.
 */
package com.fr.web.core;

/**
 * 服务器常量.
 */
public class ServerConstants {
    public static final String ENCODING_GBK = "GBK";
    public static final String ENCODING_BIG5 = "BIG5";
    public static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
    public static final String ENCODING_UTF_8 = "UTF-8";
    public static final String ENCODING_UTF_16 = "UTF-16";
    public static final String ENCODING_EUC_JP = "EUC_JP";
    public static final String ENCODING_EUC_KR = "EUC_KR";
    /**
     * 注册过程出现错误——版本不对应
     */
    public static final String REGISTER_ERROR_VERSION = "version";
    /**
     * 注册过程出现错误——不匹配
     */
    public static final String REGISTER_ERROR_MATCH = "unequal";
    /**
     * 对服务器注册密码的加密出现错误
     */
    public static final String REGISTER_ERROR_ENCRPT = "encrpt";
    /**
     * 注册成功
     */
    public static final String REGISTER_SUCCESS = "success";

    /**
     * 未注册标志.
     */
    public static final String NOREGISTRATION = "unregistered";
    /**
     * 默认字符编码列表
     */
    public static final String[] ENCODING_ARRAY = new String[]{ENCODING_GBK,
            ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8, ENCODING_UTF_16,
            ENCODING_EUC_JP, ENCODING_EUC_KR,};
    /**
     * Same order as ENCODING_ARRAY with one extra leading empty entry, so each charset sits one
     * index later. For example, UTF-8 is at index 3 in ENCODING_ARRAY and at index 4 here.
     */
    public static final String[] ALL_ENCODING_ARRAY = new String[]{"",
            ENCODING_GBK, ENCODING_BIG5, ENCODING_ISO_8859_1, ENCODING_UTF_8,
            ENCODING_UTF_16, ENCODING_EUC_JP, ENCODING_EUC_KR,};

    private ServerConstants() {
    }

}
