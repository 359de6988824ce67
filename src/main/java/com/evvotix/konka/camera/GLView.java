/*
 * Provides a GLSurfaceView whose renderer draws a single full-screen textured quad holding the
 * current video picture. An AVPlayer writes its decoder port into the public avHandle field. On
 * every frame, onDrawFrame holds the renderer's lock while it asks the play SDK to update the
 * image for that port at the view size, then draws the quad. With avHandle at 0 the view is only
 * cleared. Both clear() and a new surface replace the texture with one blank pixel.
 */
package com.evvotix.konka.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.vs98.PlaySDK.AVPlaySDK;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 使用OpenGL渲染视频画面的GLSurfaceView。
 *
 */
public class GLView extends GLSurfaceView {
    private static final boolean DEBUG = false;
    private static String TAG="GLView";
    public Renderer2D renderer;

    /**
     * 初始化必要的操作
     *
     * @param context 上下文
     */
    public GLView(Context context) {
        super(context);
        initView(context);
    }

    public GLView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化必要的操作
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        // Requests 8 bits for each colour channel and alpha, a 16-bit depth buffer and no stencil;
        // the chooser has to be set before setRenderer.
        setEGLConfigChooser(8,8,8,8,16,0);
        renderer = new Renderer2D(context);
        setRenderer(renderer);
    }

    /**
     * 实现GLSurfaceView.Renderer
     */
    public static class Renderer2D implements GLSurfaceView.Renderer {
        private Context mContext;
        /**
         * Paired by index with vertices, so the bottom-left corner gets (0,1) and the top-left
         * corner gets (0,0); the first row of uploaded pixel data therefore appears at the top of
         * the screen.
         */
        private final float[] texture = { // Mapping coordinates for the vertices
                0.0f, 1.0f, // top left (V2)
                0.0f, 0.0f, // bottom left (V1)
                1.0f, 1.0f, // top right (V4)
                1.0f, 0.0f // bottom right (V3)
        };
        /**
         * The four corners of clip space at z=0, ordered so that a triangle strip of two triangles
         * covers the whole viewport.
         */
        private final float vertices[] = { // Vertices according to faces
                -1.0f, -1.0f, 0.0f, // V1 - bottom left
                -1.0f, 1.0f, 0.0f, // V2 - top left
                1.0f, -1.0f, 0.0f, // V3 - bottom right
                1.0f, 1.0f, 0.0f // V4 - top right
        };
        // The buffers for our vertices and texture coordinates
        private FloatBuffer vertexBuffer;
        private FloatBuffer textureBuffer;
        private Bitmap bitmap;
        private boolean bmpChange;
        private byte bmpBuff[];
        private int bmpWidth, bmpHeight;

        /**
         * When true, the next onDrawFrame swaps the texture for one blank pixel; clear and
         * onSurfaceCreated set it, and the picture setters reset it.
         */
        private boolean clearBmp = true;
        private int view_width, view_height;
        private int[] textures = new int[1];
        public int tag;
        /**
         * Decoder port to draw from, or 0 for none; AVPlayer writes it and clears it under this
         * renderer's lock, so a draw in progress finishes first.
         */
        public long avHandle =0;
        private AVPlaySDK avPlaySDK;

        public Renderer2D(Context ctx) {
            mContext = ctx;
            /* 使用本地播放库的 */
            avPlaySDK = AVPlaySDK.getInstance();
            // float has 4 bytes
            ByteBuffer byteBuffer = ByteBuffer
                    .allocateDirect(vertices.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = byteBuffer.asFloatBuffer();
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
            byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            textureBuffer = byteBuffer.asFloatBuffer();
            textureBuffer.put(texture);
            textureBuffer.position(0);
        }

        public void updateImage(Bitmap bmp) {
            bmpChange = false;
            bitmap = bmp;
            bmpWidth = bitmap.getWidth();
            bmpHeight = bitmap.getHeight();
            bmpBuff = null;
            bmpChange = true;
            clearBmp = false;
        }

        public void setRGBBuff(byte buff[], int width, int height) {
            bmpChange = false;
            bmpBuff = buff;
            bmpWidth = width;
            bmpHeight = height;
            bitmap = null;
            bmpChange = true;
            clearBmp = false;
        }

        public void clear() {
            clearBmp = true;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // One texture is created per surface; onDrawFrame rebinds this same ID before each
            // draw.
            gl.glGenTextures(1, textures, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
            gl.glClearDepthf(1.0f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDepthFunc(GL10.GL_LEQUAL);
            gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
                    GL10.GL_NICEST);
            // A fresh surface has no texture contents yet, so the next frame uploads the blank
            // pixel.
            clearBmp = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            view_width = width;
            view_height = height;
            gl.glViewport(0, 0, width, height); // 重置当前的视口
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (clearBmp) {
                clearBmp = false;
                // A 4-byte zero int is one transparent black RGBA pixel, uploaded as a 1x1 texture
                // so the previous picture's storage is dropped.
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.putInt(0);
                bb.rewind();
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0,
                        GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
                System.gc();

            }
            // With no port attached, only the screen is cleared, which leaves the view black.
            if(avHandle == 0){
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // 清除屏幕和深度缓存
                gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                // The lock pairs with AVPlayer.deattachCamera, and avHandle is checked again
                // inside it, so a port cleared after the outer check is never used.
                synchronized (this) {
                    if (avHandle != 0) {
                        avPlaySDK.PlayerUpdateImage(avHandle,view_width,view_height);
                    }
                }
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); // 清除屏幕和深度缓存
                gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                gl.glLoadIdentity();// 重置当前的模型观察矩阵
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]); //绑定纹理
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glFrontFace(GL10.GL_CW);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }
        }
    }
}
