/*
 * Creates the single DeviceHelper when the class initialises and returns that same object from
 * every get call.
 */
package d.g.i.t.g0.r5;

/**
 * 提供 {@link DeviceHelper} 的唯一实例
 */
public final class DeviceHelperProvider {

    private static final DeviceHelper INSTANCE = new DeviceHelper();

    private DeviceHelperProvider() {
    }

    public static DeviceHelper get() {
        return INSTANCE;
    }
}
