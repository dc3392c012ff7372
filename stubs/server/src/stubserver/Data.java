/*
 * Returns a seed file as UTF-8 text or parsed JSON, rethrowing read failures as
 * UncheckedIOException.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the seed files in stubs/server/data. The folder is the system property
 * "stubserver.data" if set, else "stubs/server/data" below the working directory when it
 * exists, else "data", so it is found both from the repo root and from stubs/server.
 */
public final class Data {

	public static File dir() {
		String prop = System.getProperty("stubserver.data");
		if (prop != null) {
			return new File(prop);
		}
		File d = new File("stubs/server/data");
		if (d.isDirectory()) {
			return d;
		}
		return new File("data");
	}

	public static String text(String name) {
		try {
			return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("seed file " + name, e);
		}
	}

	/** The seed file parsed as JSON (Json.Obj, Json.Arr, ...). */
	public static Object json(String name) {
		return Json.parse(text(name));
	}
}
