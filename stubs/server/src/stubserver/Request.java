package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in: the form fields (query string, x-www-form-urlencoded or
 * multipart/form-data, all UTF-8), the uploaded file parts and the logged-in user.
 */
public final class Request {

	/** A file part of a multipart request. */
	public static final class Upload {
		public final String filename;
		public final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	public final Store store;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	Request(Store store, String query, String contentType, byte[] body) {
		this.store = store;
		parseUrlEncoded(query);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(boundaryOf(contentType), body);
		} else if (body.length > 0) {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The field's value, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The field's trimmed value, or def when it was not sent or is empty. */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.trim().isEmpty() ? def : v.trim();
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public Upload file(String name) {
		return files.get(name);
	}

	/** The user of the sessionID field, or null if none or unknown. */
	public Store.User session() {
		return store.session(param("sessionID"));
	}

	/** The logged-in user; answers 200001 (not logged in) when there is none. */
	public Store.User user() {
		Store.User u = session();
		if (u == null) {
			throw Reply.fail(Reply.NOT_LOGGED_IN, "您还没有登录或登录已过期，请重新登录");
		}
		return u;
	}

	// ---- parsing ----

	private void parseUrlEncoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	private void parseMultipart(String boundary, byte[] body) {
		if (boundary.isEmpty()) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return; // closing delimiter
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				return;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			parsePart(body, start, end);
			pos = next;
		}
	}

	private void parsePart(byte[] body, int start, int end) {
		int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (headEnd < 0 || headEnd > end) {
			return;
		}
		String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
		byte[] data = new byte[end - (headEnd + 4)];
		System.arraycopy(body, headEnd + 4, data, 0, data.length);
		String name = null;
		String filename = null;
		for (String line : head.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-disposition:")) {
				name = headerParam(line, "name");
				filename = headerParam(line, "filename");
			}
		}
		if (name == null) {
			return;
		}
		if (filename != null) {
			files.put(name, new Upload(filename, data));
		} else {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** Value of key="..." (or key=value) in a header line; null when absent. */
	private static String headerParam(String line, String key) {
		for (String part : line.split(";")) {
			part = part.trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = part.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
