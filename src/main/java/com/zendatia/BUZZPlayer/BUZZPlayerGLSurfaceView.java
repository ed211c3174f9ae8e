package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The player's GL video surface. It draws a frame each time the engine reports one through
 * BUZZMediaPlayer.flipBuffers, and nothing in between.
 */
public class BUZZPlayerGLSurfaceView extends GLSurfaceView {

	public BUZZPlayerGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GLES20.glClearColor(0, 0, 0, 1);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GLES20.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
		});
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Presents the engine's new frame.
	 */
	public void flipEGL() {
		requestRender();
	}
}
