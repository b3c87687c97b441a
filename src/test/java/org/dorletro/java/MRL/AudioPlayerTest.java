/*
 * Drives one AudioPlayer per test against the stub mixer. play returns before the track ends, so
 * each check first waits with await for isPlaying or a byte count to reach a value. It then
 * compares totals worked out from BUFFER and TRACK.
 */
package org.dorletro.java.MRL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sounddevice.StandInMixerProvider;

/**
 * Plays tiny WAV files through the sound-device stand-in in stubs/, which counts the bytes and
 * the gains that reach its line.
 */
public class AudioPlayerTest {

	// 16-bit mono at 8000 Hz: 16000 bytes a second, so a buffer of 800 bytes plays for 50 ms.
	static final AudioFormat FORMAT = new AudioFormat(8000f, 16, 1, true, false);
	/**
	 * TRACK is 2400 frames, 300 ms of sound and exactly six full buffers; longer tracks are
	 * multiples of it so that they can be interrupted.
	 */
	static final int BUFFER = 800;
	static final int TRACK = 4800;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AudioPlayer player;

	/** Writes a WAV file of the given number of data bytes and returns its path. */
	static String wav(File file, int bytes) throws IOException {
		byte[] data = new byte[bytes];
		for (int i = 0; i < bytes; i++)
			data[i] = (byte) i;
		// The stream length is given in frames of 2 bytes, so 4800 bytes become 2400 frames; every
		// size used here is even.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), FORMAT, bytes / FORMAT.getFrameSize()),
				AudioFileFormat.Type.WAVE, file);
		return file.getPath();
	}

	/**
	 * Spins with Thread.yield until the condition holds, and fails the test as timed out after 10
	 * seconds; the conditions read state that the playing thread changes.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	static long played() {
		return StandInMixerProvider.bytesPlayed.get();
	}

	private String track(int bytes) throws IOException {
		return wav(folder.newFile(), bytes);
	}

	/**
	 * Waiting for the start first matters: if isPlaying were still false when called, the second
	 * wait alone would pass at once.
	 */
	private void playToEnd() throws InterruptedException {
		await(player::isPlaying);
		await(() -> !player.isPlaying());
	}

	@Before
	public void setUp() {
		// The stub's counters are static and shared by every player, so they are cleared before
		// each new player.
		StandInMixerProvider.reset();
		player = new AudioPlayer(BUFFER);
	}

	/** The last write of a player that is shut down ends before the next test counts. */
	@After
	public void tearDown() throws InterruptedException {
		player.shutdown();
		await(() -> !player.isPlaying());
	}

	@Test
	public void playsEveryByteOfAFile() throws Exception {
		String track = track(TRACK);
		player.play(track);
		playToEnd();
		assertEquals(TRACK, played());
		assertEquals(0, player.getCurrentPosition());

		// A short track played again as soon as it ends, each time in full.
		String shortTrack = track(16);
		for (int i = 1; i <= 300; i++) {
			player.play(shortTrack);
			// Each short track is 16 bytes, 1 ms of sound, so after the i-th play the total is
			// 4800 + 16i, e.g. 4816, then 4832. The next play begins only once that total is
			// reached and playback has ended.
			long expected = TRACK + i * 16;
			await(() -> played() == expected && !player.isPlaying());
		}

		// A buffer that is not a whole number of frames plays the bytes that each read returns.
		player.shutdown();
		player = new AudioPlayer(BUFFER + 1);
		player.play(track);
		playToEnd();
		// All 4800 bytes still reach the line with 801-byte reads: 9600 from the two full plays
		// plus 4800 from the 300 short ones makes 14400.
		assertEquals(TRACK * 2 + 300 * 16, played());
	}

	@Test
	public void playsFromABytePosition() throws Exception {
		player.play(track(TRACK), 1000);
		playToEnd();
		assertEquals(TRACK - 1000, played());

		// With no path, play(3000) replays the last track from byte 3000, adding 1800 to the 3800
		// played from byte 1000.
		player.play(3000);
		playToEnd();
		assertEquals(TRACK - 1000 + TRACK - 3000, played());

		// A position given while a track plays is kept when that track stops.
		String longTrack = track(TRACK * 4);
		player.play(longTrack);
		await(player::isPlaying);
		long before = played();
		player.play(TRACK * 3);
		playToEnd();
		// From byte 14400 the 19200-byte track has 4800 bytes left; one BUFFER more allows for a
		// write already under way when play was called.
		assertTrue(played() - before <= TRACK + BUFFER);

		player.play(longTrack);
		await(player::isPlaying);
		before = played();
		player.play(longTrack, TRACK * 3);
		playToEnd();
		assertTrue(played() - before <= TRACK + BUFFER);

		// The second call names no real file, yet the negative position alone raises
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> player.play(-1));
		assertThrows(IllegalArgumentException.class, () -> player.play("x.wav", -1));
	}

	@Test
	public void stopEndsPlaybackBeforeTheTrackEnds() throws Exception {
		player.play(track(TRACK * 4));
		await(player::isPlaying);
		player.stop();
		await(() -> !player.isPlaying());
		assertTrue(played() < TRACK * 4);
		assertEquals(0, player.getCurrentPosition());

		// play() with no path restarts the last track and waitForStop blocks until it ends; the
		// 38400 bound holds because the first play was cut short.
		player.play();
		await(player::isPlaying);
		player.waitForStop();
		assertFalse(player.isPlaying());
		assertEquals(0, player.getCurrentPosition());
		assertTrue(played() < TRACK * 8);
	}

	@Test
	public void playingAnotherTrackStopsTheFirst() throws Exception {
		String longTrack = track(TRACK * 4);
		String shortTrack = track(TRACK);
		player.play(longTrack);
		await(player::isPlaying);
		long before = played();
		player.play(shortTrack);
		assertEquals(shortTrack, player.getAudioLocation());
		playToEnd();
		// What is left of the first track is the one buffer that was being written.
		assertTrue(played() - before >= TRACK);
		assertTrue(played() - before <= TRACK + BUFFER);
	}

	@Test
	public void gainFollowsTheVolume() throws Exception {
		player.setVolume(50);
		player.play(track(TRACK * 4));
		await(() -> StandInMixerProvider.gains.size() > 0);
		// Volume v maps to -40 + 46 * v / 100 dB, so 50 gives -17 and 100 gives 6, the top of the
		// stub's gain range.
		assertEquals(-17f, StandInMixerProvider.gains.get(0), 0f);

		player.setVolume(100);
		int writes = StandInMixerProvider.gains.size();
		// The write counted at index writes may have begun before setVolume took effect, so the
		// check skips it and reads the next one.
		await(() -> StandInMixerProvider.gains.size() > writes + 1);
		assertEquals(6f, StandInMixerProvider.gains.get(writes + 1), 0f);

		assertThrows(IllegalArgumentException.class, () -> player.setVolume(101));
		assertThrows(IllegalArgumentException.class, () -> player.setVolume(-1));
	}

	@Test
	public void loopPlaysTheTrackAgainUntilStopped() throws Exception {
		player.setLoop(true);
		player.play(track(TRACK));
		// More than 9600 bytes means the 4800-byte track has started over at least twice.
		await(() -> played() > TRACK * 2);
		player.stop();
		await(() -> !player.isPlaying());
		long stopped = played();
		Thread.sleep(200);
		// No write reaches the line in the 200 ms after stopping, so stop also ends the looping.
		assertEquals(stopped, played());
	}

	@Test
	public void muteStopsAndUnmuteStarts() throws Exception {
		player.mute(true);
		player.play(track(TRACK * 4));
		Thread.sleep(200);
		// While muted, play starts nothing: not one byte in 200 ms, the time of four buffers.
		assertEquals(0, played());
		assertFalse(player.isPlaying());

		// Unmuting starts the track given to the muted play, and muting again stops it partway.
		player.mute(false);
		await(player::isPlaying);
		player.mute(true);
		await(() -> !player.isPlaying());
		assertTrue(played() > 0);
		assertTrue(played() < TRACK * 4);
	}

	@Test
	public void playNeedsATrackAndARunningPlayer() throws Exception {
		assertThrows(NullPointerException.class, player::play);
		String track = track(TRACK);
		player.shutdown();
		assertThrows(IllegalStateException.class, () -> player.play(track));
	}

	@Test
	public void readsATrackFromTheClasspath() throws Exception {
		player.setResourceRead(true);
		// With resource reading on, the name is looked up on the classpath; this test expects
		// tiny.wav to hold 1600 data bytes, 100 ms of sound.
		player.play("tiny.wav");
		playToEnd();
		assertEquals(1600, played());
	}
}
