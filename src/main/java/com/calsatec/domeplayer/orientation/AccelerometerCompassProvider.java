/*
 * Fuses the latest accelerometer and magnetometer readings into a device orientation. Each event
 * updates one cached vector, and then both vectors go to SensorManager.getRotationMatrix. That
 * call fills the shared rotation matrix, which setRowMajor then passes on to the shared
 * quaternion. The constructor puts both sensors in sensorList for the base class.
 */
package com.calsatec.domeplayer.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class AccelerometerCompassProvider extends OrientationProvider {
	private float[] magnitudeValues = new float[3];
	private float[] accelerometerValues = new float[3];

	public AccelerometerCompassProvider(SensorManager sensorManager) {
		super(sensorManager);
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The values are cloned because the platform may reuse the event's array after the
		// callback returns.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magnitudeValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = event.values.clone();
		}

		if (magnitudeValues != null && accelerometerValues != null) {
			float[] inclinationMatrix = new float[16];
			SensorManager.getRotationMatrix(currentOrientationRotationMatrix.matrix, inclinationMatrix,
					accelerometerValues, magnitudeValues);

			currentOrientationQuaternion.setRowMajor(currentOrientationRotationMatrix.matrix);
		}
	}
}
