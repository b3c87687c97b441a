/*
 * Checks FadePlayer against the gains that the stub line records. play returns only after the
 * fade-in has been written, so the copied gains already climb from no lower than -40 dB toward
 * -3.2. stop returns with playback over, the volume back at 80 and the track cut short.
 */
package org.dorletro.java.MRL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sounddevice.StandInMixerProvider;

public class FadePlayerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fadesInOnPlayAndOutOnStop() throws Exception {
		StandInMixerProvider.reset();
		// Four seconds of sound, a fade of one second and buffers of 10 ms.
		String track = AudioPlayerTest.wav(folder.newFile(), 64000);
		FadePlayer player = new FadePlayer(1f, 160, track, 80);

		player.play();
		assertEquals(80, player.getVolume());
		// The gains are copied at once, because writes keep adding to the shared list after play
		// returns.
		List<Float> fadeIn = new ArrayList<Float>(StandInMixerProvider.gains);
		// Volume 0 gives the floor of -40 dB, volume 80 gives -40 + 46 * 0.8 = -3.2 dB.
		assertTrue(fadeIn.size() > 1);
		assertTrue(fadeIn.get(0) >= -40f);
		for (int i = 1; i < fadeIn.size(); i++)
			assertTrue(fadeIn.get(i) >= fadeIn.get(i - 1));
		assertTrue(fadeIn.get(fadeIn.size() - 1) > fadeIn.get(0));
		assertTrue(fadeIn.get(fadeIn.size() - 1) <= -3.2f);
		AudioPlayerTest.await(() -> StandInMixerProvider.gains.size() > fadeIn.size());
		// The first write after the fade-in runs at the full -3.2 dB, so the fade ends exactly at
		// the volume.
		assertEquals(-3.2f, StandInMixerProvider.gains.get(fadeIn.size()), 0.001f);

		player.stop();
		assertFalse(player.isPlaying());
		assertEquals(80, player.getVolume());
		assertTrue(AudioPlayerTest.played() < 64000);
		player.shutdown();
	}
}
