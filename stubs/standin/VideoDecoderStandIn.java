// Stand-in for the phone's video decoder, which Robolectric's MediaPlayer lacks: it reads the real
// video file with jcodec and tells the MediaPlayer its duration; a file that is no video gets no
// answer, so the MediaPlayer refuses it. Also gives the first frame, for the thumbnails.
package standin;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.AWTUtil;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class VideoDecoderStandIn {

	/**
	 * Answers Robolectric's MediaPlayer from the files; Robolectric resets this after each test.
	 */
	public static void install() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			String path = ReflectionHelpers.getField(dataSource, "dataSource");
			long duration = durationMs(new File(path));
			return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
		});
	}

	/**
	 * The duration of the file's video track in ms, or -1 when the file is no video.
	 */
	public static long durationMs(File file) {
		try (SeekableByteChannel channel = NIOUtils.readableChannel(file)) {
			DemuxerTrack track = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
			return track == null ? -1 : Math.round(track.getMeta().getTotalDuration() * 1000);
		} catch (Exception e) {
			return -1;
		}
	}

	public static BufferedImage firstFrame(File file) throws IOException {
		try {
			return AWTUtil.toBufferedImage(FrameGrab.getFrameFromFile(file, 0));
		} catch (Exception e) {
			throw new IOException("no frame in " + file, e);
		}
	}
}
