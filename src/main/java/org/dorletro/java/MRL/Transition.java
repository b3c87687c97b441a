/*
 * Tracks a fade value, alpha, between 0 and 1 from wall-clock time. activate records the start
 * time and direction; each later fadeIn or fadeOut call recomputes alpha from the seconds since
 * then times fadeSpeed. The fade ends once alpha reaches its end value, which sets a finished flag
 * that justIn or justOut reads once.
 */
package org.dorletro.java.MRL;

public class Transition {

	private static final float START_IN = 0f;
	private static final float START_OUT = 1f;
	private static final float END_IN = 1f;
	private static final float END_OUT = 0f;
	
	private float fadeSpeed;
	private float alpha;
	private boolean isActive;
	private boolean justFinished;
	private boolean fadingIn;
	private long startTime;
	
	public Transition(float fadeSpeed, float initial) {
		this.fadeSpeed = fadeSpeed;
		alpha = initial;
		isActive = false;
		justFinished = false;
		fadingIn = true;
		startTime = -1;
	}
	
	public Transition(float fadeSpeed) {
		this(fadeSpeed, 0);
	}
	
	/**
	 * Consumes the finished flag of a fade-in, so it is true only once. A flag set by a fade-out
	 * is left for justOut.
	 */
	public boolean justIn() {
		return fadingIn && consumeJustFinished();
	}
	
	public boolean justOut() {
		return !fadingIn && consumeJustFinished();
	}
	
	/**
	 * Does not reset alpha; the next fadeIn or fadeOut sets it from elapsed time.
	 */
	public void activate(boolean fadingIn) {
		isActive = true;
		this.fadingIn = fadingIn;
		justFinished = false;
		startTime = System.currentTimeMillis();
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public boolean isFadingIn() {
		return fadingIn;
	}
	
	public float getFadeSpeed() {
		return fadeSpeed;
	}
	
	private boolean consumeJustFinished() {
		boolean fin = justFinished;
		if(justFinished)
			justFinished = false;
		return fin;
	}
	
	public void fadeOut() {
		long now = System.currentTimeMillis();
		// Alpha depends only on elapsed time, not on its last value: with fadeSpeed 0.5 and 1.2 s
		// elapsed, alpha is 1 - 0.6 = 0.4.
		float dt = (now - startTime) / 1000f;
		
		lerpOut(dt);
		if(reachedOut()) {
			isActive = false;
			startTime = -1;
			justFinished = true;
		}
	}
	
	public void fadeIn() {
		long now = System.currentTimeMillis();
		float dt = (now - startTime) / 1000f;
		
		lerpIn(dt);
		if(reachedIn()) {
			isActive = false;
			startTime = -1;
			justFinished = true;
		}
	}
	
	public void lerpIn(float dt) {
		lerp(START_IN, END_IN, dt * fadeSpeed);
	}
	
	public boolean reachedIn() {
		return alpha >= END_IN;
	}
	
	public void lerpOut(float dt) {
		lerp(START_OUT, END_OUT, dt * fadeSpeed);
	}
	
	public boolean reachedOut() {
		return alpha <= END_OUT;
	}
	
	/*****
	 * Takes in a float to start from, a float to end at, and a float with the percentage to go between them.
	 *****/
	public void lerp(float start, float end, float percent) {
		float lerp = start + (end - start) * percent;
		
		// Clamps overshoot to end, so 2.5 s at speed 0.5 gives percent 1.25 and alpha stays at 1
		// for a fade-in.
		if(start > end && lerp < end) {
			alpha = end;
		}
		else if(start < end && lerp > end) {
			alpha = end;
		}
		else {
			alpha = lerp;
		}
	}
}
