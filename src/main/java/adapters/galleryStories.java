/*
 * Binds a JSON array of story objects to gallery rows, one row per array element. The constructor
 * stores the row layout id and an inflater. getView inflates that layout only for a fresh row and
 * caches its image and two text views in a ViewHolder tag. It then fills the title from "headline"
 * and the caption from "subject", and loads "thumburl" into the image with Glide.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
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

public class galleryStories extends JsonAdapter
{

    public static final String KeyThumbnailUrl = "imageurl";
    private int imagesize = 150;
    /**
     * Stays -1 unless the constructor is given a positive layout id, and getView inflates only
     * when it is positive.
     */
    private int ResourceID = -1;
    private LayoutInflater inflater;
    public boolean _showthumb = false;
    public Context _context;

    public galleryStories(Context context,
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

    /**
     * The row count is the backing array's length, so an empty array yields no rows.
     */
    public int getCount()
    {
        return items.length();
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        // A new row is built only when the list offers no recycled view; its child views are
        // looked up once and kept in the tag, so later binds skip findViewById.
        if (convertView == null)
        {
            if (ResourceID > 0) convertView = inflater.inflate(ResourceID, null);
            holder = new ViewHolder();
            holder.iViewUser1 = (ImageView) convertView.findViewById(R.id.img);
            holder.caption = (TextView) convertView.findViewById(R.id.caption);
            holder.title = (TextView) convertView.findViewById(R.id.description_title);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read on every call, recycled or not, so a reused row always shows the data for pos.
        JSONObject item = getItem(pos);
        // Download the thumbnail from the Internet.
        String thumb = "";


        if (item != null) {

            // If "thumburl" gives null, thumb stays the empty string, and that empty string is
            // what Glide is then given.
            if (item.getString("thumburl") != null) {
                thumb = item.getString("thumburl");
            }

            //get title of story
            holder.title.setText(item.getString("headline"));
            //get short caption or description
            holder.caption.setText(item.getString("subject"));

            // Uses the context field inherited from JsonAdapter, not _context.
            Glide.with(context).load(thumb).into(holder.iViewUser1);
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
