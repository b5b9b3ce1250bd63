/*
 * Feeds AdvancedSensor and OverallSensor through SensorReplay and Robolectric's sensor manager.
 * One test sends a single rotation vector and reads back angles, rotation and test data. Another
 * starts AdvancedSensor twice and counts listeners, and the last waits for OverallSensor's
 * callbacks.
 */
package io.qvr.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SensorReplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSensorTest {

	/**
	 * The only test that calls getEular: alreadySet is static, so the sensors start once a process.
	 */
	@Test
	public void getEularGivesTheAnglesOfTheReadings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SensorReplay sensors = new SensorReplay((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		AdvancedSensor advancedSensor = new AdvancedSensor();
		// Before any reading arrives, the angles are all zero.
		assertArrayEquals(new double[] { 0, 0, 0 }, advancedSensor.getEular(context), 1e-6);

		// the rotation vector of 0.3 rad about x, then -0.2 about y, then 0.5 about z
		float[] q = { 0.16849f, -0.05886f, 0.25786f, 0.94956f };
		// After the timestamp 1, the values go in x, y, z, w order, with the scalar last.
		sensors.send(Sensor.TYPE_ROTATION_VECTOR, 1, q[0], q[1], q[2], q[3]);
		// the timer's first tick is after 1 s
		for (int i = 0; i < 50 && advancedSensor.zAngle1 == 0; i++) {
			// Polls for up to 50 × 100 ms = 5 s, until the 0.5 rad turn about z shows up in
			// zAngle1.
			Thread.sleep(100);
		}

		assertArrayEquals(new double[] { 0.3, -0.2, 0.5 }, advancedSensor.getEular(context), 1e-3);
		float[] rotation = advancedSensor.getRotation();
		// The sign of w picks between q and -q, because q's own w is positive.
		float sign = Math.signum(rotation[3]);
		for (int i = 0; i < 4; i++) {
			assertEquals(q[i], sign * rotation[i], 1e-3f);
		}
		// Test data is the three angles followed by 1.
		assertArrayEquals(new float[] { 0.3f, -0.2f, 0.5f, 1 }, advancedSensor.getTestData(), 1e-3f);
	}

	/** A second start replaces the timer and the provider of the first. */
	@Test
	public void startingAgainLeavesOneTimerAndOneProvider() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		new SensorReplay(sensorManager);
		AdvancedSensor advancedSensor = new AdvancedSensor();
		advancedSensor.AdvancedSensorInit(context);
		advancedSensor.AdvancedSensorInit(context);
		// HashSet counts each listener once, even if it is registered for several sensors. After
		// both starts, exactly 2 distinct listeners must remain.
		assertEquals(2, new HashSet<Object>(shadowOf(sensorManager).getListeners()).size());
	}

	@Test
	public void overallSensorCallsItsListenerOnceStarted() throws Exception {
		OverallSensor overallSensor = new OverallSensor(RuntimeEnvironment.getApplication());
		CountDownLatch shakes = new CountDownLatch(3);
		// Each callback counts the latch down, and three must arrive within 3 s of Start. Stop
		// follows so the sensor does not keep running.
		overallSensor.setOnShakeListener((x, y, z) -> shakes.countDown());
		overallSensor.Start();
		assertTrue(shakes.await(3, TimeUnit.SECONDS));
		overallSensor.Stop();
	}
}
