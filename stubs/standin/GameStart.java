// The game's part, and the project's start: it calls the library in the order the Unity game does,
// under Robolectric, and prints what the game would show. The engine itself is not rebuilt.
//   mvn -q test -Dtest=GameStart -Dvideos=DIR -Dsensors=FILE
package standin;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import demo.mediatex.TexMedia;
import demo.mediatex.TexVedioPreview;
import io.qvr.motion.AdvancedSensor;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void run() throws Exception {
		File videos = new File(System.getProperty("videos", "target/videos"));
		File sensors = new File(System.getProperty("sensors", "stubs/sensors.txt"));
		MediaStoreStandIn.install(videos);
		VideoDecoderStandIn.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SensorReplay replay = new SensorReplay((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));

		// the menu: the phone's videos with their thumbnails
		TexVedioPreview.queryVedioInfo(activity);
		System.out.println(TexVedioPreview.getVedioCount() + " videos in " + videos);
		for (String title : TexVedioPreview.getVedioTitles()) {
			System.out.println("  " + title + ": " + TexVedioPreview.getVedioPathByTitle(title) + ", thumbnail "
					+ TexVedioPreview.getTexWidthBytTitle(title) + "x" + TexVedioPreview.getTexHeightByTitle(title)
					+ ", " + TexVedioPreview.getTexByteByTitle(title).length + " PNG bytes");
		}
		if (TexVedioPreview.getVedioCount() > 0) {
			String title = TexVedioPreview.getVedioTitles()[0];
			TexVedioPreview.bindPVImageToTexture(title, 1);
			System.out.println("preview of " + title + " bound to texture 1");

			// the chosen video, played into the game's texture 2
			TexMedia.initContext(activity);
			String path = TexVedioPreview.getVedioPathByTitle(title);
			TexMedia.initMedia(path);
			TexMedia.initVedioQuat(2);
			System.out.println("playing " + path + ": " + TexMedia.getDuration()
					+ " ms, texture " + TexMedia.getVedioWidth() + "x" + TexMedia.getVedioHeight());
			TexMedia.play();
			Thread.sleep(4500);
			// one second of playing, a frame each 40 ms
			for (int i = 0; i < 25; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
				TexMedia.updateTex();
			}
			System.out.println("at " + TexMedia.getCurTimeSec() + " ms");
			TexMedia.seekTo(0.5f);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("seek to half: at " + TexMedia.getCurTimeSec() + " ms");
			TexMedia.setVolume(0.5f);
			System.out.println("volume at half: " + TexMedia.getCurVolume());
			TexMedia.puase();
			TexMedia.stop();
		}

		// head tracking, from the recorded readings
		AdvancedSensor head = new AdvancedSensor();
		head.getEular(activity);
		System.out.println(replay.replay(sensors) + " sensor readings from " + sensors);
		Thread.sleep(1200);
		System.out.println("head angles about x, y, z (rad): " + Arrays.toString(head.getEular(activity)));
		System.out.println("head rotation (x, y, z, w): " + Arrays.toString(head.getRotation()));
	}
}
