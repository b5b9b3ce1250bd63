/*
 * Integrates gyroscope angular velocity into the shared orientation quaternion. Every sample after
 * the first turns the rotation over the elapsed time into a delta quaternion and multiplies it
 * into the current one under syncToken. The shared rotation matrix is then rebuilt from the
 * result. The first sample only stores its timestamp.
 */
package com.calsatec.domeplayer.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class CalibratedGyroscopeProvider extends OrientationProvider {
	private static final double EPSILON = 0.1f;
	/**
	 * Converts nanoseconds to seconds: a gap of 10,000,000 ns between events gives dT = 0.01 s.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;
	private final Quaternion deltaQuaternion = new Quaternion();
        private long timestamp;
	private double gyroscopeRotationVelocity = 0.0;

	public CalibratedGyroscopeProvider(SensorManager sensorManager) {
		super(sensorManager);
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// Calculate the angular speed of the sample
			if (timestamp != 0) {
				float dT = (event.timestamp - timestamp) * NS2S;
				float axisX = event.values[0];
				float axisY = event.values[1];
				float axisZ = event.values[2];
				gyroscopeRotationVelocity = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

				// The axis is normalized only when the rate is above EPSILON (0.1 rad/s).
				if (gyroscopeRotationVelocity > EPSILON) {
					axisX /= gyroscopeRotationVelocity;
					axisY /= gyroscopeRotationVelocity;
					axisZ /= gyroscopeRotationVelocity;
				}

				// This is half the angle turned in this interval. At 2 rad/s over 0.01 s, theta is
				// 0.02 rad and thetaOverTwo is 0.01, so the delta is about (0.01·axis, −0.99995).
				double thetaOverTwo = gyroscopeRotationVelocity * dT / 2.0;
				double sinThetaOverTwo = Math.sin(thetaOverTwo);
				double cosThetaOverTwo = Math.cos(thetaOverTwo);
				deltaQuaternion.setX((float) (sinThetaOverTwo * axisX));
				deltaQuaternion.setY((float) (sinThetaOverTwo * axisY));
				deltaQuaternion.setZ((float) (sinThetaOverTwo * axisZ));
				// w is stored negated here, and the sign is flipped back on the copy below before
				// it becomes the rotation vector.
				deltaQuaternion.setW(-(float) cosThetaOverTwo);
				synchronized (syncToken) {
					deltaQuaternion.multiplyByQuat(currentOrientationQuaternion, currentOrientationQuaternion);
				}
				Quaternion correctedQuat = currentOrientationQuaternion.clone();
				correctedQuat.w(-correctedQuat.w());

				synchronized (syncToken) {
					SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix, correctedQuat.ToArray());
				}
			}
			timestamp = event.timestamp;
		}
	}

}
