package com.calsatec.domeplayer.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SensorReplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrientationProvidersTest {
	private static final float S45 = (float) Math.sqrt(0.5);
	/** The device turned 90 degrees about z: x points north, y west. */
	private static final float[] ROTATED_Z90 = {
			0, -1, 0, 0,
			1, 0, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1 };
	private SensorManager sensorManager;
	private SensorReplay sensors;

	@Before
	public void setUp() {
		sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = new SensorReplay(sensorManager);
	}

	private static void assertQuaternion(float x, float y, float z, float w, Quaternion q) {
		// q and -q are the same rotation
		float sign = Math.signum(x * q.getX() + y * q.getY() + z * q.getZ() + w * q.getW());
		assertArrayEquals(new float[] { x, y, z, w }, new float[] { sign * q.getX(), sign * q.getY(),
				sign * q.getZ(), sign * q.getW() }, 1e-3f);
	}

	/**
	 * Gravity straight down the device's z axis from downSensor, the magnetic north along its x
	 * axis: the device is turned 90 degrees about z.
	 */
	private void assertCompassGivesTurnedOrientation(OrientationProvider provider, int downSensor) {
		provider.start();
		sensors.send(downSensor, 1, 0, 0, 9.81f);
		sensors.send(Sensor.TYPE_MAGNETIC_FIELD, 2, 22, 0, -40);
		assertQuaternion(0, 0, S45, S45, provider.getQuaternion());
		assertArrayEquals(ROTATED_Z90, provider.currentOrientationRotationMatrix.matrix, 1e-3f);
	}

	@Test
	public void accelerometerAndCompassGiveOrientation() {
		assertCompassGivesTurnedOrientation(new AccelerometerCompassProvider(sensorManager), Sensor.TYPE_ACCELEROMETER);
	}

	@Test
	public void gravityAndCompassGiveOrientation() {
		assertCompassGivesTurnedOrientation(new GravityCompassProvider(sensorManager), Sensor.TYPE_GRAVITY);
	}

	/** 51 readings 20 ms apart at the given rate about z: one second of turning. */
	private void sendGyroscopeSecond(long start, float rate) {
		for (int i = 0; i <= 50; i++) {
			sensors.send(Sensor.TYPE_GYROSCOPE, start + i * 20000000L, 0, 0, rate);
		}
	}

	@Test
	public void gyroscopeIsIntegrated() {
		CalibratedGyroscopeProvider provider = new CalibratedGyroscopeProvider(sensorManager);
		provider.start();
		sendGyroscopeSecond(1000, (float) (Math.PI / 2));
		assertArrayEquals(ROTATED_Z90, provider.currentOrientationRotationMatrix.matrix, 1e-3f);
		// kept with w negated
		assertQuaternion(0, 0, S45, -S45, provider.getQuaternion());
	}

	@Test
	public void improvedProviderFollowsGyroscopeAndIsPulledToRotationVector() {
		ImprovedOrientationSensor2Provider provider = new ImprovedOrientationSensor2Provider(sensorManager);
		provider.start();
		sensors.send(Sensor.TYPE_ROTATION_VECTOR, 1, 0, 0, S45, S45);
		assertQuaternion(0, 0, S45, -S45, provider.getQuaternion());
		assertArrayEquals(ROTATED_Z90, provider.currentOrientationRotationMatrix.matrix, 1e-3f);

		// another quarter turn about z from the gyroscope: 180 degrees
		sendGyroscopeSecond(1000, (float) (Math.PI / 2));
		assertQuaternion(0, 0, 1, 0, provider.getQuaternion());

		// the rotation vector still says 90 degrees: the drift is taken out
		for (int i = 0; i < 500; i++) {
			sensors.send(Sensor.TYPE_ROTATION_VECTOR, 2000000000L + i, 0, 0, S45, S45);
		}
		assertQuaternion(0, 0, S45, -S45, provider.getQuaternion());
		assertEquals(1, provider.currentOrientationRotationMatrix.matrix[4], 1e-3f);
	}
}
