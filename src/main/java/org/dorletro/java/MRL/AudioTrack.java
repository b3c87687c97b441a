/*
 * Holds a track's file path or resource name and the byte offset that playback starts from and
 * advances; the offset starts at 0.
 */
package org.dorletro.java.MRL;

public class AudioTrack {

	private int currentPosition;
	private String audioLocation;

	public AudioTrack(String audioPath) {
		audioLocation = audioPath;
		currentPosition = 0;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public String getAudioLocation() {
		return audioLocation;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
}
