/*
 * JSON object whose entries keep insertion order, with typed getters of two kinds. getString,
 * getJSONObject and getJSONArray read the map directly and give null when a value is absent or of
 * the wrong kind. getInt, getLong and getBoolean go through require and convert leniently from
 * numbers or text. The package-level conversions here (asString, toLong, valueToString, quote) are
 * also used by JSONArray and JSONWriter, so output and reads stay consistent across all three
 * classes.
 */
package dalteza;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose keys keep the order they were put in. getString, getJSONObject and
 * getJSONArray give null for a missing key or JSON null; getInt, getLong and getBoolean throw
 * JSONException then, as they have no value to give.
 */
public class JSONObject {

	/**
	 * LinkedHashMap is what keeps the put order, and toString writes keys in that order.
	 */
	private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * Parses the text, which must hold one JSON object. Other JSON values, bad text and null all
	 * throw JSONException.
	 */
	public JSONObject(String source) {
		Object value = JSONTokener.parse(source);
		if (!(value instanceof JSONObject)) { throw new JSONException("Text is not a JSON object"); }
		// Takes the parsed object's entries in the order the text listed them.
		map.putAll(((JSONObject) value).map);
	}

	/**
	 * True for a key holding JSON null too.
	 */
	public boolean has(String key) {
		return map.containsKey(key);
	}

	/**
	 * The value is kept as given: a String, Number, Boolean, JSONObject, JSONArray, JSONString or
	 * null (written as JSON null). A key already present keeps its place.
	 */
	public JSONObject put(String key, Object value) {
		if (key == null) { throw new JSONException("Null key"); }
		map.put(key, value);
		return this;
	}

	/**
	 * A number comes back as it was written, so "12.50" stays "12.50"; an object or array comes
	 * back as its JSON text.
	 */
	public String getString(String key) {
		// map.get gives null for both a missing key and JSON null, so the two cannot be told apart
		// here; use has for that.
		return asString(map.get(key));
	}

	public int getInt(String key) {
		// A missing key fails in require; a key holding JSON null gets through require but fails
		// in toLong as "is not a number".
		return toInt(require(key), where(key));
	}

	public long getLong(String key) {
		return toLong(require(key), where(key));
	}

	public boolean getBoolean(String key) {
		return toBoolean(require(key), where(key));
	}

	public JSONObject getJSONObject(String key) {
		Object value = map.get(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public JSONArray getJSONArray(String key) {
		Object value = map.get(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/**
	 * Compact JSON text, such as {"a":1,"b":"x"}.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (sb.length() > 1) { sb.append(','); }
			sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
		}
		return sb.append('}').toString();
	}

	private Object require(String key) {
		// containsKey rather than a null check, so that a present JSON null is reported as a wrong
		// kind, not as not found.
		if (!map.containsKey(key)) { throw new JSONException(where(key) + " not found."); }
		return map.get(key);
	}

	private static String where(String key) {
		return "JSONObject[" + quote(String.valueOf(key)) + "]";
	}

	// ---- conversions shared with JSONArray and JSONWriter ----

	static String asString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * From a number, or from text that holds one; a fraction is cut toward zero.
	 */
	static long toLong(Object value, String where) {
		// Text is parsed as JSON. Example: " 42 " gives 42 and "12.5" gives 12, while "abc",
		// "true" and a quoted "\"5\"" all fail.
		if (value instanceof String) {
			try {
				value = JSONTokener.parse(((String) value).trim());
			} catch (JSONException e) {
				value = null;
			}
			// Only a Literal counts, so text that parses as a boolean, string or container is
			// rejected like bad text.
			if (!(value instanceof JSONTokener.Literal)) { value = null; }
		}
		if (value instanceof Number) { return ((Number) value).longValue(); }
		throw new JSONException(where + " is not a number.");
	}

	static int toInt(Object value, String where) {
		long l = toLong(value, where);
		// The round trip through int catches overflow. Example: 3000000000 becomes a different
		// int, so it throws instead of wrapping.
		if ((int) l != l) { throw new JSONException(where + " is out of int range."); }
		return (int) l;
	}

	/**
	 * From a boolean, or from the text "true" or "false" in any letter case.
	 */
	static boolean toBoolean(Object value, String where) {
		if (value instanceof Boolean) { return (Boolean) value; }
		if (value instanceof String) {
			if (((String) value).equalsIgnoreCase("true")) { return true; }
			if (((String) value).equalsIgnoreCase("false")) { return false; }
		}
		throw new JSONException(where + " is not a boolean.");
	}

	/**
	 * The JSON text of one value: a JSONString writes its own toJSONString(), and anything that is
	 * not a number, boolean, object or array is written as a quoted string of its toString().
	 */
	static String valueToString(Object value) {
		if (value == null) { return "null"; }
		if (value instanceof JSONString) { return ((JSONString) value).toJSONString(); }
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// JSON has no form for NaN or infinity, so they are refused rather than written as
			// invalid text.
			if (Double.isNaN(d) || Double.isInfinite(d)) { throw new JSONException("JSON does not allow " + d); }
		}
		if (value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value.toString();
		}
		// Example: a Character 'x' is written as "x" in quotes, since it is none of the kinds
		// handled above.
		return quote(value.toString());
	}

	/**
	 * The string in double quotes, with quotes, backslashes and control characters escaped.
	 */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
