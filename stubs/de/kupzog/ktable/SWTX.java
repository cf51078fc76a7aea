package de.kupzog.ktable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for KTable's SWTX helpers (de.kupzog.ktable, not served by any registry).
 */
public class SWTX {
	/** Loads the image at that path of the classpath. */
	public static Image loadImageResource(Display display, String name) {
		try (InputStream stream = SWTX.class.getResourceAsStream(name)) {
			return new Image(display, stream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
