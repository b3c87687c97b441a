/*
 * Wraps the parent player's playback in volume ramps driven by a Transition. Play starts the track
 * at volume 0 and raises it toward the volume held before the call, while stop lowers it to 0,
 * waits for playback to end, then restores that volume. Each ramp loops on the calling thread, so
 * both calls return only after about 1/fadeSpeed seconds, which is two seconds at the default 0.5.
 */
package org.dorletro.java.MRL;

public class FadePlayer extends AudioPlayer{
	
	private static final float DEFAULT_SPEED = 0.5f;

	private Transition transition;
	
	public FadePlayer(String audioPath) {
		this(DEFAULT_SPEED, audioPath);
	}
	
	public FadePlayer(String audioPath, int volume) {
		super(audioPath, volume);
		transition = new Transition(DEFAULT_SPEED);
	}
	
	public FadePlayer(float fadeSpeed) {
		transition = new Transition(fadeSpeed);
	}
	
	public FadePlayer(float fadeSpeed, int bufferSize) {
		super(bufferSize);
		transition = new Transition(fadeSpeed);
	}
	
	public FadePlayer(float fadeSpeed, String audioPath) {
		super(audioPath);
		transition = new Transition(fadeSpeed);
	}
	
	public FadePlayer(float fadeSpeed, String audioPath, int volume) {
		super(audioPath, volume);
		transition = new Transition(fadeSpeed);
	}
	
	public FadePlayer(float fadeSpeed, int bufferSize, String audioPath, int volume) {
		super(bufferSize, audioPath, volume);
		transition = new Transition(fadeSpeed);
	}
	
	/**
	 * A null path keeps the current track and a position of -1 or less keeps the stored one, so
	 * play(null, 200) reaches super.play(200).
	 */
	private void chooseSuperPlay(String audioPath, int startPosition) {
		if(audioPath == null && startPosition <= -1) { // if no values passed
			super.play();
		}
		else if(startPosition <= -1){
			super.play(audioPath);
		}
		else if(audioPath == null) {
			super.play(startPosition);
		}
		else {
			super.play(audioPath, startPosition);
		}
	}
	
	@Override
	public void play() {
		play(null);
	}
	
	@Override
	public void play(int startPosition) {
		play(null, startPosition);
	}
	
	@Override
	public void play(String audioPath) {
		play(audioPath, -1);
	}
	
	@Override
	public void play(String audioPath, int startPosition) {
		if(!isMuted()) {
			int orgVolume = getVolume();
			if(isPlaying()) {
				stop();
			}
			
			// The track starts silent, so its first buffer is not heard before the fade begins.
			setVolume(0);
			// On a failed start the earlier volume is put back before rethrowing.
			try {
				chooseSuperPlay(audioPath, startPosition);
			} catch (RuntimeException e) {
				setVolume(orgVolume);
				throw e;
			}
			transition.activate(true);
			while(transition.isActive()) {
				transition.fadeIn();
				// Alpha 0.5 with an orgVolume of 80 gives 40; the cast truncates.
				int newVolume = (int) (orgVolume * transition.getAlpha());
				setVolume(newVolume);
			}
		}
		else {
			chooseSuperPlay(audioPath, startPosition);
		}
	}
	
	
	@Override
	public void stop() {
		int orgVolume = getVolume();
		
		transition.activate(false);
		while(transition.isActive()) {
			transition.fadeOut();
			int newVolume = (int) (orgVolume * transition.getAlpha());
			setVolume(newVolume);
		}
		
		waitForStop();
		// Restored only after playback has ended, so audio still draining plays at the faded
		// volume.
		setVolume(orgVolume);
	}
}
