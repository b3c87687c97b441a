/*
 * Steps a Transition by hand until isActive turns false, then checks where alpha ended. justIn and
 * justOut each report the end of a fade only once, as a flag that reading clears.
 */
package org.dorletro.java.MRL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransitionTest {

	// A fade at this speed takes 50 ms.
	private static final float FAST = 20f;

	@Test
	public void fadeInEndsAtOneAndIsJustInOnce() {
		Transition transition = new Transition(FAST);
		transition.activate(true);
		while (transition.isActive())
			transition.fadeIn();

		assertEquals(1f, transition.getAlpha(), 0f);
		assertFalse(transition.justOut());
		assertTrue(transition.justIn());
		assertFalse(transition.justIn());
	}

	@Test
	public void fadeOutEndsAtZeroAndIsJustOutOnce() {
		Transition transition = new Transition(FAST, 1f);
		transition.activate(false);
		while (transition.isActive())
			transition.fadeOut();

		assertEquals(0f, transition.getAlpha(), 0f);
		assertFalse(transition.justIn());
		assertTrue(transition.justOut());
		assertFalse(transition.justOut());
	}

	@Test
	public void lerpClampsOvershootToItsEnd() {
		Transition transition = new Transition(FAST);
		transition.lerp(0f, 1f, 1.5f);
		assertEquals(1f, transition.getAlpha(), 0f);
		transition.lerp(1f, 0f, 1.5f);
		assertEquals(0f, transition.getAlpha(), 0f);
		// lerp sets alpha from the first value toward the second by the third as a fraction,
		// clamped at the end: 1 + (0 - 1) * 0.25 = 0.75, while 1.5 stops at the end value.
		transition.lerp(1f, 0f, 0.25f);
		assertEquals(0.75f, transition.getAlpha(), 0f);
	}
}
