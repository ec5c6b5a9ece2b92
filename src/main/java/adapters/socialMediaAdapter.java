/*
 * Shows a JSON array of social media posts as rows, each with an image loaded from "imageurl" and
 * a caption from "caption". getView inflates the given layout only for a fresh row and caches its
 * views in a ViewHolder tag. On every bind it sets the caption, makes it visible and loads the
 * image with Glide. It also attaches a touch listener that shows or hides that row's caption.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrenor.Omnilife.R;
import com.bumptech.glide.Glide;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

public class socialMediaAdapter extends JsonAdapter
{

    public static final String KeyThumbnailUrl = "imageurl";
    private int imagesize = 150;
    private int ResourceID = -1;
    private LayoutInflater inflater;
    public boolean _showthumb = false;
    public Context _context;

    public socialMediaAdapter(Context context,
                          int resource,
                          JSONArray items,
                          int Count,
                          int ImgSize,
                          boolean showthumb)
    {
        super(context, resource, items);
        _context = context;

        inflater = LayoutInflater.from(context);
        _showthumb = showthumb;
        if (resource > 0)
        {
            ResourceID = resource;
        }
        if (ImgSize > 0)
        {
            imagesize = ImgSize;
        }
    }

    public int getCount()
    {
        return items.length();
    }

    /**
     * Reset to false at the start of every getView call.
     */
    public boolean showfullcaption = true;
    /**
     * Points at the caption of the most recently inflated row and is overwritten each time a new
     * row is built.
     */
    TextView captionx;
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        if (convertView == null)
        {
            if (ResourceID > 0) convertView = inflater.inflate(ResourceID, null);
            holder = new ViewHolder();
            holder.iViewUser1 = (ImageView) convertView.findViewById(R.id.img);
            holder.caption = (TextView) convertView.findViewById(R.id.caption);
            holder.title = (TextView) convertView.findViewById(R.id.description_title);

            // Applied once when the row is inflated, so recycled rows keep the ten-line limit.
            holder.caption.setMaxLines(10);
            captionx = (TextView) convertView.findViewById(R.id.caption);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, before the item is read.
        showfullcaption = false;
        JSONObject item = getItem(pos);
        // Download the thumbnail from the Internet.
        String thumb = "";


        if (item != null) {

            if (item.getString(KeyThumbnailUrl) != null) {
                thumb = item.getString(KeyThumbnailUrl);
            }

            //get short caption or description
            holder.caption.setText(item.getString("caption"));
            // Forced visible on each bind, so a caption hidden by a touch on a recycled row does
            // not carry over to the item now shown.
            holder.caption.setVisibility(View.VISIBLE);

            Glide.with(context).load(thumb).into(holder.iViewUser1);


            // The listener captures this row view and looks the caption up from it, so a touch
            // affects only its own row.
            final View vv = convertView;

            // touching the image toggles the caption's visibility
            holder.iViewUser1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView xcaption = (TextView) vv.findViewById(R.id.caption);
                    if (xcaption.getVisibility()==View.VISIBLE) xcaption.setVisibility(View.GONE);else xcaption.setVisibility(View.VISIBLE);

                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs; each event delivered here flips the caption once.
                    return false;
                }

            });
        }
        return convertView;
    }


    private static class ViewHolder
    {
        ImageView iViewUser1;
        Gallery gall;
        TextView caption;
        TextView title;

    }
}
