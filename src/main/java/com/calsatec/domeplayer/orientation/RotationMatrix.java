package com.calsatec.domeplayer.orientation;

/**
 * A 4x4 rotation matrix in the row-major layout that SensorManager's rotation-matrix methods fill.
 */
public class RotationMatrix {
	public float[] matrix = {
			1, 0, 0, 0,
			0, 1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1 };
}
