/*
 * Holds no state or behaviour; its package-private constructor leaves creation to code in this
 * package, such as DeviceHelperProvider.
 */
package d.g.i.t.g0.r5;

/**
 * 录屏检测用的设备信息入口（由 {@link DeviceHelperProvider} 提供唯一实例）
 */
public final class DeviceHelper {

    DeviceHelper() {
    }
}
