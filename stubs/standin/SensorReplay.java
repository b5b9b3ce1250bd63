// Stand-in for the phone's sensor hardware: readings, made up by a test or recorded in a file, are
// replayed into Robolectric's SensorManager.
package standin;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

public class SensorReplay {
	private static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR };
	private final SensorManager sensorManager;
	private final ShadowSensorManager shadow;

	/**
	 * Gives the SensorManager the sensors that the providers ask for; call before they are made.
	 */
	public SensorReplay(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
		shadow = shadowOf(sensorManager);
		for (int type : TYPES) {
			if (sensorManager.getDefaultSensor(type) == null) {
				shadow.addSensor(ShadowSensor.newInstance(type));
			}
		}
	}

	/**
	 * One reading to the listeners registered for that sensor.
	 */
	public void send(int type, long timestamp, float... values) {
		Sensor sensor = sensorManager.getDefaultSensor(type);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(values).setTimestamp(timestamp).build(), sensor);
	}

	/**
	 * Replays a file of readings, one a line: the sensor type number, the timestamp in ns, then the
	 * values, apart by spaces or commas; blank lines and lines from '#' on are skipped.
	 * Returns the count of readings sent.
	 */
	public int replay(File file) throws IOException {
		int count = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] parts = line.split("[,\\s]+");
				float[] values = new float[parts.length - 2];
				for (int i = 0; i < values.length; i++) {
					values[i] = Float.parseFloat(parts[i + 2]);
				}
				send(Integer.parseInt(parts[0]), Long.parseLong(parts[1]), values);
				count++;
			}
		}
		return count;
	}
}
