/*
 * Turns accelerometer readings into shake callbacks. start registers this object with the system
 * sensor service at UI rate. Each reading is turned into a total acceleration in g, and a reading
 * over the threshold that comes more than a second after the last accepted shake calls the
 * listener. lastShake carries that timing from one reading to the next. stop unregisters the
 * object; until it is called, readings keep arriving.
 */
package com.quavatro.cyvozo.log.upload.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake of the phone with the accelerometer: acceleration above SHAKE_THRESHOLD (in g) counts, and
 * the listener hears at most one shake per second.
 */
public class IKShakeShake implements SensorEventListener {
    static final float SHAKE_THRESHOLD = 2.5f;
    static final long MIN_INTERVAL_MS = 1000;

    /** Told when the phone was shaken. */
    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    private long lastShake;

    public IKShakeShake(Context context) {
        // The service comes from the application context, so the context passed in is not the one
        // held.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a sensor service or an accelerometer, start does nothing and no shake is ever
        // reported.
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        // Readings are in m/s². Dividing by GRAVITY_EARTH gives g, so a phone lying still, at (0,
        // 0, 9.81), reads about 1.0 and stays under 2.5. A jolt of (20, 15, 9.81) gives about 2.74
        // and counts.
        float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
        double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
        long now = System.currentTimeMillis();
        // lastShake starts at 0, so the first strong reading passes. A second strong reading 800
        // ms later is dropped, because the gap must be more than 1000 ms.
        if (g > SHAKE_THRESHOLD && now - lastShake > MIN_INTERVAL_MS) {
            lastShake = now;
            // The listener is read once into a local, so it cannot turn null between the check and
            // the call.
            OnShakeListener l = listener;
            if (l != null) {
                l.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
