/*
 * Holds one video's title, file path, thumbnail and duration from the media query; nativeTexId
 * starts at -1 and the constructor leaves it so.
 */
package demo.mediatex;

import android.graphics.Bitmap;

class VedioPreviewInfo {
	public String title;//文件名
	public String path;//文件路径
	public Bitmap pvBitmap;//简要图片
	public long duration;//视频长度
	public int nativeTexId=-1;//对应的gl纹理编号
	public VedioPreviewInfo(String pTitle,String pPath,Bitmap pPvBitmap,long pDuration) {
		this.path=pPath;
		this.title=pTitle;
		this.pvBitmap=pPvBitmap;
		this.duration=pDuration;
	}
}
