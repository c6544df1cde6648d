/*
 * Holds the licence URL and key as compile-time constants, which are inlined wherever they are
 * read.
 */
package core.app.common;

/**
 * 腾讯直播 SDK（TXLiveBase）的 licence 配置。正式的地址和 key 不在源码中，这里为空，直播推流的 licence 校验因此不通过。
 */
public final class LicenceConfig {

    private LicenceConfig() {
    }

    public static final String LICENCE_URL = "";

    public static final String LICENCE_KEY = "";
}
