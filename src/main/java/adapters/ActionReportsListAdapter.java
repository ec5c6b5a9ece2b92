/*
 * Shows a JSONArray of action reports as list rows, each with an icon and a name on a background
 * colour that alternates by position. getCount follows the inherited items array, and getView
 * reads the item at the same position, setting "Name" as the title and handing "ImageUrl" with the
 * row's icon view to the inherited loadimage.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

public class ActionReportsListAdapter extends JsonAdapter {

	public static final String KeyThumbnailUrl = "imageurl";
	private LayoutInflater inflater;
	private int ResourceID = -1;

	public ActionReportsListAdapter(Context context, int resource, JSONArray items) {
		super(context, resource, items);
		inflater = LayoutInflater.from(context);
		// ResourceID stays -1 unless a positive layout id is passed, and getView inflates
		// ResourceID on every call, so a real layout id is needed.
		if (resource > 0)
			ResourceID = resource;
	}

	public int getCount() {
		return items.length();
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// rows are always inflated fresh, the recycled view is not reused
		convertView = inflater.inflate(ResourceID, null);
		holder.Title = (TextView) convertView.findViewById(R.id.txt_title);
		ImageView img = (ImageView) convertView.findViewById(R.id.icon);

		RelativeLayout back = (RelativeLayout) convertView
				.findViewById(R.id.background);
		// Even positions get #40195d and odd ones #6a2d91; for example position 3 gives 3 % 2 = 1,
		// the second colour.
		if(pos % 2 == 0)
			back.setBackgroundColor(Color.parseColor("#40195d"));
		else
			back.setBackgroundColor(Color.parseColor("#6a2d91"));

		convertView.setTag(holder);

		JSONObject item = items.getJSONObject(pos);
		loadimage(img, item.getString("ImageUrl"));
		holder.Title.setText(item.getString("Name"));

		return convertView;
	}
	
	

	private static class ViewHolder {
		TextView Title;
	}
	
}
