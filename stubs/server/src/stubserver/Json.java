/*
 * Obj and Arr wrap an insertion-ordered map and a list. write walks any value recursively and also
 * accepts plain Maps and Collections. parse is a recursive-descent Reader over one string with a
 * single cursor, pos. A whole Double below 1e15 in magnitude is written without a fraction, so 3.0
 * becomes 3, and NaN or infinity is written as null. When reading, an escape other than n, r, t,
 * b, f or u yields the character after the backslash. number() takes any run of digits, signs,
 * dots and exponent letters and parses it as a Long, or as a Double if it holds a dot or an
 * exponent.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tiny JSON writer and reader. Values are Obj, Arr, String, Number (Long or Double when
 * read), Boolean and null. Non-ASCII text is written as is (the reply is sent as UTF-8).
 */
public final class Json {

	/** A JSON object keeping its key order; put returns this so replies can be chained. */
	public static final class Obj {
		private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

		public Obj put(String key, Object value) {
			map.put(key, value);
			return this;
		}

		public Object get(String key) {
			return map.get(key);
		}

		public boolean has(String key) {
			return map.containsKey(key);
		}

		public Set<String> keys() {
			return map.keySet();
		}

		/** The value as text ("" when missing or null). */
		public String str(String key) {
			Object v = map.get(key);
			return v == null ? "" : v.toString();
		}

		public long num(String key, long def) {
			Object v = map.get(key);
			if (v instanceof Number) {
				return ((Number) v).longValue();
			}
			try {
				return Long.parseLong(str(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public Obj obj(String key) {
			return (Obj) map.get(key);
		}

		public Arr arr(String key) {
			return (Arr) map.get(key);
		}

		@Override
		public String toString() {
			return write(this);
		}
	}

	/** A JSON array; add returns this. */
	public static final class Arr implements Iterable<Object> {
		private final List<Object> list = new ArrayList<Object>();

		public Arr add(Object value) {
			list.add(value);
			return this;
		}

		public int size() {
			return list.size();
		}

		public Object get(int i) {
			return list.get(i);
		}

		public Obj obj(int i) {
			return (Obj) list.get(i);
		}

		public List<Object> list() {
			return list;
		}

		@Override
		public Iterator<Object> iterator() {
			return list.iterator();
		}

		@Override
		public String toString() {
			return write(this);
		}
	}

	public static Obj obj() {
		return new Obj();
	}

	public static Arr arr() {
		return new Arr();
	}

	/** An array holding the given collection's items. */
	public static Arr arr(Collection<?> items) {
		Arr a = new Arr();
		for (Object o : items) {
			a.add(o);
		}
		return a;
	}

	// ---- writer ----

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Obj) {
			writeMap(sb, ((Obj) v).map);
		} else if (v instanceof Map) {
			writeMap(sb, (Map<?, ?>) v);
		} else if (v instanceof Arr) {
			writeList(sb, ((Arr) v).list);
		} else if (v instanceof Collection) {
			writeList(sb, (Collection<?>) v);
		} else if (v instanceof Boolean) {
			sb.append(v.toString());
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append("null");
			} else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				sb.append((long) d);
			} else {
				sb.append(d);
			}
		} else if (v instanceof Number) {
			sb.append(v.toString());
		} else {
			quote(sb, v.toString());
		}
	}

	private static void writeMap(StringBuilder sb, Map<?, ?> m) {
		sb.append('{');
		boolean first = true;
		for (Map.Entry<?, ?> e : m.entrySet()) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			quote(sb, String.valueOf(e.getKey()));
			sb.append(':');
			write(sb, e.getValue());
		}
		sb.append('}');
	}

	private static void writeList(StringBuilder sb, Collection<?> c) {
		sb.append('[');
		boolean first = true;
		for (Object o : c) {
			if (!first) {
				sb.append(',');
			}
			first = false;
			write(sb, o);
		}
		sb.append(']');
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	// ---- reader ----

	/** Parses JSON text; throws IllegalArgumentException on bad input. */
	public static Object parse(String text) {
		Reader r = new Reader(text);
		r.skipSpace();
		Object v = r.value();
		r.skipSpace();
		if (r.pos != text.length()) {
			throw r.error("trailing text");
		}
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		IllegalArgumentException error(String what) {
			return new IllegalArgumentException("JSON: " + what + " at " + pos);
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		char next() {
			if (pos >= s.length()) {
				throw error("unexpected end");
			}
			return s.charAt(pos++);
		}

		void expect(String word) {
			if (!s.startsWith(word, pos)) {
				throw error("expected " + word);
			}
			pos += word.length();
		}

		Object value() {
			if (pos >= s.length()) {
				throw error("unexpected end");
			}
			char c = s.charAt(pos);
			switch (c) {
			case '{':
				return object();
			case '[':
				return array();
			case '"':
				return string();
			case 't':
				expect("true");
				return Boolean.TRUE;
			case 'f':
				expect("false");
				return Boolean.FALSE;
			case 'n':
				expect("null");
				return null;
			default:
				return number();
			}
		}

		Obj object() {
			Obj o = new Obj();
			pos++;
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == '}') {
				pos++;
				return o;
			}
			while (true) {
				skipSpace();
				if (pos >= s.length() || s.charAt(pos) != '"') {
					throw error("expected key");
				}
				String key = string();
				skipSpace();
				if (next() != ':') {
					throw error("expected :");
				}
				skipSpace();
				o.put(key, value());
				skipSpace();
				char c = next();
				if (c == '}') {
					return o;
				}
				if (c != ',') {
					throw error("expected , or }");
				}
			}
		}

		Arr array() {
			Arr a = new Arr();
			pos++;
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == ']') {
				pos++;
				return a;
			}
			while (true) {
				skipSpace();
				a.add(value());
				skipSpace();
				char c = next();
				if (c == ']') {
					return a;
				}
				if (c != ',') {
					throw error("expected , or ]");
				}
			}
		}

		String string() {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = next();
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = next();
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					if (pos + 4 > s.length()) {
						throw error("bad \\u escape");
					}
					sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default:
					sb.append(e);
				}
			}
		}

		Number number() {
			int start = pos;
			boolean decimal = false;
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (c == '.' || c == 'e' || c == 'E') {
					decimal = true;
				} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
					break;
				}
				pos++;
			}
			String t = s.substring(start, pos);
			if (t.isEmpty()) {
				throw error("unexpected character");
			}
			try {
				return decimal ? (Number) Double.valueOf(t) : (Number) Long.valueOf(t);
			} catch (NumberFormatException ex) {
				throw error("bad number " + t);
			}
		}
	}
}
