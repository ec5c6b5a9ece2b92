/*
 * Binds news entries from a JSONArray into rows with a thumbnail, a headline and a title. Each
 * item carries its content as a JSON string under "Payload", which getView parses with
 * Utilities.GetJson before filling the row: "thumburl" feeds the drawee image, "subject" the
 * headline view and "headline" the title view in upper case.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;
import com.facebook.drawee.view.SimpleDraweeView;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

import utilities.Utilities;

public class NewsAdapter extends JsonAdapter {

	public static final String KeyThumbnailUrl = "imageurl";
	private LayoutInflater inflater;
	private int ResourceID = -1;

	public NewsAdapter(Context context, int resource, JSONArray items) {
		super(context, resource, items);
		inflater = LayoutInflater.from(context);
		if (resource > 0)
			ResourceID = resource;
	}

	public int getCount() {
		return items.length();
	}

	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		// A recycled row is kept, but its child views are looked up again on every call instead of
		// being taken back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(ResourceID, null);
		}
		holder.ImgThumb = (SimpleDraweeView) convertView
				.findViewById(R.id.img_thumb);
		holder.Headline = (TextView) convertView
				.findViewById(R.id.txt_headline);
		holder.Title = (TextView) convertView.findViewById(R.id.txt_title);

		convertView.setTag(holder);
		JSONObject item = items.getJSONObject(pos);

		JSONObject payload =  Utilities.GetJson(item
                .getString("Payload"));
		// A recycled row is cleared first, so a null payload or a missing key leaves it empty.
		holder.ImgThumb.setImageURI(null);
		holder.Headline.setText("");
		holder.Title.setText("");
		if (payload != null) {

			if(payload.has("thumburl")){
				String thumbUrl = payload.getString("thumburl");
				holder.ImgThumb.setImageURI(Uri.parse(thumbUrl));
			}
			if(payload.has("subject")){
				holder.Headline.setText(payload.getString("subject"));
			}
			if(payload.has("headline")){
				// toUpperCase() uses the default locale, so a headline "daily news" is shown as
				// "DAILY NEWS".
				holder.Title.setText(payload.getString("headline").toUpperCase());
			}


		}

		return convertView;
	}

	private static class ViewHolder {
		TextView Title;
		TextView Headline;
		SimpleDraweeView ImgThumb;
	}
}
