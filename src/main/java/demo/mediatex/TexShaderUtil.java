/*
 * Static helpers for an OpenGL ES 3.0 renderer. They read shader text and bitmaps from assets,
 * files or resources, compile and link shaders into a program, and wrap float arrays in
 * native-order direct buffers that can be uploaded to vertex buffers. They also create 2D or
 * external textures. createProgam builds on loadShader, and makeTextuer builds on genTextureID and
 * relies on the texture that call leaves bound. Every GL call acts on the context current on the
 * calling thread. Failures come back as null or 0 with a log line, except in check, which throws.
 */
package demo.mediatex;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TexShaderUtil {
	/**
	 * Reads and clears one recorded GL error flag. op only labels the log line and the exception
	 * message. A nonzero flag throws an unchecked RuntimeException, so the caller stops at the
	 * failing step.
	 */
	public static void check(String op) {//使用gldebug的做法 检查gl错误
		int error = GLES30.glGetError();
		if (error != GLES30.GL_NO_ERROR) {
			Log.d("gles_error", op);
			throw new RuntimeException(op + " GL_ERROR:" + error);
		}
	}
	
	/**
	 * Returns the asset's text decoded as UTF-8, or null when the asset cannot be opened or read.
	 * The try block closes the stream either way.
	 */
	public static String loadFromAssets(String fileName, Resources r) {
	    String result = null;
	    try (InputStream is = r.getAssets().open(fileName)) {
	        int ch = 0;
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // Copies one byte per read call until read returns -1 at the end of the stream.
	        while ((ch = is.read()) != -1) {
	            baos.write(ch);
	        }
	        byte[] buff = baos.toByteArray();
	        result = new String(buff, "UTF-8");
	        // replaceAll takes a regex, so each newline directly followed by a carriage return
	        // collapses to one newline; other line endings pass through unchanged.
	        result = result.replaceAll("\\n\r", "\n");
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
	/**
	 * Returns a compiled shader handle, or 0 when the shader cannot be created or fails to
	 * compile. A failed shader is deleted before returning, so the caller never owns it.
	 */
	public static int loadShader(int shaderType,String shaderSource){
		int shader = GLES30.glCreateShader(shaderType);
		if(shader!=0){
			int[] compileState = new int[1];
			GLES30.glShaderSource(shader,shaderSource);
			GLES30.glCompileShader(shader);
			GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compileState, 0);
			// The info log is read before the status test so that it can go into the failure log
			// line.
			String glLog = GLES30.glGetShaderInfoLog(shader);
			if(compileState[0] == 0){
				String sType;
				// Any type other than GL_VERTEX_SHADER is labelled as a fragment shader in the
				// log.
				if(shaderType == GLES30.GL_VERTEX_SHADER) {
					sType = "VERTEX_SHADER";
				} else {
					sType = "FRAGMENT_SHADER";
				}
				Log.d("gl_error", " can not compile shaderType:" + sType + " shader:" + shader + " " + glLog);
				GLES30.glDeleteShader(shader);
				shader=0;
			}
		}else{
			Log.d("shader create error", "shader value zero");
		}
		return shader;
	}
	
	/**
	 * Returns a linked program handle, or 0 on failure. The vertex shader is compiled first and is
	 * deleted if the fragment shader then fails to compile.
	 */
	public static int createProgam(String vertexSource,String fragmentSource){
		int vertexShader = loadShader(GLES30.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
		int pixelShader = loadShader(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
		if(pixelShader==0){
			GLES30.glDeleteShader(vertexShader);
			return 0;
		}
		int program = GLES30.glCreateProgram();
		if (program != 0) {
	        GLES30.glAttachShader(program, vertexShader);
	        // check throws on a GL error from the attach, so a bad handle surfaces here rather
	        // than at link time.
	        TexShaderUtil.check("attach vertexShader");
	        GLES30.glAttachShader(program, pixelShader);
	        TexShaderUtil.check("attach pixelShader");
	        int[] linkState = new int[1];
	        GLES30.glLinkProgram(program);
	        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkState, 0);

	        // A failed link deletes the program and returns 0, the same failure value that
	        // loadShader uses.
	        if (linkState[0] != GLES30.GL_TRUE) {
	        	Log.d("gl_error", "can not link program"+program);
	        	GLES30.glGetProgramInfoLog(program);
	            GLES30.glDeleteProgram(program);
	            return 0;
	        }
	    } else {
	    	Log.d("shader program create error", "programe value zero");
	    }
		return program;
	}
	
	/**
	 * Each float takes 4 bytes, so 12 floats give a 48-byte buffer. It is direct and in native
	 * byte order, as the GL calls that take a Buffer expect.
	 */
	public static FloatBuffer getFloatBuffer(float[] floatArray) {//array covert to float buffer (直接分配缓冲区)
	    FloatBuffer resBuffer = null;

	    ByteBuffer tbb = ByteBuffer.allocateDirect(floatArray.length * 4);
	    tbb.order(ByteOrder.nativeOrder());// 比特序等于naive硬件的字节序
	    resBuffer = tbb.asFloatBuffer();// Returns this byte buffer as a float buffer.
	    resBuffer.put(floatArray);
	    // put leaves the position at the end, here 12, and resetting it to 0 lets GL read from the
	    // first float.
	    resBuffer.position(0);// 位置设为缓冲区的开始
	    
	   return resBuffer;
	}
	
	/**
	 * Returns null when the asset cannot be opened, or when decodeStream cannot decode its data.
	 */
	public static Bitmap loadBitmapFromAsset(String fileName, Resources r) {
	    Bitmap res = null;
	    try (InputStream is = r.getAssets().open(fileName)) {
	        res = BitmapFactory.decodeStream(is);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return res;
	}
	
	public static Bitmap loadBitmapFromFile(String filePath) {
		Bitmap res = null;
		try {
			// decodeFile returns null for a missing or undecodable file rather than throwing, so
			// res stays null in that case too.
			res = BitmapFactory.decodeFile(filePath);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static Bitmap loadBitmapFromReource(int fileId, Resources r) {
		return BitmapFactory.decodeResource(r, fileId); 
	}
	
	/**
	 * byteSize is in bytes, not floats: a buffer from getFloatBuffer over 12 floats needs 48. uage
	 * is the usage hint, such as GL_STATIC_DRAW. The buffer is unbound after the upload, so the
	 * returned id must be bound again before attribute setup uses it.
	 */
	public static int makeVBO(FloatBuffer buffer,int byteSize,int uage){//创建vbo 并传送顶点数据
		int[] vbo = new int[1];
		GLES30.glGenBuffers(1, vbo, 0);
		GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,vbo[0]);
		GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, byteSize, buffer, uage);//最后一个参数表示我们要把顶点数据放在显存里的哪
		GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
		return vbo[0];
	}
	
	
	/**
	 * Uploads level 0 of the bitmap into the GL_TEXTURE_2D that genTextureID has just bound, so
	 * nothing may bind another 2D texture between those two calls. The bitmap is recycled after
	 * the upload, so the caller must not use it afterwards.
	 */
	public static int makeTextuer(Bitmap texture) {//创建纹理
		int textureID = genTextureID();
		GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, texture, 0); //endge no boder 边缘无边界 更换纹理时最好加
		texture.recycle();
		return textureID;
	}
	
	/**
	 * Creates a texture id and leaves it bound to GL_TEXTURE_2D with linear filtering and
	 * clamp-to-edge wrapping. That binding stays in effect for the caller's upload.
	 */
	public static int genTextureID() {
		int[] textureID = new int[1];
		GLES30.glGenTextures(1, textureID, 0);//生成纹理
		GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureID[0]);//绑定纹理，其中GL_TEXTURE_2D用于2D纹理，GL_TEXTURE_3D用于3D纹理。
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);//当纹理被使用到一个比它小的形状上时，如何处理
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);//当纹理被使用到一个比它大的形状上时，如何进行处理
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);//定义s轴如何对纹理进行取样
		GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);//定义t轴如何对纹理进行取样	
		return textureID[0];
	}
	
	/**
	 * Same setup for the GL_TEXTURE_EXTERNAL_OES target, which shaders sample through
	 * samplerExternalOES. No image is uploaded here, and the texture stays bound to that target.
	 */
	public static int genExtTextureID() {//生成纹理id
		int[] textureID = new int[1];
		GLES30.glGenTextures(1, textureID, 0);//生成纹理
		GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureID[0]);//GL_TEXTURE_EXTERNAL_OES
		GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_LINEAR);
		GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES30.GL_TEXTURE_MAG_FILTER,GLES30.GL_LINEAR);//线性填充
		//GL_ CLAMP_ TO_EDGE: 在视图之外的区域，使用边缘颜色填充
		GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES30.GL_TEXTURE_WRAP_S,GLES30.GL_CLAMP_TO_EDGE);
		GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES30.GL_TEXTURE_WRAP_T,GLES30.GL_CLAMP_TO_EDGE);
		
		return textureID[0];
	}
	
	/**
	 * Tests the framebuffer currently bound to GL_FRAMEBUFFER and only logs the result, so an
	 * incomplete framebuffer does not stop the caller. Call it after the attachments are set.
	 */
	public static void checkFramebufferStatus() {//检查帧缓冲区状态
		String LOGSIGN="GL_CHECk";
		int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);  
	    switch(status)  
	    {  
	        case GLES30.GL_FRAMEBUFFER_COMPLETE:  
	            Log.i(LOGSIGN, "FramebufferStatus:complete");  
	            break;  
	        case GLES30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:  
	            Log.e(LOGSIGN, "FramebufferStatus:incomplete attachment");  
	            break;  
	        case GLES30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:  
	            Log.e(LOGSIGN, "FramebufferStatus:incomplete missing attachment");  
	            break;  
	        case GLES30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:  
	            Log.e(LOGSIGN, "FramebufferStatus:incomplete dimensions");  
	            break;  
	        case GLES30.GL_FRAMEBUFFER_UNSUPPORTED:  
	            Log.e(LOGSIGN, "FramebufferStatus:unsupported");  
	            break;  
	        default:  
	            Log.e(LOGSIGN, "FramebufferStatus:unknown");  
	    }  
	}
}
