package com.galsavan.tx_live_plugin;

import android.content.Context;
import android.view.View;

import com.galsavan.tx_live_plugin.widget.TxLiveChatMeetView;
import com.galsavan.tx_live_plugin.widget.TxLivePlayView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.List;

/**
 * Registers the live plugin's two platform views: the VOD player (TxLivePlayView) and the meeting
 * grid (TxLiveChatMeetView). Each view answers Dart on its own channel, the view type plus "_" and
 * the view id, and sends the view's events back on it as method calls named by the event.
 */
public class TxLivePlugin implements FlutterPlugin {
    public static final String PLAY_VIEW = "tx_live_plugin/play_view";
    public static final String CHAT_MEET_VIEW = "tx_live_plugin/chat_meet_view";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        final BinaryMessenger messenger = binding.getBinaryMessenger();
        binding.getPlatformViewRegistry().registerViewFactory(PLAY_VIEW, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return playView(context, new MethodChannel(messenger, PLAY_VIEW + "_" + viewId));
            }
        });
        binding.getPlatformViewRegistry().registerViewFactory(CHAT_MEET_VIEW, new PlatformViewFactory() {
            @Override
            public PlatformView create(Context context, int viewId, Object args) {
                return chatMeetView(context, new MethodChannel(messenger, CHAT_MEET_VIEW + "_" + viewId));
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    private static PlatformView playView(Context context, MethodChannel channel) {
        TxLivePlayView view = new TxLivePlayView(context);
        view.setOnPlayCallback(channel::invokeMethod);
        return new ChannelView(channel, view, view::release, (call, result) -> {
            switch (call.method) {
                case "setPlayUrls":
                    List<String> urls = call.argument("urls");
                    view.setPlayUrls(urls, call.argument("cacheFilePath"));
                    break;
                case "play":
                    view.play();
                    break;
                case "pause":
                    view.pause();
                    break;
                case "resume":
                    view.resume();
                    break;
                case "seekTo":
                    view.seekTo(call.<Integer>argument("seconds"));
                    break;
                case "stop":
                    view.stop();
                    break;
                case "isPlaying":
                    result.success(view.isPlaying());
                    return;
                default:
                    result.notImplemented();
                    return;
            }
            result.success(null);
        });
    }

    private static PlatformView chatMeetView(Context context, MethodChannel channel) {
        TxLiveChatMeetView view = new TxLiveChatMeetView(context);
        view.setOnChatCallback(channel::invokeMethod);
        return new ChannelView(channel, view, view::release, (call, result) -> {
            switch (call.method) {
                case "joinRoom":
                    view.joinRoom(call.<Integer>argument("appId"), call.argument("userId"),
                            call.argument("userSign"), call.<Integer>argument("roomId"));
                    break;
                case "leave":
                    view.leave();
                    break;
                case "rejoin":
                    view.rejoin();
                    break;
                case "toggleMic":
                    result.success(view.toggleMic());
                    return;
                case "isOwner":
                    result.success(view.isOwner());
                    return;
                case "isMicEnabled":
                    result.success(view.isMicEnabled());
                    return;
                default:
                    result.notImplemented();
                    return;
            }
            result.success(null);
        });
    }

    /** A view with its channel: the handler answers while the view lives; disposing drops it and releases the view. */
    private static final class ChannelView implements PlatformView {
        private final MethodChannel channel;
        private final View view;
        private final Runnable release;

        ChannelView(MethodChannel channel, View view, Runnable release, MethodChannel.MethodCallHandler handler) {
            this.channel = channel;
            this.view = view;
            this.release = release;
            channel.setMethodCallHandler(handler);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void dispose() {
            channel.setMethodCallHandler(null);
            release.run();
        }
    }
}
