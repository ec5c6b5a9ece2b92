/*
 * Unchecked error type of the JSON classes, carrying a message and, for a failed write, the
 * underlying IOException.
 */
package dalteza;

/**
 * Thrown when JSON text cannot be parsed, a value is missing or of the wrong kind, or a
 * JSONWriter is used out of order. It is unchecked, so most callers read values without a try.
 */
public class JSONException extends RuntimeException {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
