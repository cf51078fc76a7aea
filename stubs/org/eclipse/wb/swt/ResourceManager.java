package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for WindowBuilder's generated ResourceManager, which no registry serves: images of a
 * plug-in, whose resources are on the classpath here, made once and cached.
 */
public class ResourceManager extends SWTResourceManager {
	private static final Map<String, Image> images = new HashMap<>();

	/** The image at that path of the plug-in, or null when there is none. */
	public static Image getPluginImage(String symbolicName, String path) {
		return images.computeIfAbsent(symbolicName + '/' + path, key -> {
			// The name only keys the cache here; WindowBuilder reads that bundle.
			try (InputStream stream = ResourceManager.class.getClassLoader().getResourceAsStream(path)) {
				return stream == null ? null : new Image(Display.getCurrent(), stream);
			} catch (IOException e) {
				return null;
			}
		});
	}
}
