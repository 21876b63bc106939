/*
 * Draws a twelve-section wheel with an arrow and a centre button in OpenGL ES, and spins the wheel
 * to a random section when the button is touched. Touch calls from the view update the button
 * state and ask the listener to redraw. onDrawFrame advances the wheel's actions by the time since
 * the last frame. A spin picks the winner first, then rotates to an angle inside that section plus
 * two full turns. When the action completes, the renderer clears the spinning flag and reports the
 * winner.
 */
package com.telnonia.app.wheel.view;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.telnonia.app.game.FileIO;
import com.telnonia.app.game.android.AndroidFileIO;
import com.telnonia.app.game.gl.Texture;
import com.telnonia.app.game.gl.TextureRegion;
import com.telnonia.app.game.gl.renderers.GLSpriteBatcher;
import com.telnonia.app.game.math.Vector2;
import com.telnonia.app.game.opengl.scene.Action;
import com.telnonia.app.game.opengl.scene.Actor;
import com.telnonia.app.game.opengl.scene.OnActionCompleted;
import com.telnonia.app.game.opengl.scene.action.RotateToAction;
import com.telnonia.app.game.opengl.scene.interpolator.AccelerateDecelerateInterpolator;
import com.telnonia.app.game.operlap.OverlapTester;
import com.telnonia.app.game.operlap.Rectangle;
import com.telnonia.app.wheel.R;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WheelRenderer implements GLSurfaceView.Renderer, OnActionCompleted {
	/**
	 * Implemented by the hosting view, which redraws on request and switches render modes on spin
	 * start and end.
	 */
	public static interface SpinningListener {
		public void requestRender();
		public void onSpinStarted();
		public void onSpinEnded(int winner);
	}
    private int width;
    private int height;
    /**
     * Side of the square wheel in pixels; the arrow and button are sized from it.
     */
    private int wheelSize;
	private float arrowWidth;
	private float arrowHeight;
    
    private Texture wheelTexture;
    private TextureRegion wheelRegion;
    private WheelActor wheelActor;
    private TextureRegion arrowRegion;
    private TextureRegion buttonUpRegion;
    private TextureRegion buttonDownRegion;
    private Rectangle buttonRectangle;
    /**
     * True while the button is held; it picks the pressed or released button image.
     */
    private boolean buttonTouched;
    
    private GLSpriteBatcher spriteBatcher;
    /**
     * Set at spin start and cleared in completed; while it is set, touches and resets are refused.
     */
    private boolean spinning;
    private FileIO fileIO;
    /**
     * Time of the last frame in nanoseconds, used to compute each frame's delta.
     */
    private long startTime;
   
    /**
     * Each of the twelve sections spans 360 / 12 = 30 degrees.
     */
    private static final int SECTION_SIZE = 360 / 12;
    private Random random = new Random();
    /**
     * Section 1 to 12, chosen before the spin and reported when it completes.
     */
    private int winner;
	private SpinningListener listener;

    public WheelRenderer(Activity context) {
    	startTime = System.nanoTime();
    	fileIO = new AndroidFileIO(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// Create texture and texture region
    	wheelTexture = new Texture(gl, fileIO, R.drawable.items, false);
    	// Regions of the items texture: the 320x320 wheel, the 86x128 arrow and two 128x128 button
    	// states.
    	wheelRegion = new TextureRegion(wheelTexture, 0, 0,	320, 320);
    	arrowRegion = new TextureRegion(wheelTexture, 321, 129, 86, 128);
    	buttonUpRegion = new TextureRegion(wheelTexture, 321, 0, 128, 128);
    	buttonDownRegion = new TextureRegion(wheelTexture, 0, 321, 128, 128);
    	
    	// Create sprite batcher
    	spriteBatcher = new GLSpriteBatcher(gl, 8);
    	
        // Alpha 0 clears to transparent, so on the view's translucent surface only the sprites
        // show.
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0);
        startTime = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        
        // Compute wheel screen size
        wheelSize = Math.min(width, height) - 40;
        
        // Compute arrow screen size
    	arrowHeight = wheelSize / 4f;
    	// Keeps the arrow image's 86:128 ratio. For example, a 1080x1920 surface gives wheelSize
    	// 1040, arrowHeight 260 and arrowWidth about 174.7.
    	float arrowRatio = 86f / 128f;
    	arrowWidth = arrowHeight * arrowRatio;
    	
        // The actor is kept across surface changes, so its rotation and running action survive;
        // only position, origin and size follow the new centre.
        if (wheelActor == null) {
            wheelActor = new WheelActor(new Vector2((float)width / 2, (float)height / 2), wheelSize, wheelSize, wheelRegion);
        } else {
        	wheelActor.position.x = (float)width / 2;
        	wheelActor.position.y = (float)height / 2;
        	wheelActor.origin.x = wheelActor.position.x;
        	wheelActor.origin.y = wheelActor.position.y;
        	wheelActor.width = wheelSize;
        	wheelActor.height = wheelSize;
        }
        
        // Touch area of the centre button: a square of side wheelSize/4 centred on the surface,
        // the same square the button sprite fills.
        if (buttonRectangle == null) {
        	buttonRectangle = new Rectangle((float)width / 2 - wheelSize / 8f, (float)height / 2 - wheelSize / 8f, wheelSize / 4f, wheelSize / 4f);
        } else {
        	buttonRectangle.lowerLeft.x = (float)width / 2 - wheelSize / 8f;
        	buttonRectangle.lowerLeft.y = (float)height / 2 - wheelSize / 8f;
        	buttonRectangle.width = wheelSize / 4f;
        	buttonRectangle.height = wheelSize / 4f;
        }

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Pixel-unit orthographic projection with the origin at the bottom left.
        gl.glOrthof(0, width, 0, height, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    	// Seconds since the previous frame; for example, 16,666,667 ns gives about 0.0167 s.
    	float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
        startTime = System.nanoTime();
        wheelActor.act(deltaTime);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		spriteBatcher.beginBatch(wheelTexture);
        wheelActor.draw(spriteBatcher);
        // The arrow is centred horizontally and raised above the centre by three quarters of its
        // width.
        spriteBatcher.drawSprite(width / 2f, height / 2f + 3 * (arrowWidth / 4), arrowWidth, arrowHeight, arrowRegion);
        spriteBatcher.drawSprite(width / 2f, height / 2f, wheelSize / 4f, wheelSize / 4f, (buttonTouched) ? buttonDownRegion : buttonUpRegion);
        spriteBatcher.endBatch();
		
		gl.glDisable(GL10.GL_BLEND);
    }
    
	/**
	 * Starts a spin only when the actor exists, no spin is running, rotation is exactly 0 and the
	 * touch is inside the button. Otherwise the touch is ignored, and the pressed image is not
	 * shown either.
	 */
	public void onTouchDown(float x, float y) {
		// Check if wheel is started
		if (wheelActor == null) {
			return;
		}
		
		// Check if wheel is spinning
		if (spinning) {
			return;
		}

		// Check the current rotation of the wheel is 0.0f
		if (wheelActor.rotation != 0.0f) {
			return;
		}

		if (OverlapTester.pointInRectangle(buttonRectangle, x, y)) {
			buttonTouched = true;
			// nextInt(12) gives 0 to 11, so the winner is 1 to 12.
			int section = random.nextInt(12) + 1;
			spinToSection(section);

			if (listener != null) {
				listener.requestRender();
			}
		}
	}

	/**
	 * Always releases the button image, even after an ignored press.
	 */
	public void onTouchUp() {
		buttonTouched = false;
		if (listener != null) {
			listener.requestRender();
		}
	}
	
	@Override
	public void completed(Action action) {
		// Detaches this renderer from the action and clears spinning, so touches and resets work
		// again before the winner is reported.
		action.setCompletionListener(null);
		spinning = false;
		if (listener != null) {
			listener.onSpinEnded(winner);
		}
	}

	@Override
	public void finished(Action action) {
	}
	
	/**
	 * Sets rotation back to 0, which onTouchDown requires before a new spin. It returns false
	 * while spinning or before the surface exists.
	 */
	public boolean resetWheel() {
		boolean result = false;
		if (!spinning && wheelActor != null) {
			wheelActor.rotation = 0f;
			result = true;
		}
		return result;
	}
	
	private void spinToSection(int sectionNumber) {
		if (resetWheel()) {
			spinning = true;
			winner = sectionNumber;
			// Offset runs from -14 to +14 degrees around 30·(n−1), staying a degree off the
			// section borders; for section 4 the target is 76 to 104.
			int sectionCenter = SECTION_SIZE * (sectionNumber - 1);
			// Random angle inside the section, keeping off its borders
			int offset = 1 - SECTION_SIZE / 2;
			offset += random.nextInt(SECTION_SIZE - 1);
			int target = sectionCenter + offset;
			// Adds two full turns, and the second argument grows from 2 by target/360. For target
			// 90 the arguments are 810 and 2.25; for target -14 they are 706 and about 1.96.
			RotateToAction spin = RotateToAction.$(target + 360 * 2, 2 + target / 360f);
			spin.setInterpolator(AccelerateDecelerateInterpolator.$());
			spin.setCompletionListener(this);
			if (listener != null) {
				listener.onSpinStarted();
			}
			// Restarts the frame clock, so the first spinning frame after an idle,
			// on-demand-rendered period gets no large delta.
			startTime = System.nanoTime();
			wheelActor.action(spin);
		}
	}
	
	public void setSpinningListener(SpinningListener listener) {
		this.listener = listener;
	}
	
    /**
     * Actor subclass for the wheel sprite that adds no behaviour.
     */
    public static class WheelActor extends Actor {

        public WheelActor(Vector2 position, float width, float height, TextureRegion region) {
			super(position, width, height, region);
		}
    }
}
