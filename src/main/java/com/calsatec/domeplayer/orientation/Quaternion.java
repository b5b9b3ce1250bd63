package com.calsatec.domeplayer.orientation;

/**
 * A quaternion (x, y, z, w), the identity when created.
 */
public class Quaternion implements Cloneable {
	private float x, y, z, w = 1;

	public float getX() { return x; }
	public float getY() { return y; }
	public float getZ() { return z; }
	public float getW() { return w; }
	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setZ(float z) { this.z = z; }
	public void setW(float w) { this.w = w; }
	public float w() { return w; }
	public void w(float w) { this.w = w; }

	public void setXYZW(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	@Override
	public Quaternion clone() {
		Quaternion copy = new Quaternion();
		copy.setXYZW(x, y, z, w);
		return copy;
	}

	/**
	 * {x, y, z, w}, the order that SensorManager.getRotationMatrixFromVector reads.
	 */
	public float[] ToArray() {
		return new float[] { x, y, z, w };
	}

	/**
	 * Writes this × input into output. Everything is read before output is written, so output may
	 * be input or this.
	 */
	public void multiplyByQuat(Quaternion input, Quaternion output) {
		float nx = w * input.x + x * input.w + y * input.z - z * input.y;
		float ny = w * input.y - x * input.z + y * input.w + z * input.x;
		float nz = w * input.z + x * input.y - y * input.x + z * input.w;
		float nw = w * input.w - x * input.x - y * input.y - z * input.z;
		output.setXYZW(nx, ny, nz, nw);
	}

	/**
	 * Sets the quaternion of a 4x4 row-major rotation matrix, as SensorManager.getRotationMatrix
	 * fills it; the inverse of getRotationMatrixFromVector.
	 */
	public void setRowMajor(float[] m) {
		float m00 = m[0], m01 = m[1], m02 = m[2];
		float m10 = m[4], m11 = m[5], m12 = m[6];
		float m20 = m[8], m21 = m[9], m22 = m[10];
		float trace = m00 + m11 + m22;
		if (trace > 0) {
			float s = 0.5f / (float) Math.sqrt(trace + 1.0f);
			setXYZW((m21 - m12) * s, (m02 - m20) * s, (m10 - m01) * s, 0.25f / s);
		} else if (m00 > m11 && m00 > m22) {
			float s = 2.0f * (float) Math.sqrt(1.0f + m00 - m11 - m22);
			setXYZW(0.25f * s, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
		} else if (m11 > m22) {
			float s = 2.0f * (float) Math.sqrt(1.0f + m11 - m00 - m22);
			setXYZW((m01 + m10) / s, 0.25f * s, (m12 + m21) / s, (m02 - m20) / s);
		} else {
			float s = 2.0f * (float) Math.sqrt(1.0f + m22 - m00 - m11);
			setXYZW((m02 + m20) / s, (m12 + m21) / s, 0.25f * s, (m10 - m01) / s);
		}
	}

	/**
	 * The rotations about x, y and z in radians, applied in the order z, y, x.
	 */
	public double[] toEulerAngles() {
		double aboutX = Math.atan2(2.0 * (w * x + y * z), 1.0 - 2.0 * (x * x + y * y));
		double sinY = 2.0 * (w * y - z * x);
		double aboutY = Math.asin(Math.max(-1.0, Math.min(1.0, sinY)));
		double aboutZ = Math.atan2(2.0 * (w * z + x * y), 1.0 - 2.0 * (y * y + z * z));
		return new double[] { aboutX, aboutY, aboutZ };
	}
}
