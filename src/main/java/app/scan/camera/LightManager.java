/*
 * Listens to the light sensor between start and stop and switches the camera torch with a gap
 * between the two thresholds, so readings in between leave it as it is and it does not flicker
 * around one value. stop unregisters, turns a lit torch off and drops the camera so late readings
 * are ignored.
 */
package app.scan.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.yunmai.cc.idcard.controler.CameraManager;

/**
 * 根据环境光自动开关闪光灯：光线很暗时打开，足够亮时关闭
 */
public class LightManager implements SensorEventListener {

    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final SensorManager sensorManager;
    private CameraManager cameraManager;
    private boolean torchOn;

    public LightManager(Context context) {
        this.sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        this.torchOn = false;
        // Without a sensor service or camera nothing is registered; a device with no light sensor
        // is also left unregistered.
        if (sensorManager == null || cameraManager == null) {
            return;
        }
        Sensor light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (torchOn && cameraManager != null) {
            setTorch(false);
        }
        cameraManager = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (cameraManager == null) {
            return;
        }
        float lux = event.values[0];
        // E.g. 30 lux turns an unlit torch on, then 100 lux keeps it on, and only 450 or more
        // turns it off.
        if (!torchOn && lux <= TOO_DARK_LUX) {
            setTorch(true);
        } else if (torchOn && lux >= BRIGHT_ENOUGH_LUX) {
            setTorch(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void setTorch(boolean on) {
        try {
            cameraManager.setCameraFlashModel(on ? "torch" : "off");
            // torchOn changes only after the camera call succeeds, so a failed switch is tried
            // again on the next reading.
            torchOn = on;
        } catch (RuntimeException ignore) {
            // 相机已关闭
        }
    }
}
