/*
 * Keeps a static cache of the device's external videos, built by queryVedioInfo from the
 * MediaStore video table. The cache holds a title list and a path list in cursor order, plus a map
 * from title to the path, micro thumbnail and duration. The getters read that cache, and pv stays
 * null until the first query, so lookups by title need that query first. bindPVImageToTexture
 * uploads a title's thumbnail into a given GL texture id. getTexByteByTitle and its width and
 * height getters hand out the same bitmap as PNG bytes and sizes. All state is static, and no
 * method here locks it.
 */
package demo.mediatex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TexVedioPreview {//处理未完毕，按此处理必须在主menu的activitiy时调用--考虑在oncreate的时候 上下文引用和内存泄漏问题
	static protected HashMap<String, VedioPreviewInfo> pv=null;
	static protected ArrayList<String> vedioTitles=null;
	static protected ArrayList<String> vedioPaths=null;
	/**
	 * Holds the bitmap that the next bindTexture uploads. bindPVImageToTexture sets it, so
	 * bindTexture called alone reuses the last one, and it is null before any bind.
	 */
	static protected Bitmap testmap=null;
	public static void queryVedioInfo(Context context) {//查询当前视频信息
		if(pv==null) {
			pv=new HashMap<String,VedioPreviewInfo>();
			vedioTitles=new ArrayList<String>();
			vedioPaths=new ArrayList<String>();
		}else {//清空当前数据 重新查询
			Iterator it=vedioTitles.iterator();//释放旧的缩略图
			while(it.hasNext()) {
				VedioPreviewInfo pvInfo=pv.get(it.next());
				if(pvInfo!=null && pvInfo.pvBitmap!=null) {
					pvInfo.pvBitmap.recycle();
				}
			}
			pv.clear();
			vedioTitles.clear();
			vedioPaths.clear();
		}
		// Fetches all columns of every external video. A null cursor leaves the freshly emptied
		// cache empty.
		Cursor cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		Options options = new Options();	
		options.inDither = false; // 不进行图片抖动处理
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 设置图片解码格式
		if(cursor!=null) {
			while(cursor.moveToNext()) {
				String title=cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
				Log.e("title :",title);
				// Titles and paths are added in step, so index i of both lists is the same row. A
				// repeated title keeps both list entries, while the map keeps only the later row.
				vedioTitles.add(title);
				
				String path=cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));//获取视频路径
				Log.e("path",path);
				vedioPaths.add(path);
				
				int id = cursor.getInt(cursor.getColumnIndex(Video.Media._ID));
				// The micro thumbnail can be null, which the getters below treat as no thumbnail.
				Bitmap bitmap = Video.Thumbnails.getThumbnail(context.getContentResolver(), id, Images.Thumbnails.MICRO_KIND,options);
				long duration=cursor.getLong(cursor.getColumnIndexOrThrow(Media.DURATION));//获取视频时长
				
				VedioPreviewInfo pvi=new VedioPreviewInfo(title,path,bitmap,duration);
				pv.put(title,pvi);
			}
			cursor.close();
		}
	}
	
	public static int getVedioCount() {
		return pv==null?0:pv.size();
	}
	
	public static String[] getVedioTitles() {
		String[] titles;
		if(vedioTitles==null) {
			titles=new String[0];
		}else {
			int vSize=vedioTitles.size();
			titles=vedioTitles.toArray(new String[vSize]);
		}
		return titles;
	}
	
	/**
	 * The title must come from the last query, since pv.get must find an entry. A title without a
	 * thumbnail uploads nothing and leaves testmap as it was.
	 */
	public static void bindPVImageToTexture(String vedioTitle,int nativeTexId) {//与texture活动建立联系，上传该标题的缩略图
		VedioPreviewInfo pvInfo=pv.get(vedioTitle);
		if(pvInfo.pvBitmap==null) return;//无缩略图时不上传
		testmap=pvInfo.pvBitmap;
		Log.e("bind", "bind nativeTexture"+testmap.getWidth()+" "+testmap.getHeight());
		bindTexture(nativeTexId);
	}
	
	/**
	 * Binds nativeTexId to GL_TEXTURE_2D on the current context and uploads testmap as level 0,
	 * replacing that texture's image and size.
	 */
	public static void bindTexture(int nativeTexId) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,nativeTexId);// bind the texture
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, testmap, 0);//bitmap2gl
	}
	
	/**
	 * Returns null for an unknown title or one without a thumbnail. pv is only created by
	 * queryVedioInfo, which must run first. PNG is lossless, so the quality of 100 has no effect on
	 * the pixels.
	 */
	public static byte[] getTexByteByTitle(String title) {
		VedioPreviewInfo pvInfo=pv.get(title);
		if(pvInfo==null || pvInfo.pvBitmap==null)
			return null;
		else {
			Bitmap map=pvInfo.pvBitmap;
			ByteArrayOutputStream output = new ByteArrayOutputStream();//字节流获取
			map.compress(Bitmap.CompressFormat.PNG, 100, output);//此参数表直接影响质量
			byte[] mapByte = output.toByteArray();
			Log.e("byteLength: ", mapByte.length+"");
			return mapByte;
		}
	}
	
	/**
	 * Returns 0 for an unknown title or one without a thumbnail.
	 */
	public static int getTexWidthBytTitle(String title) {
		VedioPreviewInfo pvInfo=pv.get(title);
		if(pvInfo==null || pvInfo.pvBitmap==null)
			return 0;
		else {
			Bitmap map=pvInfo.pvBitmap;
			return map.getWidth();
		}
	}
	
	/**
	 * Same lookup as the width getter, returning 0 for an unknown title or one without a
	 * thumbnail.
	 */
	public static int getTexHeightByTitle(String title) {
		VedioPreviewInfo pvInfo=pv.get(title);
		if(pvInfo==null || pvInfo.pvBitmap==null)
			return 0;
		else {
			Bitmap map=pvInfo.pvBitmap;
			return map.getHeight();
		}
	}
	
	public static String[] getVedioPaths() {
		// Empty before the first query; after it, the paths come in the same order as
		// getVedioTitles.
		return vedioPaths==null?new String[0]:vedioPaths.toArray(new String[vedioPaths.size()]);
	}
	
	/**
	 * Returns null for an unknown title and, like the other lookups by title, needs a prior query.
	 */
	public static String getVedioPathByTitle(String title) {
		VedioPreviewInfo pvInfo=pv.get(title);
		return pvInfo==null?null:pvInfo.path;
		
	}
}
