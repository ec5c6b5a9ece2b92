/*
 * Drives a RecyclerView timeline from a JSONArray of feed items. getItemViewType turns each item's
 * "TypeId" into a view type, onCreateViewHolder picks a layout for that type, and ViewHolder looks
 * up the shared child views once per row. onBindViewHolder parses the item's "Payload" JSON string
 * and fills the row per type: text types set a body, news items bind their own title, image and
 * click, and Instagram and media-library items build one tile per entry, each opening another
 * activity when tapped. A final pass sets the header title and, for non-news types, the header
 * text and thumbnail.
 */
package adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrenor.Omnilife.ActiImageView;
import com.Valrenor.Omnilife.ActivMediaView;
import com.Valrenor.Omnilife.Omnilife;
import com.Valrenor.Omnilife.R;
import com.facebook.drawee.view.SimpleDraweeView;

import dalteza.JSONArray;
import dalteza.JSONException;
import dalteza.JSONObject;

import utilities.FragTimer;

public class TimelineRecyclerAdapter extends RecyclerView.Adapter<TimelineRecyclerAdapter.ViewHolder> {

    public static final String KeyThumbnailUrl = "imageurl";
    /**
     * These are the values read from "TypeId"; ids with no case in onCreateViewHolder, such as
     * FEED_TYPE_PLAIN_TEXT or FEED_TYPE_SHOPPING, get an empty View with no children.
     */
    public static final int FEED_TYPE_INVALID = 0;
    public static final int FEED_TYPE_PLAIN_TEXT = 1;
    public static final int FEED_TYPE_GROUP_OFFER = 3;
    public static final int FEED_TYPE_DASHBOARD = 4;
    public static final int FEED_TYPE_NEWS_ITEM = 5;
    public static final int FEED_TYPE_QUICK_REPORT = 6;
    public static final int FEED_TYPE_SHOPPING = 7;
    public static final int FEED_TYPE_PHOTO_GALLERY = 8;
    public static final int FEED_TYPE_INSTAGRAM = 11;
    public static final int FEED_TYPE_DML = 14;
    public static final int FEED_TYPE_ACTION_ITEM = 13;
    public static final int FEED_TYPE_TWITTER = 10;
    public static final int FEED_TYPE_FACEBOOK = 9;
    public static final int FEED_TYPE_CORPORATE = 12;
    public static final int FEED_TYPE_ACHIEVEMENT = 15;
    public static final String TAG = "timelineadapter";

    public long now;
    Omnilife _context;

    private final JSONArray jsonData;
    public TextView timerEt;
    private FragTimer timer;

    private int imagesize = 150;
    private int ResourceID = -1;
    private LayoutInflater inflater;
    private long expires = 0;

