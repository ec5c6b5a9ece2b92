/*
 * Recursive-descent parser over a string, with pos as the only moving state. parse reads one value
 * with nextValue, which dispatches on the next character to nextObject, nextArray, nextString or
 * nextNumber. The containers call back into nextValue for their members and carry a depth count
 * through. Objects and arrays are built with the public JSONObject and JSONArray put methods.
 * Every error reports the current pos, so a failure points at the offending character.
 */
package dalteza;

/**
 * The one parser behind JSONObject(String) and JSONArray(String). It reads standard JSON and also
 * accepts unquoted keys such as {rsp:"ERROR"}, the form FragHttp.getResponse writes. JSON null is
 * kept as Java null, and a number as a Literal that remembers the text it was written as.
 */
class JSONTokener {

	/**
	 * Nesting deeper than this is refused, so hostile text cannot overflow the stack.
	 */
	private static final int MAX_DEPTH = 500;

	private final String text;
	/**
	 * Index of the next unread character; every reader advances it past what it consumes.
	 */
	private int pos = 0;

	private JSONTokener(String text) {
		this.text = text;
	}

	/**
	 * Parses the whole text as one value. Anything but white space after it is an error.
	 */
	static Object parse(String text) {
		if (text == null) { throw new JSONException("Null text"); }
		JSONTokener t = new JSONTokener(text);
		// Starts at depth 0; each object or array adds one before reading its members.
		Object value = t.nextValue(0);
		t.skipWhite();
		// Example: "[1] x" reads the array, then finds "x" and throws.
		if (t.pos < text.length()) { throw t.error("Unexpected text after the value"); }
		return value;
	}

	private JSONException error(String message) {
		return new JSONException(message + " at " + pos);
	}

	private void skipWhite() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) { pos++; }
	}

	/**
	 * The next character that is not white space, or 0 at the end of the text. It is not consumed.
	 */
	private char peek() {
		skipWhite();
		// 0 stands for end of text, so callers compare against it instead of checking length.
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private Object nextValue(int depth) {
		// Example: text opening with more than 500 brackets is refused before the recursion gets
		// deeper.
		if (depth > MAX_DEPTH) { throw error("Nesting too deep"); }
		char c = peek();
		if (c == '{') { return nextObject(depth + 1); }
		if (c == '[') { return nextArray(depth + 1); }
		if (c == '"') { return nextString(); }
		// Only '-' or a digit may start a number, so "+1" and ".5" are rejected as unexpected
		// characters.
		if (c == '-' || (c >= '0' && c <= '9')) { return nextNumber(); }
		// A prefix match, so "truex" reads true and then fails on the 'x' at the next delimiter
		// check or in parse.
		if (text.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
		if (text.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
		if (text.startsWith("null", pos)) { pos += 4; return null; }
		throw error(c == 0 ? "Missing value" : "Unexpected character '" + c + "'");
	}

	private JSONObject nextObject(int depth) {
		JSONObject obj = new JSONObject();
		pos++; // the '{'
		// Handles {} at once, so the loop below always expects a key first.
		if (peek() == '}') { pos++; return obj; }
		while (true) {
			// A quoted key goes through the same escape handling as string values; a bare key must
			// be a name as in {rsp:"ERROR"}.
			String key = peek() == '"' ? nextString() : nextName();
			if (peek() != ':') { throw error("Expected ':' after a key"); }
			pos++;
			// depth was already raised by nextValue, so members of this object share one level.
			obj.put(key, nextValue(depth));
			char c = peek();
			// The delimiter is consumed before it is tested. On a bad one, pos steps back so the
			// error points at it; at end of text c is 0 and the same path reports it.
			pos++;
			if (c == '}') { return obj; }
			if (c != ',') { pos--; throw error("Expected ',' or '}'"); }
		}
	}

	private JSONArray nextArray(int depth) {
		JSONArray arr = new JSONArray();
		pos++; // the '['
		// Handles [] at once, so the loop below always reads an element first.
		if (peek() == ']') { pos++; return arr; }
		while (true) {
			arr.put(nextValue(depth));
			char c = peek();
			pos++;
			if (c == ']') { return arr; }
			if (c != ',') { pos--; throw error("Expected ',' or ']'"); }
		}
	}

	/**
	 * An unquoted key: letters, digits, '_' and '$'.
	 */
	private String nextName() {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			// isLetterOrDigit accepts any Unicode letter, not only ASCII.
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$')) { break; }
			pos++;
		}
		// Example: {:1} or {-a:1} has no name before the colon, so nothing is consumed and this
		// throws.
		if (pos == start) { throw error("Expected a key"); }
		return text.substring(start, pos);
	}

	private String nextString() {
		StringBuilder sb = new StringBuilder();
		pos++; // the opening quote
		while (true) {
			if (pos >= text.length()) { throw error("Unterminated string"); }
			char c = text.charAt(pos++);
			if (c == '"') { return sb.toString(); }
			if (c != '\\') { sb.append(c); continue; }
			if (pos >= text.length()) { throw error("Unterminated string"); }
			c = text.charAt(pos++);
			switch (c) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length() || !text.substring(pos, pos + 4).matches("[0-9a-fA-F]{4}")) {
					throw error("Bad unicode escape");
				}
				// Each escape yields one char, so a surrogate pair arrives as two escapes appended
				// in turn.
				sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			case '"': case '\\': case '/': sb.append(c); break;
			// pos steps back so the error points at the bad escape letter.
			default: pos--; throw error("Bad escape '\\" + c + "'");
			}
		}
	}

	private Literal nextNumber() {
		int start = pos;
		if (text.charAt(pos) == '-') { pos++; }
		// A bare "-" or "-x" has no digits and fails.
		if (digits() == 0) { throw error("Bad number"); }
		if (pos < text.length() && text.charAt(pos) == '.') {
			pos++;
			// "1." with no fraction digits fails.
			if (digits() == 0) { throw error("Bad number"); }
		}
		if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) { pos++; }
			// "1e" or "1e+" with no exponent digits fails.
			if (digits() == 0) { throw error("Bad number"); }
		}
		// Only the matched text is kept; conversion waits until a getter asks for a value.
		return new Literal(text.substring(start, pos));
	}

	private int digits() {
		int start = pos;
		while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') { pos++; }
		return pos - start;
	}

	/**
	 * A number read from JSON text. toString gives the text as written, so "12.50" stays "12.50"
	 * when it is read back with getString or written out again.
	 */
	static final class Literal extends Number {
		private final String text;

		Literal(String text) {
			this.text = text;
		}

		/**
		 * A fraction or exponent is cut toward zero, so "12.50" gives 12.
		 */
		@Override
		public long longValue() {
			try {
				// Succeeds for plain integers; "12.50", "1e3" or a value beyond long fall to the
				// double path, so "1e3" gives 1000.
				return Long.parseLong(text);
			} catch (NumberFormatException e) {
				return (long) Double.parseDouble(text);
			}
		}

		@Override
		public int intValue() { return (int) longValue(); }

		@Override
		public float floatValue() { return Float.parseFloat(text); }

		@Override
		public double doubleValue() { return Double.parseDouble(text); }

		@Override
		public String toString() { return text; }
	}
}
