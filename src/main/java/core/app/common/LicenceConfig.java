package core.app.common;

/**
 * 腾讯直播 SDK（TXLiveBase）的 licence 配置。licence 文件从本地服务取得。
 */
public final class LicenceConfig {

    private LicenceConfig() {
    }

    public static final String LICENCE_URL = "http://127.0.0.1:8080/licence/TXLiveSDK.licence";

    public static final String LICENCE_KEY = "telrevex-live-licence";
}
