/*
 * Wraps the Flutter engine's platform-channel message handler in a dynamic proxy. hookClipBord
 * reads the private platformMessageHandler field of the engine's PlatformChannel by reflection and
 * swaps in a proxy built on IClipboardInvocationHandler. The proxy passes each call on, unchanged,
 * to the handler it replaced.
 */
package jacky.utils;

import com.zenvatro.log.Logger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookFlutterClipBordUtil {
    public static void hookClipBord(FlutterEngine flutterEngine){
        Class<?> aClass = null;
        try {
            aClass = Class.forName("io.flutter.embedding.engine.systemchannels.PlatformChannel$PlatformMessageHandler");
            Field declaredField = PlatformChannel.class.getDeclaredField("platformMessageHandler");
            declaredField.setAccessible(true);
            PlatformChannel platformChannel = flutterEngine.getPlatformChannel();
            // The current handler has to be read before the field is overwritten, because it
            // becomes the proxy's delegate.
            Object orignalObj = declaredField.get(platformChannel);
            declaredField.set(platformChannel, Proxy.newProxyInstance(aClass.getClassLoader()
                    , new Class[]{aClass}, new IClipboardInvocationHandler(orignalObj)));
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ignored) {
            // If any of the three reflection steps fails, the failure is logged and the field
            // keeps its original handler.
            Logger.d(ignored);
        }
    }

    public static class IClipboardInvocationHandler implements InvocationHandler{
        private final Object real;
        private int count=0;
        public IClipboardInvocationHandler(Object real){
            this.real=real;
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every call is forwarded with the same arguments, and that includes toString, equals
            // and hashCode, which a proxy also routes through invoke.
            return method.invoke(real,args);
        }
    }
}
