/*
 * Fills a slide menu from JSON items, each with a "name" and an "img" drawable id, using the
 * list_menu_section layout and a holder kept in each row's tag. The position second from the end
 * is drawn as a blank row with a hidden icon.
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

public class SlideMenuAdapter extends JsonAdapter {

	private final LayoutInflater inflater;
	
	@Override
	public int getCount() {
		return items.length();
	}

	public SlideMenuAdapter(Context context, int resource, JSONArray items) {
		super(context, resource, items);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder holder;
		try {
			if (v == null) {
				v = inflater.inflate(R.layout.list_menu_section, null);
				holder = new ViewHolder();
				holder.vName = (TextView) v.findViewById(R.id.closeto_name);
				holder.vImg = (ImageView) v.findViewById(R.id.closeto_img);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// With 6 items, position 4 is the blank row; with a single item getCount()-2 is -1, so
			// no row is blank.
			if (pos ==(this.getCount()-2)) {
				holder.vName.setText(" ");
				holder.vImg.setVisibility(View.INVISIBLE);
			} else {
            	JSONObject item = items.getJSONObject(pos);

				if (holder == null) {
					holder = new ViewHolder();
				}
				holder.vName.setText(item.getString("name"));
				// An "img" of zero or less hides the icon instead of loading a resource;
				// visibility is set both ways because rows are recycled.
				if (item.getInt("img") > 0) {
					holder.vImg.setImageResource(item.getInt("img"));
					holder.vImg.setVisibility(View.VISIBLE);

				} else {
					holder.vImg.setVisibility(View.INVISIBLE);
				}

		
			}
		} catch (Exception ex) {
		}
		return v;
	}

	static class ViewHolder {
		TextView vName;
		ImageView vImg;
	}

	static class ViewHeader {
		ImageView vImg;

	}

}
