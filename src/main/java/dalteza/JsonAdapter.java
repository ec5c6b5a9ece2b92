/*
 * Abstract BaseAdapter backed by a JSONArray, one row per element. It gives subclasses such as
 * eventsadapter the counting, item lookup and image loading, so each subclass writes only getView.
 * The context and array are kept in protected fields that getView reads directly.
 */
package dalteza;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import utilities.Utilities;

/**
 * Base for list adapters over a JSONArray: one row per element. Subclasses write getView.
 */
public abstract class JsonAdapter extends BaseAdapter {

	protected Context context;
	protected JSONArray items;

	/**
	 * The resource id is not kept here; subclasses that inflate it store it themselves.
	 */
	public JsonAdapter(Context context, int resource, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		// Reads the array length on every call; items must not be null.
		return items.length();
	}

	/**
	 * The object at pos, or null where that element is not an object.
	 */
	public JSONObject getItem(int pos) {
		return items.getJSONObject(pos);
	}

	public long getItemId(int pos) {
		// The row position doubles as its id, so ids do not stay with the same object if the array
		// is reordered.
		return pos;
	}

	/**
	 * The element at pos as text, for arrays of plain strings such as image urls.
	 */
	public String getItemString(int pos) {
		return items.getString(pos);
	}

	public void loadimage(ImageView view, String url) {
		// The image is loaded with the adapter's context rather than the row's.
		Utilities.LoadImage(context, view, url);
	}
}
