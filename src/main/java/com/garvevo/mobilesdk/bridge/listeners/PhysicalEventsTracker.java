package com.garvevo.mobilesdk.bridge.listeners;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.monitor.SensorMonitor;

/**
 * Tracks shake, tilt and heading events from the device sensors.
 *
 */
public class PhysicalEventsTracker implements SensorEventListener{

    private static final LogUtil LOGGER = LogUtil.getInstance(PhysicalEventsTracker.class);

    /**
     * Used only when a sensor is registered. Changing it does not alter the rate of a registration
     * that already exists.
     */
    private int mSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

    /** The force threshold that has to be
     * surpassed for a possible shake event. */
    private static final int FORCE_THRESHOLD = 1000;

    /** The minimum shakes necessary for a shake event. */
    private static final int SHAKE_COUNT = 2;

    /** The minimum times in between shake events so that one shake
     * does not trigger 2 or more shake events. */
    private static final int SHAKE_DURATION = 2000;

    /** The timeout for which the values of the
     * acceleration measurement will be reset.*/
    private static final int SHAKE_TIMEOUT = 500;

    /** The time in between two updates that is
     * necessary for a shake to be possible.*/
    private static final int TIME_THRESHOLD = 100;

    // Cached shake state
    private int mShakeCount = 0;
    private long mLastShake;
    private long mLastForce;
    private long mLastTime;

    private float[]	mLastAccVals	= {0.0f, 0.0f, 0.0f};
    private float[]  mAccVals 	= {0.0f, 0.0f, 0.0f};

    private float[]  mMagVals;
    private float[]  mActualOrientation 	= {-1, -1, -1};
    private boolean bAccReady;
    private boolean bMagReady;
    String mKey;

    private volatile OnTiltChangedListener tiltChangedListener;
    private volatile OnHeadingChangedListener headingChangedListener;
    private volatile OnShakeChangedListener shakeChangedListener;
    private SensorMonitor sensorMonitor;

    /**
     * Creates a tracker that registers its sensor listeners through the given monitor.
     * @param ctx
     * @param sensorMonitor
     */
    public PhysicalEventsTracker(Context ctx, SensorMonitor sensorMonitor){
        this.sensorMonitor = sensorMonitor;
    }

    private boolean hasListeners() {
        return (tiltChangedListener != null || shakeChangedListener != null || headingChangedListener != null);
    }

    /**
     * The new delay reaches only later register calls. Because at least one listener is set here,
     * the deregister helpers remove nothing except the magnetic sensor, and only when shake is the
     * sole listener.
     */
    public void setSensorDelay(int delay) {
        mSensorDelay = delay;

        if (hasListeners()) {
            deregisterSensorListeners();
        }
    }

