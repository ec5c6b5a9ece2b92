/*
 * Binds each element of a JSONArray of event objects to one list row. getView inflates the row
 * layout given to the constructor only when the list has no recycled row to offer. It caches the
 * five child views in a ViewHolder kept on the row's tag, so later calls skip the lookups. Each
 * call then fills the cached views from the object at that position and passes the image url to
 * JsonAdapter's loadimage.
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

/**
 * Adapter for event rows: name, venue, address, start time and main image.
 */
public class eventsadapter extends JsonAdapter {
    private int ResourceID = -1;
    private LayoutInflater inflater;

    public eventsadapter(Context context, int resource, JSONArray items) {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
        ResourceID = resource;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so only a fresh row pays for
        // inflation and findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ResourceID, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.description_title);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.venue = (TextView) convertView.findViewById(R.id.venue);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each call, because a recycled row still shows the values of
        // the event it held before.
        JSONObject row = items.getJSONObject(pos);
        holder.name.setText(row.getString("Name"));
        holder.venue.setText(row.getString("Venue"));
        holder.location.setText(row.getString("Address"));
        // The time shown is the ready-made Formatted text of the nested StartDate object; no date
        // formatting happens here.
        holder.time.setText(row.getJSONObject("StartDate").getString("Formatted"));
        loadimage(holder.img, row.getString("MainImageUrl"));
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView venue;
        TextView location;
        TextView time;
        ImageView img;
    }
}
