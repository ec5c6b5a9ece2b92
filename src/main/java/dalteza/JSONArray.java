/*
 * Ordered list of JSON values behind the adapters and parsers. It is built by put or parsed from
 * text through JSONTokener. Reads check the index first; values are returned as the same lenient
 * types that JSONObject uses. toString writes compact JSON through JSONObject's shared
 * conversions.
 */
package dalteza;

import java.util.ArrayList;

/**
 * An ordered list of JSON values. Reading an index outside 0..length()-1 throws JSONException.
 */
public class JSONArray {

	private final ArrayList<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * Parses the text, which must hold one JSON array. Other JSON values, bad text and null all
	 * throw JSONException.
	 */
	public JSONArray(String source) {
		Object value = JSONTokener.parse(source);
		if (!(value instanceof JSONArray)) { throw new JSONException("Text is not a JSON array"); }
		// Takes the parsed array's elements, so this instance holds exactly what the text held.
		list.addAll(((JSONArray) value).list);
	}

	public int length() {
		return list.size();
	}

	/**
	 * Appends the value, kept as given as in JSONObject.put.
	 */
	public JSONArray put(Object value) {
		list.add(value);
		return this;
	}

	/**
	 * Null where the element is not an object.
	 */
	public JSONObject getJSONObject(int index) {
		Object value = get(index);
		// Null also for JSON null, so callers cannot tell a null element from one of another kind.
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * Null for JSON null; a number comes back as it was written.
	 */
	public String getString(int index) {
		return JSONObject.asString(get(index));
	}

	/**
	 * Compact JSON text, such as [1,"x",{}].
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) { sb.append(','); }
			// Each element is written as JSONObject.toString would write it, so a number read from
			// text keeps its written form.
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.append(']').toString();
	}

	private Object get(int index) {
		// Example: on an array of length 3, index 3 or -1 throws "JSONArray[3] not found.".
		if (index < 0 || index >= list.size()) { throw new JSONException("JSONArray[" + index + "] not found."); }
		return list.get(index);
	}
}
