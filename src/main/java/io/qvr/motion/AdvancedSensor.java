/*
 * Turns device orientation into a calibration quaternion and Euler angles. initSensor starts two
 * things: an OverallSensor whose timer calls onShake every 25 ms after a one-second delay, and an
 * orientation provider built on the SensorManager. Each tick runs calibrate, which copies the
 * provider's quaternion into mCalibration with w negated and caches its Euler angles. getRotation
 * and getEular read mCalibration, and getEular starts the sensors itself the first time any
 * instance calls it, since alreadySet and mContext are static. The timer thread and callers share
 * mCalibration, so its reader and writer methods synchronize on the instance.
 */
package io.qvr.motion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.SensorManager;

import com.calsatec.domeplayer.orientation.ImprovedOrientationSensor2Provider;
import com.calsatec.domeplayer.orientation.OrientationProvider;
import com.calsatec.domeplayer.orientation.Quaternion;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class AdvancedSensor implements OverallSensor.OnShakeListener {
    private static String TAG = "AdvancedSensor";
    private SensorManager mSensorManager;
    private boolean mTrackOrientation;
    private OrientationProvider orientationProvider;
    private static Context mContext;
    private OverallSensor mOverallSensor;
    private OrientationProvider mOrientationProvider;
    private float[] q;
    public float xAngle1,yAngle1,zAngle1;
    private double[] e;

    private static AtomicBoolean alreadySet = new AtomicBoolean(false);


	// 校准四元数
	public Quaternion mCalibration = new Quaternion();


	/**
	 * alreadySet is not set here, so a later getEular call still runs its own one-time
	 * initialization, which stops and replaces the sensors started here.
	 */
	public void AdvancedSensorInit(Context context){ //分离构造逻辑
		mContext = context;
		initSensor();
		// Must follow initSensor, which replaces mOrientationProvider; passing it earlier would
		// hand calibrate the old or null provider.
		setOrientationProvider(mOrientationProvider);

	}

    /**
     * Does nothing until setOrientationProvider has run, which covers ticks that arrive before
     * initialization ends. With x, y and z kept and w negated, the stored quaternion is the
     * negated conjugate of the reading, which for a unit quaternion describes the inverse
     * rotation.
     */
    public synchronized void calibrate(){
		if(orientationProvider!=null) {
			Quaternion quaternion = orientationProvider.getQuaternion();
			mCalibration.setXYZW(quaternion.getX(), quaternion.getY(),
					quaternion.getZ(), -quaternion.getW());

			double[] e = mCalibration.toEulerAngles();

			// This e is a local array, separate from the field e that getEular fills.
			xAngle1 = (float) e[0];
			yAngle1 = (float) e[1];
			zAngle1 = (float) e[2];
		}
    }

	public synchronized float[] getRotation(){
    	// Converts a clone of mCalibration while holding the same lock that calibrate takes, so
    	// the values come from one complete calibration.
    	q = mCalibration.clone().ToArray();

    	return q;
	}

	public synchronized double[] getEular(Context context){

		// Locking the static flag makes the one-time start happen once across all instances, even
		// if two threads call at once, and only the first caller's context is used.
		synchronized (alreadySet) {
			if (!alreadySet.get()) {
				mContext = context;
				initSensor();

				setOrientationProvider(mOrientationProvider);

				alreadySet.set(true);
			}
		}

		// Each call recomputes the Euler angles of the latest calibration, in the order that
		// calibrate reads as x, y and z.
		e = mCalibration.toEulerAngles();

		return e;

	}

	private void initSensor() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// A repeated start first stops the timer and the provider of the one before.
		if (mOverallSensor != null) mOverallSensor.Stop();
		mSensorManager.unregisterListener(mOrientationProvider);
		mOverallSensor = new OverallSensor(mContext);
		mOverallSensor.setOnShakeListener(this);
		if (mOverallSensor != null) mOverallSensor.Start();

		mOrientationProvider = new ImprovedOrientationSensor2Provider(mSensorManager);

		mOrientationProvider.start();
	}

	public void caculateSensor() {
		calibrate();
	}
	
	public void setOrientationProvider(OrientationProvider provider) {
		orientationProvider = provider;
	}
	
	public void setTrackOrientation(boolean trackOrientation) {
		this.mTrackOrientation = trackOrientation;
	}

	@Override
	public void onShake(double xAngle, double yAngle, double zAngle) {
		// The three angles are ignored, and each tick only triggers calibrate.
		caculateSensor();
	}

	/**
	 * Returns the angles from the last calibrate with 1.0 appended; they are all zero before the
	 * first tick.
	 */
	public synchronized float[] getTestData(){
		return new float[]{xAngle1,yAngle1,zAngle1,1.0f};
	}
}
