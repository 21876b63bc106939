/*
 * Hosts the wheel renderer in a transparent OpenGL surface drawn above other views, passes touches
 * to it, and relays spin start and end to a WheelListener. Frames are drawn only on request while
 * idle, and continuously from the renderer's spin-start callback until its spin-end callback.
 */
package com.telnonia.app.wheel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WheelView extends GLSurfaceView implements WheelRenderer.SpinningListener {
	
	private WheelListener listener;
	private WheelRenderer renderer;
	
	public WheelView(Context context) {
		super(context);
		init();
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// Requires an Activity context; any other context type throws ClassCastException.
		Activity activity = (Activity) getContext();
		// Chooses 8-bit RGBA with a 16-bit depth buffer and no stencil buffer, so the surface has
		// alpha.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		 // Ask for a GLSurfaceView that supports rendering with alpha
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		setZOrderOnTop(true);
		
		renderer = new WheelRenderer(activity);
		renderer.setSpinningListener(this);
		setRenderer(renderer);
		
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index, so extra fingers count as presses and releases. The
		// coordinates are always those of the first pointer.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN: {
    		renderer.onTouchDown(event.getX(), event.getY());
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_POINTER_UP: {
    		renderer.onTouchUp();
    		break;
        }
        }
        // Consumes every event, so the view keeps getting the rest of each gesture.
        return true;
	}
	
	public boolean resetWheel() {
		return renderer != null ? renderer.resetWheel() : false;
	}

	public void setListener(WheelListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSpinStarted() {
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		if (listener != null) {
			listener.onStartSpinning();
		}
	}

	@Override
	public void onSpinEnded(int winner) {
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		if (listener != null) {
			listener.onStopSpinning(winner);
		}
	}
}
