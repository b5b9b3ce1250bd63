package com.calsatec.domeplayer.orientation;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Follows the gyroscope, integrated by CalibratedGyroscopeProvider, and pulls the result part of
 * the way toward the rotation vector's absolute orientation at each of its readings, so the
 * gyroscope's drift does not build up. The quaternion is kept with w negated, as there.
 */
public class ImprovedOrientationSensor2Provider extends CalibratedGyroscopeProvider {
	/**
	 * The share of the way toward the rotation vector's orientation taken at each of its readings.
	 */
	private static final float ROTATION_VECTOR_WEIGHT = 0.02f;
	private final Quaternion rotationVectorQuaternion = new Quaternion();
	private boolean positionInitialised = false;

	public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
		super(sensorManager);
		sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
			super.onSensorChanged(event);
			return;
		}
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
			SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix,
					new float[] { currentOrientationQuaternion.getX(), currentOrientationQuaternion.getY(),
							currentOrientationQuaternion.getZ(), -currentOrientationQuaternion.getW() });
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
}
