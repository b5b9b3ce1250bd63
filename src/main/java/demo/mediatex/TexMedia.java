/*
 * Plays a video through one static MediaPlayer into a SurfaceTexture bound to an external OES
 * texture. Each new frame is copied into a caller-supplied 2D texture by drawing a full-screen
 * TexQuat into a framebuffer that uses that texture as its color target. All state is static and
 * shared. The expected order is initContext, then initMedia, then initVedioQuat on the GL thread,
 * then updateTex once per frame. After that, init2DQuat and drwTestQuat can show the 2D texture on
 * the default framebuffer.
 */
package demo.mediatex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

public class TexMedia {

	protected static MediaPlayer player = null;			//媒体对象
	protected static SurfaceTexture mSurTex = null;		//纹理指针
	protected static Surface vedioSurface = null;		//视频纹理
	protected static Context context = null;
	protected static AudioManager audio = null;
	protected static boolean isPlayerPrepared = false;
	/**
	 * Sets the size of both framebuffer attachments and of the viewport in updateTex; initMedia
	 * overwrites it.
	 */
	protected static int width = 1024;
	protected static int height = 1024;

	/**
	 * -1 means no external texture exists yet; initVedioQuat checks this before deleting an old
	 * one.
	 */
	protected static int planTexId = -1;	//外部纹理id
	protected static TexQuat quat = null;   //QUAD

	protected static TexQuat quat2d = null;

	private static int frameBufferId;
	private static int frameDepthTextureId;
	private static int frameTextureId;

