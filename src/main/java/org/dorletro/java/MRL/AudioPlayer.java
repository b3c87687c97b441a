package org.dorletro.java.MRL;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Plays one track at a time on a single background thread, created on the first play and reused
 * afterwards. The thread parks on lock between tracks, and waitForStop blocks on stopLock until
 * the thread confirms the stop.
 */
public class AudioPlayer implements Runnable {

	private static final int MAX_VOLUME = 100;
	private static final int MIN_VOLUME = 0;
	private static final int DEFAULT_VOLUME = 50;
	private static final int DEFAULT_BUFFER = 1 << 16;
	/**
	 * Raises the floor of the gain range by this many decibels, so volume 0 maps to the line's
	 * minimum plus 40 rather than to its minimum.
	 */
	private static final float MIN_GAIN_BUFFER = 40F;

	private Thread audioThread;
	private volatile boolean isPlaying;
	private volatile boolean interrupted;
	private Object lock;
	private Object stopLock;
	private volatile boolean isShutdown;

	private AudioTrack currentTrack;

	private final int bufferSize;
	private volatile int volume;
	private volatile boolean playLoop;
	private boolean isMuted;
	private boolean isResourceRead;

	public AudioPlayer() {
		this(DEFAULT_BUFFER);
	}

	public AudioPlayer(int bufferSize) {
		this.bufferSize = bufferSize;
		isPlaying = false;
		interrupted = false;
		lock = new Object();
		stopLock = new Object();
		playLoop = false;
		volume = DEFAULT_VOLUME;
		isShutdown = false;
		currentTrack = null;
		isMuted = false;
		isResourceRead = false;

	}

	public AudioPlayer(int bufferSize, String audioPath) {
		this(bufferSize);
		currentTrack = new AudioTrack(audioPath);
	}

	public AudioPlayer(String audioPath) {
		this(DEFAULT_BUFFER, audioPath);
	}

	public AudioPlayer(String audioPath, int volume) {
		this(audioPath);
		setVolume(volume);
	}

	public AudioPlayer(int bufferSize, String audioPath, int volume) {
		this(bufferSize, audioPath);
		setVolume(volume);
	}

	/**
	 * Muting turns this into a no-op. A track that is still playing is stopped and waited for
	 * before the thread is woken for the new one.
	 */
	private void playTrack() {
		if (isMuted)
			return;

		if (currentTrack == null)
			throw new NullPointerException("The audio location has not been set.");

		if (isShutdown)
			throw new IllegalStateException("The player is shutdown.");

		if (isPlaying)
			waitForStop();

		// Wakes the audio thread if it is parked on lock after a stop. The flag is cleared under
		// lock, so a thread that has not parked yet sees it and does not park.
		synchronized (lock) {
			interrupted = false;
			lock.notify();
		}

		if (audioThread == null) {
			audioThread = new Thread(this);
			audioThread.start();
		}
	}

	public void play() {
		playTrack();
	}

	/*****
	 * Takes in a String which represents the path to the audio file.
	 *****/
	public void play(String audioPath) {
		currentTrack = new AudioTrack(audioPath);
		playTrack();
	}

	/*****
	 * Takes in an integer which represents the postion (in bytes) to start playing
	 * the audio file from.
	 *****/
	public void play(int startPosition) {
		if (startPosition < 0)
			throw new IllegalArgumentException("Start position must be greater than 0.");

		if (currentTrack != null) {
			// A track that is playing is stopped first, as its stop resets the position to 0.
			if (isPlaying)
				waitForStop();
			currentTrack.setCurrentPosition(startPosition);
		}
		playTrack();
	}

	/*****
	 * Takes in a string which represents the path to the audio file and takes an
	 * integer which represents the postion (in bytes) to start playing from.
	 *****/
	public void play(String audioPath, int startPosition) {
		if (startPosition < 0)
			throw new IllegalArgumentException("Start position must be greater than 0.");

		if (isPlaying)
			waitForStop();
		currentTrack = new AudioTrack(audioPath);
		currentTrack.setCurrentPosition(startPosition);
		playTrack();
	}

	/*****
	 * Stops the current audio track. This method will NOT block the calling thread
	 * while stopping. To block the current thread from proceeding until the track
	 * is stopped use the waitForStop method instead
	 *****/
	public void stop() {
		if (isPlaying)
			interrupted = true;
	}