    /**
     * The Omnilife activity is kept both to inflate media tiles and to start activities from click
     * listeners; the array is stored by reference and read on every count, type and bind call.
     */
    public TimelineRecyclerAdapter(Omnilife context, JSONArray items) {
        _context = context;
        inflater = LayoutInflater.from(context);
        jsonData = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // Some types share a layout: FEED_TYPE_ACTION_ITEM and FEED_TYPE_DASHBOARD both use
        // list_timeline_action_alert, and FEED_TYPE_GROUP_OFFER and FEED_TYPE_ACHIEVEMENT both use
        // list_timeline_achievement. attachToRoot is false because the RecyclerView attaches the
        // row itself.
        switch (viewType) {
            case FEED_TYPE_NEWS_ITEM:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_newsitem, viewGroup, false);
                break;
            case FEED_TYPE_ACTION_ITEM:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_action_alert, viewGroup, false);
                break;
            case FEED_TYPE_DASHBOARD:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_action_alert, viewGroup, false);
                break;
            case FEED_TYPE_GROUP_OFFER:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_achievement, viewGroup, false);
                break;
            case FEED_TYPE_CORPORATE:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_qivanaalert, viewGroup, false);
                break;
            case FEED_TYPE_TWITTER:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_twitter, viewGroup, false);
                break;
            case FEED_TYPE_FACEBOOK:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_facebook, viewGroup, false);
                break;
            case FEED_TYPE_INSTAGRAM:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_instagram, viewGroup, false);
                break;
            case FEED_TYPE_DML:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_media, viewGroup, false);
                break;
            case FEED_TYPE_ACHIEVEMENT:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_timeline_achievement, viewGroup, false);
                break;
            default:
                // A bare View has no children, so every lookup in ViewHolder returns null and all
                // its view fields stay null.
                v = new View(viewGroup.getContext());
                break;
        }

        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        int type = FEED_TYPE_INVALID;
        JSONObject item = jsonData.getJSONObject(position);
        // The value is read only when a "Type" key is present; an item without it stays
        // FEED_TYPE_INVALID and is created as the bare View.
        if (item.has("Type")) {
            type = item.getInt("TypeId");

        }
        return type;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        JSONObject item = jsonData.getJSONObject(position);
        JSONObject payload = null;
        // When "Payload" is absent, payload stays null and every payload-derived string below
        // falls back to "". When it fails to parse, the error is logged and the method returns
        // before any view is touched, so a recycled row keeps its previous content.
        try {
            if (item.has("Payload"))
                payload = new JSONObject(item.getString("Payload"));
        } catch (JSONException e) {
            Log.d("payload error", e.toString());
            return;
        }
        final int typeid = getItemViewType(position);
        final String title = (item.has("Title") ? item.getString("Title") : "");

        // The thumbnail URL is read from the item itself, and only when a payload exists; an item
        // with a null payload gets "" and so has its image hidden in the final pass.
        String thumburl = (payload != null && item.has("thumburl") ? item.getString("thumburl") : "");

        String _body = (payload != null && payload.has("nohtmlbody") ? payload.getString("nohtmlbody"): "");
        // The header comes from "name", falling back to "headline" when "name" is missing or
        // empty; for example "name": "" with "headline": "Sale" gives "Sale".
        String _header = (payload != null && payload.has("name") ? payload.getString("name"): "");
        if (_header.length() < 1) {
            _header = (payload != null && payload.has("headline") ? payload.getString("headline"): "");

        }

        switch (getItemViewType(position)) {

            // For these text types only a non-empty body is written, so an empty "nohtmlbody"
            // leaves the text view as a recycled row left it.
            case FEED_TYPE_ACTION_ITEM: {
                if (_body.length() > 0) {
                    viewHolder.text.setText(_body);


                }
            }
            break;
            case FEED_TYPE_CORPORATE: {
                if (_body.length() > 0) {
                    viewHolder.text.setText(_body);


                }
            }
            break;
            case FEED_TYPE_GROUP_OFFER: {
                if (_body.length() > 0) {
                    viewHolder.text.setText(_body);


                }
            }
            break;
            case FEED_TYPE_ACHIEVEMENT: {
                if (_body.length() > 0) {
                    viewHolder.text.setText(_body);


                }
            }
            break;
            case FEED_TYPE_DASHBOARD: {
                if (_body.length() > 0) {
                    viewHolder.text.setText(_body);


                }
            }
            break;
            case FEED_TYPE_NEWS_ITEM: {
                // A news item without a payload gets no title, text, image or click listener. Its
                // "id" is captured as a final for the listener, which opens ActivMediaView with
                // frommedialibrary false.
                if (payload != null) {
                    final int newsid = payload.getInt("id");
                    String thumbUrl = (payload.has("thumburl") ? payload.getString("thumburl") : "");
                    if (viewHolder.textTitle != null) {
                        viewHolder.textTitle.setText(payload.has("headline") ? payload.getString("headline") : "");
                    }
                    if (viewHolder.text != null) {
                        viewHolder.text.setText(payload.has("subject") ? payload.getString("subject") : "");
                    }
                    // With an empty URL the image is not replaced, yet the view is still made
                    // visible below.
                    if (thumbUrl.length() > 0) {
                        viewHolder.imgContent.setImageURI(Uri.parse(thumbUrl));
                    }

                    // The listener sends the activity's simple class name as "sourceActivity" and
                    // "home" as "source" along with the news id.
                    viewHolder.holder.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 Intent viewMediaIntent = new Intent(_context, ActivMediaView.class);
                                                                 String callingClassName = _context.getClass().getSimpleName();
                                                                 viewMediaIntent.putExtra("sourceActivity", callingClassName);
                                                                 viewMediaIntent.putExtra("source", "home");

                                                                 viewMediaIntent.putExtra("frommedialibrary", false);
                                                                 viewMediaIntent.putExtra("id", newsid);
                                                                 _context.startActivity(viewMediaIntent);

                                                             }
                                                         }

                    );
                    viewHolder.imgContent.setVisibility(View.VISIBLE);

                }

            }
            break;
            // Facebook and Twitter rows only set a non-empty body, and the final pass never shows
            // a thumbnail for these two types.
            case FEED_TYPE_FACEBOOK:
                if (_body.length() > 0 && viewHolder.text != null) {
                    viewHolder.text.setText(_body);
                }


                break;
            case FEED_TYPE_TWITTER:
                if (_body.length() > 0 && viewHolder.text != null) {
                    viewHolder.text.setText(_body);
                }


                break;
            case FEED_TYPE_INSTAGRAM:
                // Tiles from an earlier bind are removed first; each bind adds a fresh tile per
                // entry, so without this a recycled row would pile up tiles.
                LinearLayout layoutMediaContent = (LinearLayout) viewHolder.holder.findViewById(R.id.layout_media_content);
                if (layoutMediaContent != null)
                    layoutMediaContent.removeAllViews();
                // Tiles come from "entries"; with no payload or no such key the container is left
                // empty after clearing.
                final JSONArray instaMediaTiles = (payload != null && payload.has("entries") ? payload.getJSONArray("entries") : null);
                for (int i = 0; instaMediaTiles != null && i < instaMediaTiles.length(); i++) {
                    JSONObject tile = instaMediaTiles.getJSONObject(i);
                    // The index is copied into a final so each tile's listener opens ActiImageView
                    // at its own position, passing the whole entries array as a JSON string in
                    // "data".
                    final int index = i;
                    if (tile != null) {
                        String thumbUrl = (tile.has("imageurl") ? tile.getString("imageurl") : "");
                        View viewTile = inflater.inflate(R.layout.list_item_media_tile, null);
                        TextView txtTitle = (TextView) viewTile.findViewById(R.id.media_title);
                        TextView text = (TextView) viewTile.findViewById(R.id.media_text);
                        // Instagram tiles leave the title blank and show only the caption.
                        txtTitle.setText("");
                        text.setText(tile.getString("caption"));

                        text.setText((tile.has("caption") ? tile.getString("caption") : ""));
                        if (thumbUrl.length() > 0) {
                            ImageView img = (ImageView) viewTile.findViewById(R.id.img_media);
                            img.setImageURI(Uri.parse(thumbUrl));
                        }
                        viewTile.setClickable(true);
                        viewTile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent viewMediaIntent = new Intent(_context, ActiImageView.class);

                                viewMediaIntent.putExtra("data", instaMediaTiles.toString());
                                viewMediaIntent.putExtra("index", index);
                                _context.startActivity(viewMediaIntent);

                            }
                        });
                        layoutMediaContent.addView(viewTile);
                    }
                }


                break;
            case FEED_TYPE_DML:
                LinearLayout layoutMediaContent_DML = (LinearLayout) viewHolder.holder.findViewById(R.id.layout_media_content);
                if (layoutMediaContent_DML != null)
                    layoutMediaContent_DML.removeAllViews();
                // Media tiles come from "mediatiles", or from "images" when that key is absent;
                // each tile is read for "headline", "nohtmlbody" and "id", and "thumburl" is used
                // when present.
                JSONArray mediaTiles = (payload != null && payload.has("mediatiles") ? payload.getJSONArray("mediatiles") : null);
                if (mediaTiles == null)
                    mediaTiles = (payload != null && payload.has("images") ? payload.getJSONArray("images") : null);

                for (int i = 0; mediaTiles != null && i < mediaTiles.length(); i++) {
                    JSONObject tile = mediaTiles.getJSONObject(i);
                    if (tile != null) {
                        // fTile lets the click listener read the tile's "id" when tapped, opening
                        // ActivMediaView with frommedialibrary true, unlike news items.
                        final JSONObject fTile = tile;
                        String thumbUrl = (tile.has("thumburl") ? tile.getString("thumburl") : "");
                        View viewTile = inflater.inflate(R.layout.list_item_media_tile, null);
                        TextView txtTitle = (TextView) viewTile.findViewById(R.id.media_title);
                        TextView text = (TextView) viewTile.findViewById(R.id.media_text);
                        txtTitle.setText(tile.getString("headline"));
                        text.setText(tile.getString("nohtmlbody"));
                        if (thumbUrl.length() > 0) {
                            ImageView img = (ImageView) viewTile.findViewById(R.id.img_media);
                            img.setImageURI(Uri.parse(thumbUrl));
                        }
                        viewTile.setClickable(true);
                        viewTile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent viewMediaIntent = new Intent(_context, ActivMediaView.class);
                                String callingClassName = _context.getClass().getSimpleName();
                                viewMediaIntent.putExtra("sourceActivity", callingClassName);
                                viewMediaIntent.putExtra("source", "home");

                                viewMediaIntent.putExtra("frommedialibrary", true);
                                viewMediaIntent.putExtra("id", fTile.getInt("id"));
                                _context.startActivity(viewMediaIntent);

                            }
                        });
                        layoutMediaContent_DML.addView(viewTile);

                    }


                }

                break;

        }

        // The title defaults to "" when "Title" is absent, so a recycled row never keeps the
        // previous title. The bare View of an unknown type has no title.
        if (viewHolder.name != null)
            viewHolder.name.setText(title);


        // Every row gets 7 pixels of bottom padding, reapplied on each bind.
        viewHolder.holder.setPadding(0, 0, 0, 7);
        // News rows already set textTitle and imgContent in their own case, so this pass leaves
        // them alone.
        if (typeid != FEED_TYPE_NEWS_ITEM) {
            if (viewHolder.textTitle != null) {
                // An empty header hides the title with GONE so it takes no space; a non-empty one
                // makes it visible again on a recycled row.
                if (_header.length() > 0) {
                    viewHolder.textTitle.setText(_header);
                    viewHolder.textTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textTitle.setVisibility(View.GONE);
                }
            }
            // An image is shown only for a non-empty thumburl on a type other than Facebook or
            // Twitter; otherwise imgContent, when the layout has it, is hidden with GONE.
            if (thumburl.length() > 0 && typeid != FEED_TYPE_FACEBOOK && typeid != FEED_TYPE_TWITTER) {
                if (viewHolder.imgContent != null) {
                    viewHolder.imgContent.setImageURI(Uri.parse(thumburl));
                    viewHolder.imgContent.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.imgContent != null)
                    viewHolder.imgContent.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // The count follows the array's current length, so items added to it appear once the
        // RecyclerView is notified of the change.
        return jsonData.length();
    }

    public View oldGetView(final int pos, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Looks up four shared child views once per row; an id the inflated layout does not contain
     * leaves its field null, and holder is the row itself, used for padding, click listeners and
     * finding the media container.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView textTitle;
        SimpleDraweeView imgContent;
        TextView text;
        View holder;
        public ViewHolder(View itemView) {
            super(itemView);
            holder = itemView;
            name = (TextView) itemView.findViewById(R.id.header_title);
            textTitle = (TextView) itemView.findViewById(R.id.txt_news_title);
            imgContent = (SimpleDraweeView) itemView.findViewById(R.id.img_news);
            text = (TextView) itemView.findViewById(R.id.texttt);
        }


    }

}
