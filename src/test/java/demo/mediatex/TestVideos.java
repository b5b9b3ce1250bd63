package demo.mediatex;

import org.jcodec.api.awt.AWTSequenceEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import standin.MediaStoreStandIn;
import standin.VideoDecoderStandIn;

/**
 * Videos that the tests make in target/videos: short (64x48, 1 s) and long (48x32, 2.5 s); and
 * target/not-a-video.mp4, a text file; and target/no-thumbnail/lost.mp4, short with its frames
 * zeroed: a duration and no picture.
 */
class TestVideos {
	static final File FOLDER = new File("target/videos");
	static final File SHORT = new File(FOLDER, "short.mp4");
	static final File LONG = new File(FOLDER, "long.mp4");
	static final File NOT_A_VIDEO = new File("target/not-a-video.mp4");
	static final File NO_THUMBNAIL = new File("target/no-thumbnail/lost.mp4");

	/** Makes the files once, then puts the media store and the decoder in place for this test. */
	static synchronized void install() throws IOException {
		if (!NO_THUMBNAIL.exists()) {
			FOLDER.mkdirs();
			encode(SHORT, 64, 48, 10);
			encode(LONG, 48, 32, 25);
			Files.write(NOT_A_VIDEO.toPath(), "no video".getBytes());
			byte[] video = Files.readAllBytes(SHORT.toPath());
			String boxes = new String(video, "ISO-8859-1");
			// the frame data: after mdat's 16-byte header, up to the moov box
			Arrays.fill(video, boxes.indexOf("mdat") + 12, boxes.indexOf("moov") - 4, (byte) 0);
			NO_THUMBNAIL.getParentFile().mkdirs();
			Files.write(NO_THUMBNAIL.toPath(), video);
		}
		MediaStoreStandIn.install(FOLDER);
		VideoDecoderStandIn.install();
	}

	/** frames at 10 a second, each a shade of red */
	private static void encode(File file, int width, int height, int frames) throws IOException {
		AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(file, 10);
		for (int i = 0; i < frames; i++) {
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(255 - 5 * i, 0, 0));
			g.fillRect(0, 0, width, height);
			g.dispose();
			encoder.encodeImage(image);
		}
		encoder.finish();
	}
}
