/*
 * Streaming JSON writer: each call writes its text to the Writer at once and moves a small state
 * machine forward. mode says what may come next. stack holds the open containers, so that
 * afterValue can return to the enclosing one. comma decides the separator. Example: object()
 * writes "{" with mode 'o'; key("a") writes "a" in quotes and a colon, with mode 'k'; value(1)
 * writes 1, back to 'o' with comma true; endObject() writes "}" and, with the stack empty, ends in
 * 'd'.
 */
package dalteza;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes one JSON text to a Writer, one call at a time, such as
 * <code>w.object().key("a").value(1).endObject()</code>. Every method returns this. A call out of
 * order (a key outside an object, a value where a key is due, an unbalanced end) throws
 * JSONException.
 */
public class JSONWriter {

	/**
	 * 'i' before anything is written, 'o' where a key (or the end of the object) is due, 'k' after a
	 * key, 'a' inside an array, and 'd' once the outermost value is complete.
	 */
	protected char mode;

	protected Writer writer;

	/**
	 * True when the next key or array element needs a comma before it.
	 */
	private boolean comma;

	/**
	 * The open arrays ('a') and objects ('o'), innermost last.
	 */
	private final ArrayList<Character> stack = new ArrayList<Character>();

	public JSONWriter(Writer w) {
		this.mode = 'i';
		this.writer = w;
		// No separator is due before the first value.
		this.comma = false;
	}

	public JSONWriter array() {
		return open('a', "[");
	}

	public JSONWriter endArray() {
		return close('a', "]");
	}

	public JSONWriter object() {
		return open('o', "{");
	}

	public JSONWriter endObject() {
		return close('o', "}");
	}

	public JSONWriter key(String key) {
		if (key == null) { throw new JSONException("Null key."); }
		if (mode != 'o') { throw new JSONException("Misplaced key."); }
		// In an object the comma goes before the key, not the value, so value after a key never
		// writes one.
		write((comma ? "," : "") + JSONObject.quote(key) + ":");
		mode = 'k';
		return this;
	}

	/**
	 * Writes the value as JSONObject.toString would, so a JSONString writes its toJSONString().
	 */
	public JSONWriter value(Object value) {
		beforeValue();
		write(JSONObject.valueToString(value));
		afterValue();
		return this;
	}

	private void beforeValue() {
		// 'o' means a key is due and 'd' means the text is complete, so a value in either place is
		// refused.
		if (mode != 'i' && mode != 'a' && mode != 'k') { throw new JSONException("Misplaced value."); }
		// Only array elements get a comma here; object members got theirs in key.
		if (mode == 'a' && comma) { write(","); }
	}

	private JSONWriter open(char kind, String text) {
		beforeValue();
		write(text);
		stack.add(kind);
		mode = kind;
		// A new container starts with no separator due, whatever the enclosing one had.
		comma = false;
		return this;
	}

	private JSONWriter close(char kind, String text) {
		// Example: endObject right after key, with mode 'k', throws, because a key without its
		// value cannot be closed.
		if (mode != kind) { throw new JSONException(kind == 'a' ? "Misplaced endArray." : "Misplaced endObject."); }
		write(text);
		// The closed container is popped before afterValue reads the new top.
		stack.remove(stack.size() - 1);
		afterValue();
		return this;
	}

	/**
	 * After a complete value: back in the enclosing array or object, or done at the outermost level.
	 */
	private void afterValue() {
		if (stack.isEmpty()) {
			mode = 'd';
		} else {
			mode = stack.get(stack.size() - 1);
			// The finished container counts as one member of its parent, so the parent's next
			// member needs a comma.
			comma = true;
		}
	}

	private void write(String s) {
		try {
			writer.write(s);
		} catch (IOException e) {
			// The IOException is wrapped, so the writer's own failure ends up unchecked as a
			// JSONException.
			throw new JSONException("Write failed", e);
		}
	}
}
