/*
 * Plays the WAV path in args[0] while the main thread samples the byte position five times, 200 ms
 * apart. With no argument, args[0] throws before anything plays.
 */
package example;

import org.dorletro.java.MRL.FadePlayer;

/**
 * Plays the WAV file given as the one argument with a FadePlayer, prints the playing position a
 * few times, then stops it, fading out, and shuts the player down.
 */
public class PlayExample {

	public static void main(String[] args) throws InterruptedException {
		FadePlayer player = new FadePlayer(args[0]);
		player.play();
		for (int i = 0; i < 5; i++) {
			System.out.println("Position: " + player.getCurrentPosition() + " bytes");
			Thread.sleep(200);
		}
		player.stop();
		player.shutdown();
	}
}
