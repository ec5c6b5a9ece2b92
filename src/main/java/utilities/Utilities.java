/*
 * Static helpers used across the app: debug logging under one tag, JSON parsing that turns a parse
 * error into null, a check that rejects the server's error answers, and image loading through
 * Glide.
 */
package utilities;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import dalteza.JSONArray;
import dalteza.JSONException;
import dalteza.JSONObject;

public class Utilities {

	public static final String TAG = "Omnilife";

	public static void Log(String msg) {
		Log(TAG, msg);
	}

	public static void Log(String tag, String msg) {
		// String.valueOf makes a null message print as "null".
		android.util.Log.d(tag, String.valueOf(msg));
	}

	/**
	 * The object the text holds, or null where it is null or not a JSON object. Unquoted keys are
	 * accepted, so FragHttp's {rsp:"ERROR", msg:"..."} parses too.
	 */
	public static JSONObject GetJson(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The array the text holds, or null where it is null or not a JSON array.
	 */
	public static JSONArray GetJsonArray(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * False for null and for an error answer such as {rsp:"ERROR", msg:"Missing Data"}.
	 */
	public static boolean IsValidHttpResponse(JSONObject obj) {
		if (obj == null) { return false; }
		// equalsIgnoreCase is called on the literal, so a null rsp gives false and the answer
		// counts as valid instead of throwing.
		return !"ERROR".equalsIgnoreCase(obj.getString("rsp"));
	}

	/**
	 * Loads the url into the view through Glide; a null or empty url loads nothing.
	 */
	public static void LoadImage(Context context, ImageView view, String url) {
		if (url == null || url.length() == 0) { return; }
		Glide.with(context).load(url).into(view);
	}
}
