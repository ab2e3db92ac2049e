/*
 * Watches the accelerometer and tells listeners when the phone has settled after a move. One
 * shared instance is built on the application context; start registers for events and forgets the
 * last reading, so the first event after it only sets a baseline, and stop unregisters. Each event
 * is compared with the previous reading: a jump above the threshold on any axis marks a move, and
 * the first quiet event more than the still delay after the last move ends it and calls onMoved
 * unless focus is locked.
 */
package com.miritix.camera.android.shoot.storage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 加速度传感器：手机移动后静止下来时通知重新对焦（对焦锁定期间不通知）
 */
public class SensorController implements SensorEventListener {

    /** Change of acceleration (m/s²) on one axis that counts as a move. */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** Time without a move after which the phone counts as still again. */
    private static final long STILL_DELAY = 500;

    private static SensorController instance;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    /**
     * Listeners are kept without duplicates; onMoved is delivered over a copy of the list so a
     * listener may add or remove itself while being called.
     */
    private final List<SensorListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean focusLocked;
    private boolean moving;
    private boolean hasLast;
    private float lastX, lastY, lastZ;
    private long lastMoveTime;

    public interface SensorListener {
        void onMoved();
    }

    private SensorController(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static synchronized SensorController getInstance(Context context) {
        if (instance == null) {
            instance = new SensorController(context);
        }
        return instance;
    }

    public void addListener(SensorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SensorListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // With no accelerometer start does nothing, so listeners are never called on such a
        // device.
        if (started || accelerometer == null) {
            return;
        }
        hasLast = false;
        moving = false;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        started = true;
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this, accelerometer);
            started = false;
        }
    }

    public void restart() {
        stop();
        start();
    }

    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        if (hasLast) {
            // Example: readings (0, 9.8, 0) then (1.5, 9.8, 0) give a delta of 1.5 > 1.4, a move;
            // the settle is reported on the first event with a delta of at most 1.4 that arrives
            // more than 500 ms after the last move.
            float delta = Math.max(Math.abs(x - lastX), Math.max(Math.abs(y - lastY), Math.abs(z - lastZ)));
            if (delta > MOVE_THRESHOLD) {
                moving = true;
                lastMoveTime = now;
            } else if (moving && now - lastMoveTime > STILL_DELAY) {
                moving = false;
                // A settle during a focus lock still clears moving, so it is not reported later
                // when the lock is lifted.
                if (!focusLocked) {
                    for (SensorListener listener : new ArrayList<>(listeners)) {
                        listener.onMoved();
                    }
                }
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
