/*
 * Registers one listener for step input through the system SensorManager. registerSensor tries the
 * hardware step counter, then the detector, and encodes the outcome in its return value.
 * registerDefaultSensor is the separate accelerometer path for the soft counter. unregisterSensor
 * removes the listener from all of them at once.
 */
package o3;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers the counter service with the step sensors: the hardware step counter (type 19)
 * first, else the step detector (type 18), else the accelerometer for the soft counter.
 */
public class SensorRegistrar {

    private static SensorManager manager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Returns the type registered (19 or 18), 0 when the device has neither sensor, or the
     * negated type when the sensor exists but registering failed.
     */
    public static int registerSensor(Context context, SensorEventListener listener) {
        SensorManager sensorManager = manager(context);
        // A missing SensorManager counts the same as having neither sensor.
        if (sensorManager == null) {
            return 0;
        }
        // Order matters: the detector is tried only when no counter exists. A counter that fails
        // to register gives -19 without falling back to the detector.
        for (int type : new int[]{Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_STEP_DETECTOR}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                return sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST) ? type : -type;
            }
        }
        return 0;
    }

    /** The accelerometer, read by the soft counter. */
    public static boolean registerDefaultSensor(Context context, SensorEventListener listener) {
        SensorManager sensorManager = manager(context);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The checks short-circuit, so false means no manager, no accelerometer or a failed
        // registration; this path uses the SENSOR_DELAY_GAME rate rather than the fastest rate.
        return sensor != null && sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public static void unregisterSensor(Context context, SensorEventListener listener) {
        SensorManager sensorManager = manager(context);
        if (sensorManager != null) {
            // Without a sensor argument this detaches the listener from every sensor it was
            // registered on.
            sensorManager.unregisterListener(listener);
        }
    }

    /** Sensitivity levels run from 1 to 5. */
    public static boolean isValidSensitivity(Context context, int level) {
        // For example, 0 and 6 are invalid and 3 is valid.
        return level >= 1 && level <= 5;
    }
}
