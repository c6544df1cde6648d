// Stand-in for Flutter's PlatformPlugin (clipboard part): answers the platform channel from Android's ClipboardManager.
package io.flutter.embedding.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

final class ClipboardPlatformHandler implements PlatformChannel.PlatformMessageHandler {
    private final ClipboardManager clipboard;

    ClipboardPlatformHandler(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public CharSequence getClipboardData() {
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Only the first item's text is read, so an item holding just a URI gives null; Flutter's
        // PlatformPlugin coerces such items to text.
        return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
    }

    @Override
    public void setClipboardData(String text) {
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    @Override
    public boolean clipboardHasStrings() {
        CharSequence text = getClipboardData();
        return text != null && text.length() > 0;
    }
}
