package com.calsatec.domeplayer.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the providers: subclasses add their sensors to sensorList and write the current
 * orientation, as a rotation matrix and a quaternion, from their sensor events.
 */
public abstract class OrientationProvider implements SensorEventListener {
	protected final Object syncToken = new Object();
	protected List<Sensor> sensorList = new ArrayList<Sensor>();
	protected final RotationMatrix currentOrientationRotationMatrix = new RotationMatrix();
	protected final Quaternion currentOrientationQuaternion = new Quaternion();
	protected SensorManager sensorManager;

	public OrientationProvider(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
	}

	public void start() {
		for (Sensor sensor : sensorList) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A copy, so the caller never sees a half-written quaternion.
	 */
	public Quaternion getQuaternion() {
		synchronized (syncToken) {
			return currentOrientationQuaternion.clone();
		}
	}
}
