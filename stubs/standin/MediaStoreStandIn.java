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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class MediaStoreStandIn extends ContentProvider {
	private File folder;
	/** The videos of the last query, in _id order, for the thumbnail requests that follow it. */
	private List<File> listed = new ArrayList<File>();

	/**
	 * Puts the media store in place for this test, over the video files of folder.
	 */
	public static MediaStoreStandIn install(File folder) {
		MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		store.folder = folder;
		return store;
	}

	/**
	 * The folder's videos by name, each with its duration in ms; a video's _id is its place in
	 * this order, from 1.
	 */
	private TreeMap<File, Long> videos() {
		File[] files = folder.listFiles();
		TreeMap<File, Long> videos = new TreeMap<File, Long>();
		if (files != null) {
			for (File file : files) {
				long duration = file.isFile() ? VideoDecoderStandIn.durationMs(file) : -1;
				if (duration >= 0) {
					videos.put(file, duration);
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
		TreeMap<File, Long> videos = videos();
		listed = new ArrayList<File>(videos.keySet());
		int id = 1;
		for (Map.Entry<File, Long> video : videos.entrySet()) {
			File file = video.getKey();
			String title = file.getName().replaceFirst("\\.[^.]*$", "");
			cursor.addRow(new Object[] { id++, title, file.getPath(), video.getValue() });
		}
		return cursor;
	}

	/**
	 * What MediaStore's thumbnails ask for, content://media/external/video/media/ID as image/*:
	 * the first frame as a PNG.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		long id = ContentUris.parseId(uri);
		if (id < 1 || id > listed.size()) {
			throw new FileNotFoundException(uri.toString());
		}
		try {
			File png = File.createTempFile("thumbnail", ".png");
			png.deleteOnExit();
			ImageIO.write(VideoDecoderStandIn.firstFrame(listed.get((int) id - 1)), "png", png);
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
