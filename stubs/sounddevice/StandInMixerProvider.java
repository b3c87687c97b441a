/*
 * Builds both the mixer and its lines as dynamic proxies whose handlers dispatch on the method
 * name.
 */
package sounddevice;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stands in for the sound device, on the test classpath only, for machines with no sound card.
 * Java Sound finds it through META-INF/services. Its one mixer hands out a SourceDataLine in the
 * format asked for; the line plays nothing, but consumes what is written at the format's own rate
 * and keeps count of the bytes and of the gain in force at each write, for tests to read. open,
 * start, drain, close and the members that nothing calls do nothing and answer null, 0 or false.
 */
public class StandInMixerProvider extends MixerProvider {

	public static final AtomicLong bytesPlayed = new AtomicLong();
	public static final List<Float> gains = Collections.synchronizedList(new ArrayList<Float>());

	private static final Mixer.Info INFO = new Mixer.Info("Stand-in", "none", "Stands in for the sound device", "1") {
	};
	private static final Line.Info SOURCE_INFO = new Line.Info(SourceDataLine.class);
	private static final Mixer MIXER = proxy(Mixer.class, (p, m, a) -> {
		switch (m.getName()) {
		case "getMixerInfo":
			return INFO;
		case "getSourceLineInfo":
			return (a == null || SOURCE_INFO.matches((Line.Info) a[0])) ? new Line.Info[] { SOURCE_INFO } : new Line.Info[0];
		case "getTargetLineInfo":
			return new Line.Info[0];
		case "isLineSupported":
			return SOURCE_INFO.matches((Line.Info) a[0]);
		case "getMaxLines":
			return AudioSystem.NOT_SPECIFIED;
		case "getLine":
			return line(((DataLine.Info) a[0]).getFormats()[0]);
		default:
			return null;
		}
	});

	public static void reset() {
		bytesPlayed.set(0);
		gains.clear();
	}

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info != null && !info.equals(INFO))
			throw new IllegalArgumentException("Not a mixer of this provider: " + info);
		return MIXER;
	}

	/**
	 * A gain control in dB from -80 to 6 that keeps the value set, and a write that blocks for as
	 * long as a device takes to play the bytes.
	 */
	private static SourceDataLine line(AudioFormat format) {
		FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80F, 6F, 0.01F, -1, 0F, "dB") {
		};
		return proxy(SourceDataLine.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getFormat":
				return format;
			case "getControl":
				if (a[0] != FloatControl.Type.MASTER_GAIN)
					throw new IllegalArgumentException("Unsupported control type: " + a[0]);
				return gain;
			case "write":
				// Any len is accepted and the array is never read, whereas SourceDataLine.write is
				// specified to throw IllegalArgumentException when len is not a whole number of
				// frames.
				int len = (Integer) a[2];
				gains.add(gain.getValue());
				long nanos = (long) (1e9 * len / format.getFrameSize() / format.getFrameRate());
				Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
				bytesPlayed.addAndGet(len);
				return len;
			default:
				return null;
			}
		});
	}

	/** Answers a member that the handler leaves null with the default of its return type. */
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object result = handler.invoke(p, m, a);
			Class<?> returns = m.getReturnType();
			return (result != null || !returns.isPrimitive() || returns == void.class) ? result
					: Array.get(Array.newInstance(returns, 1), 0);
		}));
	}
}