    /**
     * The sensors register before the delay is reset, so they use whatever rate is current (GAME
     * if shake tracking is active).
     */
    public void startTrackingTilt(OnTiltChangedListener onTiltChangedListener) {
        tiltChangedListener = onTiltChangedListener;

        registerAccelerometerSensor();
        registerMagneticSesnor();
        setSensorDelay(SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopTrackingTilt() {
        tiltChangedListener = null;

        deregisterAccelerometerSensor();
        deregisterMagneticSensor();
    }

    public void startTrackingShake(OnShakeChangedListener onShakeChangedListener) {
        shakeChangedListener = onShakeChangedListener;
        // Set before registering so the accelerometer is requested at game rate.
        setSensorDelay(SensorManager.SENSOR_DELAY_GAME);
        registerAccelerometerSensor();
    }

    public void stopTrackingShake() {
        shakeChangedListener = null;
        setSensorDelay(SensorManager.SENSOR_DELAY_NORMAL);
        deregisterAccelerometerSensor();
    }

    public void startTrackingHeading(OnHeadingChangedListener onHeadingChangedListener) {
        headingChangedListener = onHeadingChangedListener;

        registerMagneticSesnor();
        registerAccelerometerSensor();

        setSensorDelay(SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopTrackingHeading() {
        headingChangedListener = null;

        deregisterMagneticSensor();
        deregisterAccelerometerSensor();
    }

    private void registerMagneticSesnor() {
        try {
            sensorMonitor.registerMagneticFieldListener(this, mSensorDelay);
        } catch (Exception e) {
            LOGGER.e("Failed to register magnetic sensor.", e);
        }
    }

    private void deregisterMagneticSensor() {
        try {
            // Removed only when neither heading nor tilt still needs magnetic data.
            if (headingChangedListener == null && tiltChangedListener == null) {
                sensorMonitor.removeMagneticFieldListener(this);
            }
        } catch (Exception e) {
            LOGGER.e("Failed to deregister magnetic sensor.", e);
        }
    }

    private void registerAccelerometerSensor() {
        try {
            sensorMonitor.registerAccelerometerListener(this, mSensorDelay);
        } catch (Exception e) {
            LOGGER.e("Failed to register accelerometer sensor.", e);
        }
    }

    private void deregisterAccelerometerSensor() {
        try {
            // Removed only when no listener of any kind remains, since all three use the
            // accelerometer.
            if (headingChangedListener == null && tiltChangedListener == null && shakeChangedListener == null) {
                sensorMonitor.removeAcclerometerListener(this);
            }
        } catch (Exception e) {
            LOGGER.e("Failed to deregister accelerometer sensor.", e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings that arrive after every listener is cleared are dropped, along with the shake
        // state they would update.
        if(! hasListeners()){
            return;
        }

        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagVals =  event.values.clone();
                bMagReady = true;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // Keeps the previous reading, which the shake force is computed from.
                mLastAccVals = mAccVals;
                mAccVals = event.values.clone();
                bAccReady = true;
                break;
            default:
                break;
        }

        // Runs only after a fresh accelerometer reading and a fresh magnetic reading have both
        // arrived since the last computation. Both flags are then cleared.
        if(mMagVals != null && mAccVals != null && bAccReady && bMagReady){
            bAccReady = false;
            bMagReady	 = false;
            float R[] 					 = new float[9];
            float[] I  					 = new float[9];
            SensorManager.getRotationMatrix(R, I, mAccVals, mMagVals);
            mActualOrientation = new float[3];
            SensorManager.getOrientation(R, mActualOrientation);

            // Copies the volatile field so the null check and the call use the same reference.
            OnHeadingChangedListener headingListener = headingChangedListener;
            if (headingListener != null) {
                headingListener.onHeadingChange(mActualOrientation[0]);
            }
        }

        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        long now = System.currentTimeMillis();
        // Force spikes more than 500 ms apart do not add up toward a shake.
        if ((now - mLastForce) > SHAKE_TIMEOUT) {
            mShakeCount = 0;
        }

        if ((now - mLastTime) > TIME_THRESHOLD) {
            long diff = now - mLastTime;
            float accVal = (mAccVals[0] + mAccVals[1] + mAccVals[2] - mLastAccVals[0] - mLastAccVals[1] - mLastAccVals[2]);
            // Example: a summed change of 20 over 120 ms gives 20 / 120 * 10000 ≈ 1667, which is
            // above 1000. The first event sees mLastTime of 0, so the force is near 0.
            float force = Math.abs(accVal) / diff * 10000;

            if (force > FORCE_THRESHOLD) {
                // Fires on the second spike. The count still grows while the 2000 ms gap since the
                // last shake is pending.
                if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
                    mLastShake = now;
                    mShakeCount = 0;
                    LOGGER.d("call onShake");

                    OnShakeChangedListener shakeListener = shakeChangedListener;
                    if (shakeListener != null) {
                        shakeListener.onShake();
                    }
                }
                mLastForce = now;
            }
            mLastTime = now;

            OnTiltChangedListener tiltListener = tiltChangedListener;
            // Reported at most every 100 ms and only after some magnetic reading exists, which may
            // be older than this accelerometer reading.
            if (tiltListener != null && mAccVals != null && mMagVals != null) {
                float R[] = new float[9];
                float[] I = new float[9];
                SensorManager.getRotationMatrix(R, I, mAccVals, mMagVals);
                mActualOrientation = new float[3];
                SensorManager.getOrientation(R, mActualOrientation);

                // Arguments are pitch, roll and azimuth, in that order.
                tiltListener.onTilt(mActualOrientation[1], mActualOrientation[2], mActualOrientation[0]); //x, y, z
            }
        }
    }

    /**
     * Returns -1 until an orientation has been computed.
     */
    public float getHeading() {
        return mActualOrientation[0];
    }

    /**
     * Listeners are cleared first so the deregister helpers' null checks pass and both sensors are
     * removed.
     */
    public void stopAllListeners() {
        headingChangedListener = null;
        shakeChangedListener = null;
        tiltChangedListener = null;

        deregisterSensorListeners();
    }

    private void deregisterSensorListeners() {
        deregisterAccelerometerSensor();
        deregisterMagneticSensor();
    }

    /**
     * Listener that notifies for tilt change
     *
     */
    public interface OnTiltChangedListener {

        /**
         * Notification for tilt movement. Values are in radians;
         * @param xTilt - The tilt of device over x axis.
         * @param yTilt - The tilt of device over y axis.
         * @param zTilt - The tilt of device over z axis. (This is effectively the west-east cardinal directions - the azimuth.)
         */
        void onTilt(float xTilt, float yTilt, float zTilt);
    }

    /**
     * Listener that notifies for heading change
     *
     */
    public interface OnHeadingChangedListener {
        /**
         * Notification for heading change. Value is in radians.
         *
         * @param heading - The heading of the device,
         */
        void onHeadingChange(float heading);
    }

    /**
     * Listener that notifies for shake
     *
     */
    public interface OnShakeChangedListener {
        /**
         * Notification for shake.
         */
        void onShake();
    }
}
