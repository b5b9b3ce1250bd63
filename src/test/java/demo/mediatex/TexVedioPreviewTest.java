/*
 * Lists the test videos through queryVedioInfo and checks the lookups by title: titles without
 * extension, paths, and thumbnail sizes and PNG bytes. An unknown title, or a video with no
 * thumbnail, gives 0 or null.
 */
package demo.mediatex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaStoreStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TexVedioPreviewTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Creates the videos and installs the media store over target/videos before any query.
		TestVideos.install();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsTheVideosWithTheirThumbnails() {
		TexVedioPreview.queryVedioInfo(context);
		// a second query replaces the first
		TexVedioPreview.queryVedioInfo(context);
		// Two files, so the repeated query added nothing. The titles and paths come in the media
		// store's file-name order, long before short.
		assertEquals(2, TexVedioPreview.getVedioCount());
		assertArrayEquals(new String[] { "long", "short" }, TexVedioPreview.getVedioTitles());
		assertArrayEquals(new String[] { TestVideos.LONG.getPath(), TestVideos.SHORT.getPath() },
				TexVedioPreview.getVedioPaths());
		assertEquals(TestVideos.SHORT.getPath(), TexVedioPreview.getVedioPathByTitle("short"));

		// Thumbnail sizes are the first frame's: 64x48 for short and 48x32 for long, as they were
		// encoded.
		assertEquals(64, TexVedioPreview.getTexWidthBytTitle("short"));
		assertEquals(48, TexVedioPreview.getTexHeightByTitle("short"));
		assertEquals(48, TexVedioPreview.getTexWidthBytTitle("long"));
		// The bytes must decode as an image of the video's own 48x32.
		byte[] png = TexVedioPreview.getTexByteByTitle("long");
		Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(48, decoded.getWidth());
		assertEquals(32, decoded.getHeight());
	}

	@Test
	public void unknownTitleOrThumbnailGivesNothing() {
		TexVedioPreview.queryVedioInfo(context);
		// An unknown title gives null for bytes and path, and 0 for both sizes.
		assertNull(TexVedioPreview.getTexByteByTitle("none"));
		assertEquals(0, TexVedioPreview.getTexWidthBytTitle("none"));
		assertEquals(0, TexVedioPreview.getTexHeightByTitle("none"));
		assertNull(TexVedioPreview.getVedioPathByTitle("none"));

		// a video the phone can make no thumbnail of is listed, with none
		MediaStoreStandIn.install(TestVideos.NO_THUMBNAIL.getParentFile());
		// Over the no-thumbnail folder, lost still has a duration and so is listed. Its zeroed
		// frames give no first frame, so its sizes are 0 and its bytes null, and binding it must
		// not throw.
		TexVedioPreview.queryVedioInfo(context);
		assertArrayEquals(new String[] { "lost" }, TexVedioPreview.getVedioTitles());
		assertNull(TexVedioPreview.getTexByteByTitle("lost"));
		assertEquals(0, TexVedioPreview.getTexWidthBytTitle("lost"));
		assertEquals(0, TexVedioPreview.getTexHeightByTitle("lost"));
		TexVedioPreview.bindPVImageToTexture("lost", 3);
	}

	@Test
	public void bindsTheTitlesPreview() {
		TexVedioPreview.queryVedioInfo(context);
		TexVedioPreview.bindPVImageToTexture("short", 3);
		// assertSame requires the very bitmap held for the title in pv, not a copy of it.
		assertSame(TexVedioPreview.pv.get("short").pvBitmap, TexVedioPreview.testmap);
	}
}
