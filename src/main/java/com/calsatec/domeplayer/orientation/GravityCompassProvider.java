/*
 * Does the same fusion as the accelerometer-and-compass provider, but feeds getRotationMatrix with
 * TYPE_GRAVITY readings for the tilt. Each event updates one cached vector, and both vectors then
 * rebuild the shared rotation matrix and quaternion.
 */
package com.calsatec.domeplayer.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class GravityCompassProvider extends OrientationProvider {
	private float[] magnitudeValues = new float[3];
	private float[] gravityValues = new float[3];

	public GravityCompassProvider(SensorManager sensorManager) {
		super(sensorManager);
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			// The values are cloned because the platform may reuse the event's array after the
			// callback.
			magnitudeValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
			gravityValues = event.values.clone();
		}

		if (magnitudeValues != null && gravityValues != null) {
			float[] inclinationMatrix = new float[16];
			SensorManager.getRotationMatrix(currentOrientationRotationMatrix.matrix, inclinationMatrix,
					gravityValues, magnitudeValues);
			currentOrientationQuaternion.setRowMajor(currentOrientationRotationMatrix.matrix);
		}
	}
}
