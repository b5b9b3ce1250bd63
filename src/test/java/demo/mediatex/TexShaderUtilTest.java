/*
 * Checks TexShaderUtil's helpers: a float array becomes a direct, native-order buffer that starts
 * at its first value, and asset or file loads that find nothing return null instead of throwing.
 */
package demo.mediatex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TexShaderUtilTest {

	@Test
	public void floatBufferIsDirectNativeAndRewound() {
		FloatBuffer buffer = TexShaderUtil.getFloatBuffer(new float[] { 1, 2, 3 });
		assertTrue(buffer.isDirect());
		assertEquals(ByteOrder.nativeOrder(), buffer.order());
		// Position 0 means the buffer can be read from its start with no flip or rewind, and the
		// three floats come back in order.
		assertEquals(0, buffer.position());
		float[] read = new float[3];
		buffer.get(read);
		assertArrayEquals(new float[] { 1, 2, 3 }, read, 0);
	}

	@Test
	public void missingFilesGiveNull() {
		assertNull(TexShaderUtil.loadFromAssets("none.glsl", RuntimeEnvironment.getApplication().getResources()));
		assertNull(TexShaderUtil.loadBitmapFromAsset("none.png", RuntimeEnvironment.getApplication().getResources()));
		assertNull(TexShaderUtil.loadBitmapFromFile("/none.png"));
	}
}
