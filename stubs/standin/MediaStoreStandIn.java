// Stand-in for the phone's media store, which Robolectric lacks: a ContentProvider for the
// authority "media" over a folder of video files. It answers the video query with a row a video
// and a thumbnail request with a PNG of the video's first frame, both read from the real file.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Video.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class MediaStoreStandIn extends ContentProvider {
	private File folder;

	/**
	 * Puts the media store in place for this test, over the video files of folder.
	 */
	public static MediaStoreStandIn install(File folder) {
		MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		store.folder = folder;
		return store;
	}

	/**
	 * The folder's videos by name; a video's _id is its place in this list, from 1.
	 */
	private List<File> videos() {
		File[] files = folder.listFiles();
		List<File> videos = new ArrayList<File>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && VideoDecoderStandIn.durationMs(file) >= 0) {
					videos.add(file);
				}
			}
		}
		return videos;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Media._ID, Media.TITLE, Media.DATA, Media.DURATION });
		List<File> videos = videos();
		for (int i = 0; i < videos.size(); i++) {
			File file = videos.get(i);
			String title = file.getName().replaceFirst("\\.[^.]*$", "");
			cursor.addRow(new Object[] { i + 1, title, file.getPath(), VideoDecoderStandIn.durationMs(file) });
		}
		return cursor;
	}

	/**
	 * What MediaStore's thumbnails ask for, content://media/external/video/media/ID as image/*:
	 * the first frame as a PNG.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		List<File> videos = videos();
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > videos.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			File png = File.createTempFile("thumbnail", ".png");
			png.deleteOnExit();
			ImageIO.write(VideoDecoderStandIn.firstFrame(videos.get((int) id - 1)), "png", png);
			return new AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY),
					0, AssetFileDescriptor.UNKNOWN_LENGTH);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
