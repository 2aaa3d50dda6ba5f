package com.example.videoplayer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    // the time, in milliseconds, for the duration of a shake.
    private static final int SHAKE_TIME = 400;
    // the time, in milliseconds, the user must not move before the shake count is reset
    private static final int RESET_TIME = 3000;

    // a value used to scale the raw sensor accelerometer values obtained
    // from the Accelerometer Sensor.
    private static final float SENSOR_SCALE = SensorManager.GRAVITY_EARTH;

    // the force at which a shake will be triggered
    float threshold = 2.2f;

    private int shake_count;
    /**
     * This starts at 0, so the first shake always passes both time checks and reports count 1.
     */
    private long shake_stamp;
    private OnShakeListener listener;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    /**
     * set the minimum amount of force required to trigger a shake.
     * default is 2.2G
     * @param force the amount of force to treat as a shake
     */
    public void setThreshold(float force) {
        threshold = force;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not used, only care about shake events
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // if there is no one to listen to this even, nothing to do here..
        if(listener == null) return;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SENSOR_SCALE;
        float gY = y / SENSOR_SCALE;
        float gZ = z / SENSOR_SCALE;

        // calculate the amount of force which is being exerted, 1 being
        // 9.8 m/s
        double force = Math.sqrt((gX * gX + gY * gY + gZ * gZ));

        // The force is in g, and a still device reads about 1, so 2.2 needs over twice gravity.
        if(force > threshold) {
            long now = System.currentTimeMillis();

            // only shake once during a time period
            if(shake_stamp + SHAKE_TIME > now) {
                return;
            }

            // reset the reading if the user is no longer shaking for a period of time
            if(shake_stamp + RESET_TIME < now) {
                // A gap over 3 s starts a new run, so gaps of 400 ms to 3 s raise the count.
                // For example, 600 ms gives count+1, while 3100 ms restarts at 1.
                shake_count = 0;
            }

            // The stamp moves only on accepted shakes, so readings inside the 400 ms lockout never
            // extend it.
            shake_stamp = now;
            shake_count ++;

            // let the shake listener know a shake has occurred
            listener.onShake(shake_count);
        }
    }


    public interface OnShakeListener {
        void onShake(int count);
    }
}
