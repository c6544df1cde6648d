/*
 * Resolves the app's highlight colour from resources through the application instance, so callers
 * need no context of their own.
 */
package helper.common;

import androidx.core.content.ContextCompat;

import com.telrevex.pro.App;
import com.telrevex.pro.R;

/**
 * The app's theme colours.
 */
public final class Colors {

    private Colors() {
    }

    /** The main highlight colour of the app (buttons, links, selected tabs). */
    public static int primaryColor() {
        return ContextCompat.getColor(App.getInstance(), R.color.defaultColor);
    }
}