	/*****
	 * Stops the current audio track. This method will block the calling thread while
	 * stopping. If the audio track needs to finish completely this
	 * method should be called.
	 *****/
	public void waitForStop() {
		// Returns at once when idle. Otherwise it blocks until run() leaves the playback loop,
		// clears isPlaying and notifies stopLock.
		if (!isPlaying)
			return;
		try {
			synchronized (stopLock) {
				interrupted = true;
				while (isPlaying)
					stopLock.wait();
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			System.err.println("FATAL ERROR ON STOP");
		}
	}

	/*****
	 * Takes in an integer which represents the new volume of the AudioPlayer. The
	 * volume must be between 0 and 100, otherwise an IllegalArgumentException is thrown.
	 * Example: 50 is half volume, 0 is no volume, and 100 is full volume.
	 *****/
	public void setVolume(int volume) {
		// Both bounds are inclusive.
		if (volume > MAX_VOLUME || volume < MIN_VOLUME)
			throw new IllegalArgumentException("Volume: " + volume + " is out of the allowable range. " + "Max: "
					+ MAX_VOLUME + " Min: " + MIN_VOLUME);

		this.volume = volume;
	}
	
	
	/*****
	 * Takes in boolean to set if the audio player should be set to a playLoop.
	 *****/
	public void setLoop(boolean playLoop) {
		this.playLoop = playLoop;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public String getAudioLocation() {
		return currentTrack.getAudioLocation();
	}

	public int getVolume() {
		return volume;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public int getCurrentPosition() {
		return currentTrack.getCurrentPosition();
	}

	public boolean isMuted() {
		return isMuted;
	}

	/*****
	 * Toggles if the player should be muted. Use true to mute, false to unmute.
	 *****/
	public void mute(boolean isMuted) {
		this.isMuted = isMuted;
		// Muting stops playback, and unmuting restarts it if idle. Subclasses see play() through
		// its override.
		if (isMuted) {
			if (isPlaying)
				stop();
		} else {
			if (!isPlaying) {
				play();
			}
		}
	}

	public void setResourceRead(boolean isResourceRead) {
		this.isResourceRead = isResourceRead;
	}

	@Override
	public void run() {
		SourceDataLine sdl = null;
		AudioInputStream ais = null;

		while (!isShutdown) {
			try {

				// After a stop or a non-looping end the thread parks until playTrack clears
				// interrupted or shutdown is called, and checks both flags again before it opens the
				// track. It checks them under lock, so a notify that comes before it parks is not lost.
				if (interrupted) {
					synchronized (lock) {
						while (interrupted && !isShutdown)
							lock.wait();
					}
					continue;
				}

				// With resource reading the path is resolved from the classpath root, hence the
				// leading "/". Otherwise it is a file path.
				ais = (isResourceRead) ?
						AudioSystem.getAudioInputStream(
								new BufferedInputStream(AudioPlayer.class.getResourceAsStream(
										"/" + currentTrack.getAudioLocation())))
						: AudioSystem.getAudioInputStream(new File(currentTrack.getAudioLocation()));
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, ais.getFormat());
				sdl = (SourceDataLine) AudioSystem.getLine(info);
				sdl.open();
				sdl.start();

				// skip ahead to the stored start position, reading until it is reached or the stream ends
				byte[] skipBytes = new byte[currentTrack.getCurrentPosition()];
				for (int skipped = 0, read; skipped < skipBytes.length
						&& (read = ais.read(skipBytes, skipped, skipBytes.length - skipped)) > 0; skipped += read);
				FloatControl gainControl = (FloatControl) sdl.getControl(FloatControl.Type.MASTER_GAIN);

				isPlaying = true;
				byte[] soundBytes = new byte[bufferSize];
				boolean stillReading = true;
				while (stillReading) {
					if (interrupted || isShutdown) {
						throw new InterruptedException();
					}

					// Gain is recomputed for every buffer, so setVolume calls made while playing,
					// such as fade steps, are heard within one buffer.
					float gain = convertVolumeToGain(gainControl.getMaximum(), gainControl.getMinimum());
					gainControl.setValue(gain);

					// Writes what the read returned. The end of the stream ends the track.
					final int bytesRead = ais.read(soundBytes, 0, soundBytes.length);

					if (bytesRead > 0) {
						sdl.write(soundBytes, 0, bytesRead);
						// The position is counted in bytes, matching the offset that play(int)
						// skips.
						currentTrack.setCurrentPosition(currentTrack.getCurrentPosition() + bytesRead);
					} else {
						stillReading = false;
					}
				}
			} catch (InterruptedException iee) {
				// thrown on purpose to stop the current track
			} catch (IOException | LineUnavailableException | UnsupportedAudioFileException ioe) {
				ioe.printStackTrace();
				shutdown();
			}
			// Drain lets the queued audio finish before the line is closed. The stream is closed too.
			if (sdl != null) {
				sdl.drain();
				sdl.close();
			}
			if (ais != null) {
				try {
					ais.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			// Every end or stop resets the position, so the next play starts from 0 unless a
			// position is given.
			currentTrack.setCurrentPosition(0);

			// Without looping the next pass parks the thread. With looping the track restarts at
			// once from the beginning.
			if (!playLoop)
				interrupted = true;

			// Cleared last and under stopLock, so a waitForStop caller that is released finds the
			// position reset and the stop recorded.
			synchronized (stopLock) {
				isPlaying = false;
				stopLock.notifyAll();
			}
		}
	}

	/*****
	 * Shuts down the audio player and wakes the waiting audio thread so it can end.
	 *****/
	public void shutdown() {
		isShutdown = true;
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Example: max 6 and min -80 give a floor of -40, so volume 50 yields -40 + 46 * 0.5 = -17.
	 */
	private float convertVolumeToGain(float maxGain, float minGain) {
		minGain += MIN_GAIN_BUFFER;

		float percentVolume = (float) volume / MAX_VOLUME;

		return minGain + (maxGain - minGain) * percentVolume;
	}
}
