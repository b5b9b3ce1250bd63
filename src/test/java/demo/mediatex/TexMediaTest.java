/*
 * Drives TexMedia's static calls in the order setUp makes them: context, then the long test video,
 * then game texture 7. Each test then checks what playback, seeking, volume, texture and debug
 * calls report. The player and texture ids are static fields, so every test starts from setUp's
 * fresh initMedia and initVedioQuat.
 */
package demo.mediatex;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TexMediaTest {

	/** What the game does first: the activity, a video, and the texture it renders into. */
	@Before
	public void setUp() throws Exception {
		// Makes the test videos on first use and installs the media store and decoder, so the file
		// given to initMedia exists.
		TestVideos.install();
		TexMedia.initContext(Robolectric.buildActivity(Activity.class).setup().get());
		TexMedia.initMedia(TestVideos.LONG.getPath());
		TexMedia.initVedioQuat(7);
	}

	@Test
	public void opensAVideoAndRefusesWhatIsNone() {
		// LONG is 25 frames at 10 a second, so 2500 ms. The width and height asserted are 512, not
		// the video's own 48x32.
		assertEquals(2500, TexMedia.getDuration());
		assertEquals(512, TexMedia.getVedioWidth());
		assertEquals(512, TexMedia.getVedioHeight());
		try {
			// A text file named .mp4 must make initMedia throw with this message, and getDuration
			// then gives 0.
			TexMedia.initMedia(TestVideos.NOT_A_VIDEO.getPath());
			fail();
		} catch (RuntimeException e) {
			assertEquals("vedio create error", e.getMessage());
		}
		assertEquals(0, TexMedia.getDuration());
	}

	@Test
	public void rendersIntoTheGamesTexture() {
		// Kept before a second initVedioQuat on the same game texture, to show that each call
		// makes a new texture id.
		int firstExtTexture = TexMedia.planTexId;
		TexMedia.initVedioQuat(7);
		assertNotEquals(firstExtTexture, TexMedia.planTexId);
		assertNotNull(TexMedia.quat);
		TexMedia.updateTex();
		// Deleting the texture leaves the player marked as not prepared.
		TexMedia.deleteTexture(7);
		assertFalse(TexMedia.isPlayerPrepared);
	}

	@Test
	public void playsAfterFourSecondsPausesSeeksAndStops() throws Exception {
		long start = System.currentTimeMillis();
		TexMedia.play();
		assertFalse(TexMedia.player.isPlaying());
		// Polls for up to 80 × 100 ms = 8 s. Playing must not begin before 4000 ms have passed
		// since play was called.
		for (int i = 0; i < 80 && !TexMedia.player.isPlaying(); i++) {
			Thread.sleep(100);
		}
		assertTrue(TexMedia.player.isPlaying());
		assertTrue(System.currentTimeMillis() - start >= 4000);
		TexMedia.puase();
		assertFalse(TexMedia.player.isPlaying());

		// seekTo takes a share of the duration: 0.5 × 2500 = 1250 ms, and 1.5 gives 2500, so
		// shares above 1 land at the end. idle runs the main looper so the seek completes before
		// the position is read.
		TexMedia.seekTo(0.5f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1250, TexMedia.getCurTimeSec());
		TexMedia.seekTo(1.5f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2500, TexMedia.getCurTimeSec());
		TexMedia.stop();
	}

	/** The delayed start finds its player stopped, or gone with a video that failed to open. */
	@Test
	public void aPlayThatOutlivesItsPlayerStartsNothing() throws Exception {
		// as on a device, start or seekTo puts a stopped player in its error state
		shadowOf(TexMedia.player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		// Play, stop and seek follow each other at once. The 4.5 s sleep outlasts the delayed
		// start, and the player must still be STOPPED, not in the error state that EMULATE gives a
		// start on a stopped player.
		TexMedia.play();
		TexMedia.stop();
		TexMedia.seekTo(0.5f);
		Thread.sleep(4500);
		assertEquals(State.STOPPED, shadowOf(TexMedia.player).getState());

		AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Catches whatever the delayed start's thread throws. The previous handler is restored in
		// finally so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
		try {
			TexMedia.initMedia(TestVideos.LONG.getPath());
			TexMedia.play();
			try {
				// The failed open is expected to throw, and its exception is ignored. The pending
				// start from the earlier play must then throw nothing.
				TexMedia.initMedia(TestVideos.NOT_A_VIDEO.getPath());
			} catch (RuntimeException e) {
			}
			Thread.sleep(4500);
			assertNull(thrown.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void volumeIsAShareOfTheMaximum() {
		// The maximum is 15: 0.5 × 15 = 7.5 gives 7, 2 gives 15 and -1 gives 0, so shares are held
		// to 0..1 and rounded down.
		TexMedia.setVolume(0.5f);
		assertEquals(7, TexMedia.getCurVolume());
		TexMedia.setVolume(2f);
		assertEquals(15, TexMedia.getCurVolume());
		TexMedia.setVolume(-1f);
		assertEquals(0, TexMedia.getCurVolume());
	}

	@Test
	public void debugQuadDrawsTheFramebuffer() {
		// no debug image on this device: the error is printed and the texture kept
		TexMedia.tex2DDebug(9);
		// The texture number is kept even though the debug image fails to load. Binding, building
		// and drawing the quad must then run without throwing and leave quat2d set.
		assertEquals(9, TexMedia.tex2Dtest);
		TexMedia.bindTex2D();
		TexMedia.init2DQuat();
		TexMedia.drwTestQuat();
		assertNotNull(TexMedia.quat2d);
	}
}