	protected static int tex2Dtest = 0;
	/**
	 * Decodes a bitmap from a fixed file path, uploads it as level 0 of the given 2D texture and
	 * keeps the id for bindTex2D. Any failure is only printed.
	 */
	static public void tex2DDebug(int tex2d)
	{
		String testpngPath = "/mnt/sdcard/png.png";
		try{
			Bitmap testmap = BitmapFactory.decodeFile(testpngPath);

			GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, tex2d);

			tex2Dtest = tex2d;

			GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, testmap, 0);
			testmap.recycle();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void bindTex2D() {
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, tex2Dtest);
	}

	/**
	 * Must run after initFrameBufferObj, because it samples frameTextureId, the framebuffer's
	 * color texture.
	 */
	static public void init2DQuat()
	{
		String vertexSource = "#version 300 es\n"+
				"precision mediump float;"+
				"in vec3 aPosition;"+
				"in vec2 aUV;"+
				"out vec2 vUv;"+
				"out vec4 vcolor;"+
				"void main(){"+
				"gl_Position =  vec4(aPosition, 1.0);"+
				"vUv = aUV;"+
				"}";
		// Samples with v flipped to 1 − v, so uv (0,0) reads the texture at v = 1.
		String fragSource = "#version 300 es\n"+
				"precision mediump float;"+
				"uniform sampler2D tex;"+
				"in vec2 vUv;"+
				"in vec4 vcolor;"+
				"out vec4 frag;"+
				"void main(){"+
				"vec2 uv = vec2(vUv.x, 1.0 - vUv.y);"+
				"vec4 fColor = texture(tex, uv);" +
				"frag = fColor;"+
				"}";

		quat2d = new TexQuat(vertexSource,fragSource);
		quat2d.set2DTexture(frameTextureId);
	}

	/**
	 * Draws to the default framebuffer (id 0), so the color texture that updateTex fills appears
	 * on screen; init2DQuat must have run first.
	 */
	static public void drwTestQuat()
	{
		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
		GLES30.glViewport(0, 0, width, height);
		GLES30.glClearColor(0.2832f, 0.2832f, 1.0f, 0.0f);
		GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
		quat2d.drawSelf();

	}
	
	/**
	 * Needs player to exist, so initMedia must run first. The new Surface is handed to the player
	 * before the old pair is released, so the player is never left pointing at a released surface.
	 */
	protected static void setMediaSurface(int planTexId){
		SurfaceTexture oldSurTex = mSurTex;
		Surface oldSurface = vedioSurface;
	    mSurTex = new SurfaceTexture(planTexId);				    //创建视频纹理
		vedioSurface = new Surface(mSurTex);			            //创建表面
		player.setSurface(vedioSurface);								//设置媒体输出表面
		if(oldSurTex != null){	//释放旧的表面
			oldSurface.release();
			oldSurTex.release();
		}
	}
	
	public static void initVedioQuat(int nativeTexId){

        // Detaches the old id from quat before deleting it; -1 makes drawSelf skip the texture
        // bind.
        if( planTexId != -1 ){     //如果已经初始化过
            if(quat != null){
				quat.setExtTexture(-1);
			}
            GLES30.glDeleteTextures(1 , new int[]{ planTexId } , 0 );
            planTexId = -1;
        }
		
        planTexId = TexShaderUtil.genExtTextureID();
		setMediaSurface(planTexId);
		Log.e("initVedioQuat" ,  "genExtTex"  );
		//生成程序
        String vertexSource = "#version 300 es\n"+
                "precision mediump float;"+
                "in vec3 aPosition;"+
                "in vec2 aUV;"+
                "out vec2 vUv;"+
                "void main(){"+
                "gl_Position =  vec4(aPosition, 1.0);"+
                "vUv = aUV;"+
                "}";
        //必须设置扩展插件与 samplerExternalOES类型
        String fragSource = "#version 300 es\n"+
                "#extension GL_OES_EGL_image_external : require\n"+
				"precision mediump float;"+
                "uniform samplerExternalOES tex;"+
                "in vec2 vUv;"+
                "out vec4 frag;"+
                "void main(){"+
                "vec2 uv = vec2(vUv.x, 1.0 - vUv.y);"+
                "vec4 fColor = texture(tex, uv);" +
                "frag = fColor;"+
                "}";

        // The shader program is built once; later calls only swap the texture id on the existing
        // quad.
        if( quat  == null){
            quat = new TexQuat(vertexSource,fragSource);
        }

        quat.setExtTexture(planTexId);                //设置扩展纹理
		
		Log.e("initVedioQuat" ,  "quat set"  );

		// nativeTexId becomes the framebuffer's color attachment, sized to the current width and
		// height.
		initFrameBufferObj(width , height , nativeTexId);
		Log.e("initVedioQuat" ,  "initframeBuffer"  );
	}

	private static boolean isInitFrameBuffer = false;
	/**
	 * Deletes the framebuffer and its depth texture, if made.
	 */
	private static void deleteFrameBufferObj(){
        // Only the depth texture and the framebuffer are deleted here; the color texture belongs
        // to the caller and is freed through deleteTexture.
        if( isInitFrameBuffer ){
            GLES30.glDeleteTextures(1 , new int[]{frameDepthTextureId} , 0);
            GLES30.glDeleteFramebuffers(1 , new int[]{frameBufferId} , 0);
            isInitFrameBuffer = false;
        }
	}

	/**
	 * Builds a framebuffer with the caller's texture as a w×h RGB 565 color target and a new
	 * 16-bit depth texture, deleting any previous framebuffer first. The framebuffer is left bound
	 * on return, and an incomplete status is only logged.
	 */
	protected static void initFrameBufferObj(int w , int h,int nativeTexId ){              //初始化fbo

        deleteFrameBufferObj();

		int[] idarr = new int[1];
		GLES30.glGenFramebuffers(1 , idarr , 0);                                //生成FBO
		frameBufferId  = idarr[0];

		frameTextureId = nativeTexId;
		// The texture's storage is reallocated here, so its earlier contents are discarded.
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D , frameTextureId);
		GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, w, h, 0,
				GLES30.GL_RGB, GLES30.GL_UNSIGNED_SHORT_5_6_5, null);//生成FBO的color纹理尺寸

		frameDepthTextureId = TexShaderUtil.genTextureID();                                    //生成纹理id
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D , frameDepthTextureId);               //绑定纹理
		GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D , 0 , GLES30.GL_DEPTH_COMPONENT , w , h , 0 , GLES30.GL_DEPTH_COMPONENT , GLES30.GL_UNSIGNED_SHORT , null );    //设置纹理尺寸

		GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER , frameBufferId);
		//生成FBO的颜色渲染部件
		GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
				GLES30.GL_TEXTURE_2D, frameTextureId, 0);
		//生成FBO的深度渲染部件。
		GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT,
				GLES30.GL_TEXTURE_2D, frameDepthTextureId, 0);

		isInitFrameBuffer = true;
		int state = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
        Log.w("state : ","GL_FRAMEBUFFER_COMPLETE? : " + ( GLES30.GL_FRAMEBUFFER_COMPLETE == state ) );
	}
	
	public static int getVedioWidth(){
		return width;
	}
	
	public static int getVedioHeight(){
		return height;
	}
	
	/**
	 * Runs once per frame: it latches the newest video frame into the external texture and then,
	 * if the framebuffer exists, renders that frame into the color texture. The framebuffer stays
	 * bound afterwards, so a later pass to the screen must bind framebuffer 0 itself, as
	 * drwTestQuat does.
	 */
	public static void updateTex(){
		if(isPlayerPrepared){
			if(mSurTex != null){
				mSurTex.updateTexImage();
			}

			if( isInitFrameBuffer ){
				GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBufferId);
				GLES30.glViewport(0, 0, width, height);
				GLES30.glClearColor(0.2832f, 0.2832f, 1.0f, 0.0f);
				GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
				quat.drawSelf();
			}
		}
	}
	
	public static void play(){
		if (player != null && !player.isPlaying()) {
			// Starts on a separate thread after a fixed 4 second delay, so this call returns
			// immediately; nothing starts if by then the player is gone, unprepared or stopped.
			new Thread() {
				@Override
				public void run() {
					// 延迟4秒后开始播放
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isPlayerPrepared) player.start();
				}
			}.start();
		}
	}
	
	public static void puase(){
		if(player != null && player.isPlaying()){
			player.pause();
		}
	}
	
	public static void stop(){
		if (player != null) {
			player.stop();
			isPlayerPrepared = false;
		}
	}
	
	/**
	 * percent scales the duration and is capped at it: with a 120000 ms duration, 0.5 seeks to
	 * 60000 and 1.5 to 120000.
	 */
	public static void seekTo(float percent){
		if(player != null && isPlayerPrepared){
			long msec = Math.min(player.getDuration() , (long)(player.getDuration() * percent));
			player.seekTo((int)msec);
		}
	}
	
	public static void initContext(Context pContext){
		context = pContext;
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * context must be an Activity because it is cast to one here. prepare() runs synchronously, so
	 * this call blocks until the source is ready. On any setup failure, the player is released,
	 * the prepared flag is cleared and a RuntimeException is thrown.
	 */
	public static void initMedia(String vedioPath){
		killPlayer();
		Log.e("Unity" , vedioPath);
		try {
			player = new MediaPlayer();
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			player.setVolume(1f, 1f);
			player.setDataSource(vedioPath);
			player.setLooping(true);
			player.prepare();
			width = player.getVideoWidth();
			height = player.getVideoHeight();
			//TEST
			width = 512;
			height = 512;
			isPlayerPrepared = true;

		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			player = null;
			isPlayerPrepared = false;
			throw new RuntimeException("vedio create error");
		}
	}
	
	public static void deleteTexture(int texid){
		// Clearing both flags stops updateTex from drawing with the deleted texture; the
		// framebuffer and its depth texture go with it.
		deleteFrameBufferObj();
		isPlayerPrepared = false;
		GLES30.glDeleteTextures(1 , new int[]{texid} , 0);
	}
	
	/**
	 * MediaPlayer reports this position in milliseconds; the result is 0 when there is no player.
	 */
	public static long getCurTimeSec(){
		return (player != null) ? player.getCurrentPosition() : 0;
	}
	
	public static long getDuration(){
		return (player != null && isPlayerPrepared) ? player.getDuration() : 0;
	}
	
	/**
	 * Maps percent to a music-stream step, truncating and capping at the maximum. With a maximum
	 * of 15, 0.5 gives 7, 2.0 gives 15 and a negative percent gives 0.
	 */
	public static void setVolume(float percent){
		if(context != null){
 
			int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume = Math.min(maxVolume, (int)(maxVolume * percent));
		 		
			audio.setStreamVolume(AudioManager.STREAM_MUSIC ,
                    Math.max(0, volume) , 0 );
 
		}
	}
	
	/**
	 * Needs initContext to have run first, because audio is set there.
	 */
	public static int getCurVolume(){
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Stops and frees the player together with its surface pair; initMedia calls this so that only
	 * one player exists at a time.
	 */
	protected static void killPlayer(){
		if(player != null){
			player.stop();
			vedioSurface.release();
			mSurTex.release();
			player.release();
			player = null;
			isPlayerPrepared = false;
		}
	}
}
