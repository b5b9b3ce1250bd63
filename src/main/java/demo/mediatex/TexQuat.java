/*
 * Draws one full-screen rectangle textured from either an external OES texture or a plain 2D
 * texture. The constructor compiles the given shaders and uploads fixed positions and UVs into two
 * vertex buffers, so it needs a current GL context. drawSelf then binds the program, buffers and
 * texture, draws, and unbinds them again. The shaders must declare the attributes aPosition and
 * aUV and sample from texture unit 0.
 */
package demo.mediatex;

import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import java.nio.FloatBuffer;

public class TexQuat {

        private int mPrograme;

        private int posHandle;
        private int uvHandle;

        private int posVBOId;
        private int uvVBOId;

        /**
         * Two triangles of three vertices each, which sets the buffer sizes: 6 × 3 floats × 4
         * bytes = 72 bytes for positions and 6 × 2 × 4 = 48 bytes for UVs.
         */
        private int vertexCount = 2*3;

        private boolean isExtTexture = false;
        private int textureId = -1;

        /**
         * The positions are already in clip space, from -1 to 1 on both axes, so the quad covers
         * the whole viewport without any matrix.
         */
        float[] vertexs = {
                  1.0f,   1.0f, 0.0f,  // 右上角
                  1.0f,  -1.0f, 0.0f,  // 右下角
                 -1.0f,   1.0f, 0.0f,  // 左上角
                 -1.0f,   1.0f, 0.0f,  // 左上角
                  1.0f,  -1.0f, 0.0f,  // 右下角
                 -1.0f,  -1.0f, 0.0f,  // 左下角
        };
        /**
         * The UVs follow the vertex order above, with 0 at the left or bottom and 1 at the right
         * or top.
         */
        float[] uvs = {
                1.0f, 1.0f,   // 右上角
                1.0f, 0.0f,   // 右下角
                0.0f, 1.0f,   // 左上角
                0.0f, 1.0f,   // 左上角
                1.0f, 0.0f,   // 右下角
                0.0f, 0.0f,   // 左下角
        };

        public TexQuat(String vertexSource, String fragSource) {

            //生成
            mPrograme = TexShaderUtil.createProgam(vertexSource, fragSource);

            posHandle = GLES30.glGetAttribLocation(mPrograme, "aPosition");
            uvHandle = GLES30.glGetAttribLocation(mPrograme, "aUV");

            //顶点

            FloatBuffer vertexBuffer = TexShaderUtil.getFloatBuffer(vertexs);
            int[] mVertexVBO = new int[1];
            GLES30.glGenBuffers(1,mVertexVBO, 0);
            posVBOId = mVertexVBO[0];

            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,mVertexVBO[0]);  //bind
            // The size is given in bytes and must match the array length, otherwise the draw reads
            // past the uploaded data.
            GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER,vertexCount * 3 * 4,vertexBuffer,GLES30.GL_STATIC_DRAW);
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);                //不随意修改 VBO 状态

            //uv
            FloatBuffer uvBUffer = TexShaderUtil.getFloatBuffer(uvs);
            int[] mUvVBO = new int[1];
            GLES30.glGenBuffers(1, mUvVBO, 0);

            uvVBOId = mUvVBO[0];

            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mUvVBO[0]);  //bind

            GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertexCount * 2 * 4, uvBUffer, GLES30.GL_STATIC_DRAW);
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);                //不随意修改 VBO 状态
        }

        /**
         * Each setter picks both the texture id and the binding target that drawSelf uses; an id
         * of -1 makes drawSelf skip the bind.
         */
        public void setExtTexture(int texId){
            isExtTexture = true;
            textureId = texId;
        }

        public void set2DTexture(int texId) {
            isExtTexture = false;
            textureId = texId;
        }

        public void drawSelf(){

            //启用程序
            GLES30.glUseProgram(this.mPrograme);

            // Depth testing is turned off so the quad draws over whatever is already in the
            // target; it is switched back on at the end whatever its earlier state was.
            GLES30.glDisable(GLES30.GL_DEPTH_TEST);    //禁止深度测试

            //顶点
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,this.posVBOId);                                     //绑定vbo，使用
            GLES30.glVertexAttribPointer(posHandle, 3, GLES30.GL_FLOAT, false,0 ,0);  //定义VBO如何被解析的
            GLES30.glEnableVertexAttribArray(this.posHandle);
            //uv
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER,  this.uvVBOId);                                    //绑定vbo，
            GLES30.glVertexAttribPointer(uvHandle, 2, GLES30.GL_FLOAT, false, 0, 0); //定义VBO如何被解析的
            GLES30.glEnableVertexAttribArray(this.uvHandle);
            //	纹理
            if (textureId != -1) {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                if (isExtTexture) {
                    GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                } else {
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
                }
            }

            // Draws all six vertices, reading both buffers from index 0.
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount);

            // Unbinds using the same target that was bound above, so the other target's binding is
            // left untouched.
            if (isExtTexture) {
                GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            } else {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
            }
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);        //不随意修改 VBO 状态


            GLES30.glEnable(GLES30.GL_DEPTH_TEST);                 //恢复测试


            //禁用程序
            GLES30.glUseProgram(0);
        }
}
