/*
 * Lists countries from a JSONArray, one row per item with a name and an image. Rows always use the
 * list_country_item layout, whatever resource id was passed, and keep their views in a ViewHolder
 * stored in the tag, created once per inflated row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

public class countryAdapter extends JsonAdapter {
	public static final String KeyThumbnailUrl = "imageurl";
	private LayoutInflater inflater;
	private int imagesize = 150;
	private int ResourceID = -1;

	public countryAdapter(Context context, int resource, JSONArray items) {
		super(context, resource, items);
		inflater = LayoutInflater.from(context);
		if (resource > 0)
			ResourceID = resource;
	}

	public int getCount() {
		return items.length();
	}

	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_country_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_country);
			holder.name = (TextView) convertView.findViewById(R.id.name_country);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and "ImageUrlSmall" come from the item's "Country" object, not from the item itself.
		JSONObject country= items.getJSONObject(pos).getJSONObject("Country") ;
		holder.name.setText(country.getString("Name"));
		// The small image URL is passed with the row's image view to the inherited loadimage on
		// every bind, recycled rows included.
		loadimage(holder.img, country.getString("ImageUrlSmall"));

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView img;
	}
}
