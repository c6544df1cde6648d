/*
 * Exposes the configured app type to web pages. The private constructor prevents instances.
 */
package common.base.core;

import com.telrevex.pro.AppConfig;

/**
 * Constants the web pages are given about the app.
 */
public final class AppConstants {

    /** The app type sent to the web pages, see {@link AppConfig#APP_TYPE}. */
    public static final String APP_TYPE = AppConfig.APP_TYPE;

    private AppConstants() {
    }
}
