/*
 * Shows a JSON array of image url strings as gallery cells, loading each string into its cell's
 * image with Glide. getView inflates the layout only for a fresh cell and caches its views in a
 * ViewHolder tag. It then reads the string at pos through getItemString.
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
import dalteza.JSONException;
import dalteza.JsonAdapter;

public class ticketsadaptergallery extends JsonAdapter
{

    public static final String KeyThumbnailUrl = "imageurl";
    private int imagesize = 150;
    private int ResourceID = -1;
    private LayoutInflater inflater;
    public boolean _showthumb = false;
    public Context _context;

    public ticketsadaptergallery(Context context,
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
        // One cell per array element.
        return items.length();
    }

    public View getView(int pos, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        if (convertView == null)
        {
            if (ResourceID > 0) convertView = inflater.inflate(ResourceID, null);
            holder = new ViewHolder();
            // Caption and title are looked up and cached, but only the image is set in this class.
            holder.iViewUser1 = (ImageView) convertView.findViewById(R.id.img);
            holder.caption = (TextView) convertView.findViewById(R.id.caption);
            holder.title = (TextView) convertView.findViewById(R.id.description_title);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = "";
        try
        {
               // If getItemString throws JSONException, the stack trace is printed and item stays
               // empty, so Glide is handed an empty string for that cell and the call does not
               // fail.
               item = getItemString(pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Download the thumbnail from the Internet.
        String thumb = item;

        // Runs for recycled and fresh cells alike, so a reused cell gets the image for pos rather
        // than the one it last showed.
        Glide.with(context).load(thumb).into(holder.iViewUser1);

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
