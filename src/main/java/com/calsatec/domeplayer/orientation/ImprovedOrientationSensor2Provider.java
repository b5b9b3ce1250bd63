package com.calsatec.domeplayer.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Follows the gyroscope, integrated as in CalibratedGyroscopeProvider, and pulls the result part of
 * the way toward the rotation vector's absolute orientation at each of its readings, so the
 * gyroscope's drift does not build up. The quaternion is kept with w negated, as there.
 */
public class ImprovedOrientationSensor2Provider extends OrientationProvider {
	private static final double EPSILON = 0.1f;
	private static final float NS2S = 1.0f / 1000000000.0f;
	/**
	 * The share of the way toward the rotation vector's orientation taken at each of its readings.
	 */
	private static final float ROTATION_VECTOR_WEIGHT = 0.02f;
	private final Quaternion deltaQuaternion = new Quaternion();
	private final Quaternion rotationVectorQuaternion = new Quaternion();
	private boolean positionInitialised = false;
	private long timestamp;

	public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
		super(sensorManager);
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			float[] q = new float[4];
			SensorManager.getQuaternionFromVector(q, event.values);
			// Stored form: w negated.
			rotationVectorQuaternion.setXYZW(q[1], q[2], q[3], -q[0]);
			synchronized (syncToken) {
				if (!positionInitialised) {
					currentOrientationQuaternion.setXYZW(q[1], q[2], q[3], -q[0]);
					positionInitialised = true;
				} else {
					blendToward(rotationVectorQuaternion, ROTATION_VECTOR_WEIGHT);
				}
			}
			setRotationMatrix();
		} else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			if (timestamp != 0) {
				float dT = (event.timestamp - timestamp) * NS2S;
				float axisX = event.values[0];
				float axisY = event.values[1];
				float axisZ = event.values[2];
				double gyroscopeRotationVelocity = Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
				if (gyroscopeRotationVelocity > EPSILON) {
					axisX /= gyroscopeRotationVelocity;
					axisY /= gyroscopeRotationVelocity;
					axisZ /= gyroscopeRotationVelocity;
				}
				double thetaOverTwo = gyroscopeRotationVelocity * dT / 2.0;
				double sinThetaOverTwo = Math.sin(thetaOverTwo);
				double cosThetaOverTwo = Math.cos(thetaOverTwo);
				deltaQuaternion.setX((float) (sinThetaOverTwo * axisX));
				deltaQuaternion.setY((float) (sinThetaOverTwo * axisY));
				deltaQuaternion.setZ((float) (sinThetaOverTwo * axisZ));
				deltaQuaternion.setW(-(float) cosThetaOverTwo);
				synchronized (syncToken) {
					deltaQuaternion.multiplyByQuat(currentOrientationQuaternion, currentOrientationQuaternion);
				}
				setRotationMatrix();
			}
			timestamp = event.timestamp;
		}
	}

	/**
	 * Moves the current quaternion the given share of the way toward target, on the nearer of the
	 * two quaternions of target's rotation, and normalises it again.
	 */
	private void blendToward(Quaternion target, float weight) {
		Quaternion current = currentOrientationQuaternion;
		float dot = current.getX() * target.getX() + current.getY() * target.getY()
				+ current.getZ() * target.getZ() + current.getW() * target.getW();
		float t = dot < 0 ? -weight : weight;
		float x = (1 - weight) * current.getX() + t * target.getX();
		float y = (1 - weight) * current.getY() + t * target.getY();
		float z = (1 - weight) * current.getZ() + t * target.getZ();
		float w = (1 - weight) * current.getW() + t * target.getW();
		float norm = (float) Math.sqrt(x * x + y * y + z * z + w * w);
		current.setXYZW(x / norm, y / norm, z / norm, w / norm);
	}

	private void setRotationMatrix() {
		synchronized (syncToken) {
			// The stored quaternion keeps w negated, so the matrix is built from a copy with w
			// flipped back.
			Quaternion correctedQuat = currentOrientationQuaternion.clone();
			correctedQuat.w(-correctedQuat.w());
			SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix, correctedQuat.ToArray());
		}
	}
}
