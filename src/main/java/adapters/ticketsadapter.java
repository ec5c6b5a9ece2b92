/*
 * Lists event tickets from a JSON array, one row per event, showing name, venue, address, ticket
 * count, start time and a main image. getView inflates the layout id given to the constructor for
 * a fresh row and caches its six child views in a ViewHolder tag. Every call then reads the row
 * object at pos, plus its nested "TicketTypes" and "StartDate" objects, and binds them.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

public class ticketsadapter extends JsonAdapter {
    public static final String KeyThumbnailUrl = "imageurl";
    private int imagesize = 150;
    private int ResourceID = -1;
    private LayoutInflater inflater;

    public ticketsadapter(Context context,
                                int resource,
                                JSONArray items)
    {
        super(context, resource, items);
        inflater = LayoutInflater.from(context);
        if (resource > 0)
        {
            ResourceID = resource;
        }


    }

    /**
     * The row count is the array length, so an empty array shows no rows.
     */
    public int getCount()
    {
        return items.length();
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflates ResourceID directly, with no check that it is positive.
            convertView = inflater.inflate(ResourceID, null);


            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (TextView) convertView.findViewById(R.id.description_title);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.venue = (TextView) convertView.findViewById(R.id.venue);
            holder.qty = (TextView) convertView.findViewById(R.id.qty);
            holder.time = (TextView) convertView.findViewById(R.id.time);



            convertView.setTag(holder);
        }
        else
        {
            // A recycled row brings its cached views, so only the binding below runs again.
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject row = items.getJSONObject(pos);
        // Writes the full JSON of every bound row to the log at warning level.
        Log.w("row", row.toString());
        JSONObject TicketTypes = row.getJSONObject("TicketTypes");

        holder.name.setText(row.getString("Name"));
        holder.venue.setText(row.getString("Venue"));
        // The count is suffixed with X, so three tickets show as "3X".
        holder.qty.setText(TicketTypes.getString("MyTicketsCount") + "X");
        holder.location.setText(row.getString("Address"));

        JSONObject StartDate = row.getJSONObject("StartDate");
        // The time text is the nested StartDate's "Formatted" string, shown as given.
        holder.time.setText(StartDate.getString("Formatted"));


        String img = row.getString("MainImageUrl");
        // fall back to a default picture when no usable image url is given
        if (img.length() > 6)
        {
            // Reached only for strings longer than six characters; shorter ones, including the
            // empty string, take the default branch.
            loadimage(holder.img, row.getString("MainImageUrl"));
        }
        else
        {
            // loadimage is inherited from JsonAdapter, and both branches call it, so the image
            // view always gets a url.
            loadimage(holder.img, "http://media.trb.com/media/photo/2012-02/103296920-27131614.jpg");
        }


        return convertView;
    }


    private static class ViewHolder
    {
        TextView name;
        TextView venue;
        TextView qty;
        TextView location;
        TextView time;
        ImageView img;

    }


}
