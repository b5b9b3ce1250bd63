/*
 * Checks Quaternion against its own product and against Android's rotation-matrix conversion.
 * fromEuler builds known rotations by chaining multiplyByQuat, and the tests recover them through
 * setRowMajor and toEulerAngles. Where a quaternion comes back from a matrix, its sign is matched
 * first, because q and -q give the same matrix.
 */
package com.calsatec.domeplayer.orientation;

import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QuaternionTest {
	private static Quaternion quaternion(float x, float y, float z, float w) {
		Quaternion q = new Quaternion();
		q.setXYZW(x, y, z, w);
		return q;
	}

	/** The quaternion of rotations about x, then y, then z, by the given radians. */
	private static Quaternion fromEuler(double aboutX, double aboutY, double aboutZ) {
		Quaternion qx = quaternion((float) Math.sin(aboutX / 2), 0, 0, (float) Math.cos(aboutX / 2));
		Quaternion qy = quaternion(0, (float) Math.sin(aboutY / 2), 0, (float) Math.cos(aboutY / 2));
		Quaternion qz = quaternion(0, 0, (float) Math.sin(aboutZ / 2), (float) Math.cos(aboutZ / 2));
		// qy × qx is written back into qx, then qz × (qy·qx), so x is applied first and z last.
		// Reusing qx as output relies on multiplyByQuat reading every component before it writes.
		qy.multiplyByQuat(qx, qx);
		qz.multiplyByQuat(qx, qx);
		return qx;
	}

	@Test
	public void multiplyIntoItsOwnInput() {
		float s = (float) Math.sqrt(0.5);
		Quaternion aboutZ = quaternion(0, 0, s, s);
		Quaternion aboutX = quaternion(s, 0, 0, s);
		aboutZ.multiplyByQuat(aboutX, aboutX);
		// Worked with this = (0, 0, s, s) and input = (s, 0, 0, s): nx = w·ix = 0.5, ny = z·ix =
		// 0.5, nz = z·iw = 0.5 and nw = w·iw = 0.5.
		assertArrayEquals(new float[] { 0.5f, 0.5f, 0.5f, 0.5f }, aboutX.ToArray(), 1e-6f);
	}

	@Test
	public void setRowMajorUndoesGetRotationMatrixFromVector() {
		// one rotation for each branch: w, x, y and z the largest
		Quaternion[] rotations = { fromEuler(0.3, -0.2, 0.5), fromEuler(3.0, 0.1, 0.2),
				fromEuler(0.1, 3.0, 0.2), fromEuler(0.2, 0.1, 3.0) };
		for (Quaternion expected : rotations) {
			float[] matrix = new float[16];
			// ToArray gives x, y, z, w with the scalar last, the order getRotationMatrixFromVector
			// reads. A 16-element output gets the 4x4 row-major layout that setRowMajor indexes.
			SensorManager.getRotationMatrixFromVector(matrix, expected.ToArray());
			Quaternion q = new Quaternion();
			q.setRowMajor(matrix);
			float[] e = expected.ToArray(), r = q.ToArray();
			// q and -q are the same rotation
			float sign = Math.signum(e[0] * r[0] + e[1] * r[1] + e[2] * r[2] + e[3] * r[3]);
			for (int i = 0; i < 4; i++) {
				assertEquals(e[i], sign * r[i], 1e-5f);
			}
		}
	}

	@Test
	public void eulerAnglesAreAboutXYZ() {
		// The angles come back because fromEuler applies x, y, z in the order toEulerAngles
		// undoes. At a pitch of π/2, sinY can round past 1, and the clamp keeps asin from giving
		// NaN.
		assertArrayEquals(new double[] { 0.3, -0.2, 0.5 }, fromEuler(0.3, -0.2, 0.5).toEulerAngles(), 1e-5);
		// pitch at a quarter turn stays finite
		assertEquals(Math.PI / 2, fromEuler(0, Math.PI / 2, 0).toEulerAngles()[1], 1e-3);
	}
}
