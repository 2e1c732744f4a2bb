package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources, which lie at the root of the jar.
 */
public final class ImageCache {

	/**
	 * The image "/" + name, ".png" added where missing; null where there is none.
	 */
	public static Image get(String name) {
		if (!name.endsWith(".png")) {
			name = name + ".png";
		}
		try {
			// The leading slash makes the path start at the jar root, not the package. Any
			// failure, including a missing or unreadable image, gives null, so callers must check.
			return Image.createImage(name.startsWith("/") ? name : "/" + name);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * The bytes of a resource, or null where there is none.
	 */
	public static byte[] readBytes(String path) {
		InputStream in = ImageCache.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Stops at the end of the stream, where read returns -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// Any read error drops the partial bytes and returns null.
			in.close();
			return out.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}
}
