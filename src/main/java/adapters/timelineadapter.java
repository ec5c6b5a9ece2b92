/*
 * Builds the rows of a timeline list from a JSON array. Each element carries a Title, a TypeId and
 * a Payload string that is parsed as its own JSON object. getView first reads the shared fields,
 * then picks a layout by TypeId and fills a ViewHolder, often with a click listener that starts
 * another activity with extras from the payload. After the switch, a common pass sets the header
 * title, headline and thumbnail on whatever the holder bound. Separately, UpdateCountdown formats
 * the gap between the now and expires millisecond fields into an HTML countdown in timerEt.
 */
package adapters;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valrenor.Omnilife.ActiImageView;
import com.Valrenor.Omnilife.ActivMediaView;
import com.Valrenor.Omnilife.ActivMessageView;
import com.Valrenor.Omnilife.ActivRGO;
import com.Valrenor.Omnilife.Omnilife;
import com.Valrenor.Omnilife.R;
import com.facebook.drawee.view.SimpleDraweeView;

import dalteza.JSONArray;
import dalteza.JSONException;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

import utilities.FragTimer;

public class timelineadapter  extends JsonAdapter
{
	public final static String TAG = "timelineadapter";
	/**
	 * Key for the thumbnail of each Instagram entry.
	 */
	public static final String KeyThumbnailUrl = "imageurl";

	/**
	 * Matched against the item's TypeId in getView; 0, 1, 6, 7 and 8 have no case there and become
	 * empty views.
	 */
	public final static int FEED_TYPE_INVALID = 0;
	public final static int FEED_TYPE_PLAIN_TEXT = 1;
	public final static int FEED_TYPE_GROUP_OFFER = 3;
	public final static int FEED_TYPE_DASHBOARD = 4;
	public final static int FEED_TYPE_NEWS_ITEM = 5;
	public final static int FEED_TYPE_QUICK_REPORT = 6;
	public final static int FEED_TYPE_SHOPPING = 7;
	public final static int FEED_TYPE_PHOTO_GALLERY = 8;
	public final static int FEED_TYPE_FACEBOOK = 9;
	public final static int FEED_TYPE_TWITTER = 10;
	public final static int FEED_TYPE_INSTAGRAM = 11;
	public final static int FEED_TYPE_CORPORATE = 12;
	public final static int FEED_TYPE_ACTION_ITEM = 13;
	public final static int FEED_TYPE_DML = 14;
	public final static int FEED_TYPE_ACHIEVEMENT = 15;

	/**
	 * Created once from the context and used for every row and every media tile.
	 */
	private LayoutInflater inflater;
	private int imagesize = 150;

    private int ResourceID = -1;
	/**
	 * Used as the source of every Intent, to start activities and to build empty views.
	 */
	Omnilife _context;

	/**
	 * Stopped by UpdateCountdown when the remaining time reaches zero; the null check there allows
	 * it to be absent.
	 */
	private FragTimer timer;
	public TextView timerEt;
	/**
	 * Milliseconds on the same scale as expires, so their difference is the time left.
	 */
	public long now;
	private long expires=0;

	public timelineadapter(Omnilife context, int resource, JSONArray items) {
		super(context, resource, items);
		inflater = LayoutInflater.from(context);
		_context = context;
		ResourceID = resource;
	}

	/**
	 * The row count follows the JSON array given to the constructor, one row per element.
	 */
	@Override
	public int getCount() {
		return items.length();
	}

	// Advances the countdown by one second and renders the remaining time
	void UpdateCountdown()
	{
		// Each call advances the clock by one second, so the display stays correct only if the
		// caller runs this once per second. timerEt must be set before the first call.
		now += 1000;
		// Worked example: if expires - now is 90061000 ms, then seconds is 90061, minutes 1501,
		// hours 25 and days 1; after the modulo steps this is 1 h, 1 min and 1 s, shown as 1 Day
		// 01:01:01.
		long millis = expires - now;

		// A past expiry is clamped to zero, so the display reads 0 Days 00:00:00 instead of
		// negative parts.
		millis = millis > 0 ? millis : 0;

		int seconds = (int) (millis / 1000);
		int minutes = seconds / 60;
		int hours = minutes / 60;
		int days = hours / 24;

		seconds = seconds % 60;
		minutes = minutes % 60;
		hours = hours % 24;
		
		String daysStr = "Days";
		// Each part is padded to two digits and wrapped in bold tags for Html.fromHtml below.
		String hoursStr = "<b>" + (hours < 10 ? "0" : "") + String.valueOf(hours) + "</b>";
		String minStr = "<b>" + (minutes < 10 ? "0" : "") + String.valueOf(minutes) + "</b>";
		String secStr = "<b>" + (seconds < 10 ? "0" : "") + String.valueOf(seconds) + "</b>";
		
		daysStr = "<b>"+String.valueOf(days)+"</b> Days";
		// Only exactly one day takes the singular; zero and two or more keep Days.
		if(days==1)
			daysStr = "<b>"+String.valueOf(days)+"</b> Day";
		
		
		hoursStr += ":";
		minStr += ":";
		secStr += " ";
		
		daysStr = daysStr + " " + hoursStr + minStr + secStr;
		// trim drops the space appended to secStr, so the text ends with the seconds.
		daysStr = daysStr.trim();

		// Html.fromHtml turns the b tags into bold spans.
		timerEt.setText(Html.fromHtml(daysStr));
		
		if (millis == 0 && timer != null)
			timer.Stop();
	}

	/**
	 * Every branch assigns convertView, so a recycled view passed in is never reused; each call
	 * inflates a fresh row or returns an empty View.
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		JSONObject theview = getItem(pos);
		JSONObject payload=null;
		try
		{
			// Payload arrives as a JSON-encoded string rather than a nested object, so it is
			// parsed on its own. If that parse fails, the row is left as an empty view.
			if(theview.has("Payload"))
				payload = new JSONObject(theview.getString("Payload"));
		} catch (JSONException e)
		{
			Log.d("payload error",e.toString());
			// An unparseable payload gives a blank row instead of a failure for the whole list.
			return new View(_context);
		}
		String type ="";
		if(theview.has("Type"))
		type = theview.getString("Type");
		// Left at 0 (FEED_TYPE_INVALID) when no id is read, which falls to the default branch.
		int typeid = 0;
		if(theview.has("Type"))
		typeid = theview.getInt("TypeId");
		String title = "";
		if(theview.has("Title"))
		title = theview.getString("Title");
		// The thumbnail comes from the item itself, not the payload, yet it is read only when a
		// payload was parsed.
		String thumburl = "";
		if(theview.has("thumburl"))
		if (payload!=null && theview.has("thumburl"))
			 thumburl = theview.getString("thumburl");

		String text =  "";
		// Body text prefers nohtmlbody and falls back to text when that key is missing or empty;
		// with neither, text stays empty and no branch overwrites its layout text.
		if (payload!=null && payload.has("nohtmlbody"))
			text = payload.getString("nohtmlbody");
		if (text.length() < 1)
			if (payload!=null && payload.has("text"))
				text = payload.getString("text");
		String headline =  "";
		// Headline prefers name and falls back to headline, under the same empty-or-missing rule.
		if (payload!=null && payload.has("name"))
			headline = payload.getString("name");
		if (headline.length() < 1)
			if (payload!=null && payload.has("headline"))
				headline = payload.getString("headline");

		// Each recognised TypeId inflates a new row and replaces convertView. Ids without a case
		// leave holder null and get an empty view.
		switch (typeid)
		{
				// Same layout as action items, but its image visibility is left to the common pass
				// after the switch.
				case FEED_TYPE_DASHBOARD:
					convertView = inflater.inflate(R.layout.list_timeline_action_alert, null);
					holder = new ViewHolder();
					holder.name = (TextView) convertView
							.findViewById(R.id.header_title);

				holder.textTitle = (TextView) convertView
									.findViewById(R.id.txt_news_title);
				holder.text = (TextView) convertView
									.findViewById(R.id.texttt);

					holder.imgContent = (SimpleDraweeView) convertView
							.findViewById(R.id.img_news);

				convertView.setTag(holder);
				if (text.length() > 0) {
					holder.text.setText(text);
				}
					break;
			// Media library rows: the tiles come from mediatiles, or from images only when
			// mediatiles is absent.
			case FEED_TYPE_DML:
				convertView = inflater.inflate(R.layout.list_timeline_media,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.header_title);

				convertView.setTag(holder);
				LinearLayout layoutMediaContent = ((LinearLayout) convertView
						.findViewById(R.id.layout_media_content));
				// Clears any child views the inflated layout holds before the tiles are added.
				if (layoutMediaContent != null)
					layoutMediaContent.removeAllViews();
				JSONArray datas = null;

				if (payload!=null &&payload.has("mediatiles"))
					datas = payload.getJSONArray("mediatiles");
				if (datas == null) {
					if (payload!=null &&payload.has("images"))
						datas = payload.getJSONArray("images");
				}

				// The null test in the condition makes the loop run zero times when neither array
				// is present.
				for (int i = 0; datas != null && i < datas.length(); i++)
				{
					JSONObject d = datas.getJSONObject(i);

					if (d != null) {
						String media_thumb = "";

						if (d.has("thumburl"))
							media_thumb = d.getString("thumburl");
						View viewTile = inflater.inflate(
								R.layout.list_item_media_tile, null);
						TextView txtTitle = (TextView) viewTile
								.findViewById(R.id.media_title);
						TextView txtText = (TextView) viewTile
								.findViewById(R.id.media_text);

						// Tile title comes from the entry's headline and tile text from its
						// subject.
						txtTitle.setText(d.getString("headline"));
						txtText.setText(d.getString("subject"));
						if (media_thumb.length() > 0) {
							ImageView img = (ImageView) viewTile
									.findViewById(R.id.img_media);
							img.setImageURI(Uri.parse(media_thumb));
						}
						// The final copy lets the listener read this tile's id at click time.
						final JSONObject fTile = d;
						viewTile.setClickable(true);
						viewTile.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v) {
								Intent i = new Intent(_context,ActivMediaView.class);
								String srcact = context.getClass().getSimpleName();
								i.putExtra("sourceActivity", srcact);
								i.putExtra("source", "home");
								// True here and false for news rows, so the media screen can tell
								// the two sources apart.
								i.putExtra("frommedialibrary", true);
								i.putExtra("id",fTile.getInt("id"));
								_context.startActivity(i);
							}
						});
						layoutMediaContent.addView(viewTile);
					}
				}
				break;

			// Corporate rows open a message screen with the payload's headline, body and
			// thumbnail.
			case FEED_TYPE_CORPORATE:
				convertView = inflater.inflate(R.layout.list_timeline_qivanaalert, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.header_title);
				holder.imgContent = (SimpleDraweeView) convertView
						.findViewById(R.id.img_news);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.txt_news_title);
				holder.text = (TextView) convertView
						.findViewById(R.id.texttt);
				convertView.setTag(holder);

				if (text.length() > 0) {
					holder.text.setText(text);
				}
				// An empty object stands in when there is no payload, so the listener has a
				// non-null object to query.
				final JSONObject alert = payload != null ? payload : new JSONObject();
				final String alertthumb = thumburl;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(_context, ActivMessageView.class);
						// The payload's own thumburl wins; otherwise the item-level thumburl
						// captured above is passed.
						i.putExtra("thumburl", alert.has("thumburl") ? alert.getString("thumburl") : alertthumb);
						i.putExtra("text", alert.getString("headline"));
						i.putExtra("details", alert.getString("nohtmlbody"));
						_context.startActivity(i);
					}
				});
				break;

			// Achievement rows show text only and get no click handler.
			case FEED_TYPE_ACHIEVEMENT:
				convertView = inflater.inflate(R.layout.list_timeline_achievement, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.header_title);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.txt_news_title);
				holder.imgContent = (SimpleDraweeView) convertView
						.findViewById(R.id.img_news);
				holder.text = (TextView) convertView
						.findViewById(R.id.texttt);
				convertView.setTag(holder);

				if (text.length() > 0) {
					holder.text.setText(text);
				}
				break;

			case FEED_TYPE_ACTION_ITEM:
				convertView = inflater.inflate(R.layout.list_timeline_action_alert, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.header_title);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.txt_news_title);
				holder.text = (TextView) convertView
						.findViewById(R.id.texttt);
				holder.imgContent = (SimpleDraweeView) convertView
						.findViewById(R.id.img_news);
				convertView.setTag(holder);
				// Hidden here, but the common pass below makes the image visible again when
				// thumburl is non-empty.
				holder.imgContent.setVisibility(View.GONE);

				if (text.length() > 0) {
					holder.text.setText(text);
				}
				break;

			case FEED_TYPE_NEWS_ITEM:

				// News rows fill title, text and image from the payload themselves; the common
				// pass skips them.
				convertView = inflater.inflate(R.layout.list_timeline_newsitem, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
							.findViewById(R.id.header_title);

				holder.imgContent = (SimpleDraweeView) convertView
									.findViewById(R.id.img_news);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.txt_news_title);
				holder.text = (TextView) convertView
							.findViewById(R.id.texttt);

				convertView.setTag(holder);

						if (payload != null)
						{
							// Captured as final so the click listener opens this news item.
							final int newsid = payload.getInt("id");
							String qimageurl = "";
							if(payload.has("thumburl"))
								qimageurl = payload.getString("thumburl");
									if (holder.textTitle != null) {
										holder.textTitle.setText(payload.has("headline")?payload.getString("headline"):"");
									}
									if (holder.text != null) {
										holder.text.setText(payload.has("subject")?payload.getString("subject"):"");
									}

										// thumbnails are loaded through the resizing proxy
										qimageurl = qimageurl.replaceAll("http://", "");
										// A thumbnail with either scheme loses it, and the rest is
										// sent to the resizing proxy with a height of 80; an empty
										// thumbnail skips both steps.
										qimageurl = qimageurl.replaceAll("https://", "");
										if (qimageurl.length() > 0)
											qimageurl = "http://images.weserv.nl/?url=" + qimageurl + "&h=80";
										if (qimageurl.length() > 0) {
											holder.imgContent.setImageURI(Uri.parse(qimageurl));
										}

							convertView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(_context, ActivMediaView.class);
									String srcact = context.getClass().getSimpleName();
									i.putExtra("sourceActivity", srcact);
									i.putExtra("source", "home");
									i.putExtra("frommedialibrary", false);
									i.putExtra("id", newsid);
									_context.startActivity(i);
								}
							});

							// Made visible even when no thumbnail URL was set.
							holder.imgContent.setVisibility(View.VISIBLE);
						}

						break;
			// Facebook and Twitter rows show text only; the common pass hides their image even
			// when thumburl is set.
			case FEED_TYPE_FACEBOOK:
				convertView = inflater.inflate(R.layout.list_timeline_facebook, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
					.findViewById(R.id.header_title);

				holder.imgContent = (SimpleDraweeView) convertView
					.findViewById(R.id.img_news);
                holder.textTitle = (TextView) convertView
                        .findViewById(R.id.txt_news_title);
				holder.text = (TextView) convertView
					.findViewById(R.id.texttt);
				convertView.setTag(holder);

				if(text.length() > 0)
				if(holder.text!=null)
				{
								holder.text.setText(text);
				}

						break;
			case FEED_TYPE_TWITTER:

				convertView = inflater.inflate(R.layout.list_timeline_twitter, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.header_title);

				holder.imgContent = (SimpleDraweeView) convertView
						.findViewById(R.id.img_news);
                holder.textTitle = (TextView) convertView
                        .findViewById(R.id.txt_news_title);

				holder.text = (TextView) convertView
						.findViewById(R.id.texttt);
				convertView.setTag(holder);

						if(text.length() > 0)
							if(holder.text!=null)
							{

								holder.text.setText(text);
							}

						break;
			case FEED_TYPE_INSTAGRAM:

				// Instagram rows build one tile per entry under entries, with the title hidden and
				// the caption as text.
				convertView = inflater.inflate(R.layout.list_timeline_instagram, null);
						holder = new ViewHolder();
						holder.name = (TextView) convertView
								.findViewById(R.id.header_title);

						convertView.setTag(holder);
						 layoutMediaContent = ((LinearLayout) convertView
								.findViewById(R.id.layout_media_content));
						if (layoutMediaContent != null)
							layoutMediaContent.removeAllViews();
						JSONArray mediaTiles = null;

						if (payload!=null &&payload.has("entries"))
							mediaTiles = payload.getJSONArray("entries");
                     for (int i = 0; mediaTiles != null && i < mediaTiles.length(); i++)
						{
							// Final copy of the loop index so each tile's listener keeps its own
							// position.
							final int index = i;
							JSONObject d = mediaTiles.getJSONObject(i);
							if (d != null) {
								String media_thumb = "";

								if (d.has(KeyThumbnailUrl))
									media_thumb = d.getString(KeyThumbnailUrl);
								if (typeid == FEED_TYPE_INSTAGRAM) {
									if(d.has(KeyThumbnailUrl))
										media_thumb = d.getString(KeyThumbnailUrl);
								}
								final View viewTile = inflater.inflate(
										R.layout.list_item_media_tile, null);
								TextView txtTitle = (TextView) viewTile
										.findViewById(R.id.media_title);
								TextView txtText = (TextView) viewTile
										.findViewById(R.id.media_text);
								txtTitle.setText("");
								txtText.setText(d.getString("caption"));
								txtTitle.setVisibility(View.GONE);

								if (typeid == FEED_TYPE_INSTAGRAM) {
									// Sets the caption again, with an empty string when the entry
									// has no caption key.
									txtText.setText(d.has("caption")?d.getString("caption"):"");

								}

								if (media_thumb.length() > 0) {
									ImageView img = (ImageView) viewTile
											.findViewById(R.id.img_media);
									img.setImageURI(Uri.parse(media_thumb));
								}
								viewTile.setClickable(true);
								final JSONArray fTiles = mediaTiles;
								viewTile.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent i = new Intent(_context,ActiImageView.class);
										// The whole entries array is passed as a string along with
										// this tile's index, so the image screen receives every
										// entry and knows which was tapped.
										i.putExtra("data", fTiles.toString());
										i.putExtra("index", index);
										_context.startActivity(i);

									}
								});
								layoutMediaContent.addView(viewTile);
							}
						}

				break;

			// Group offers reuse the achievement layout and open the offer screen on click.
			case FEED_TYPE_GROUP_OFFER:
				convertView = inflater.inflate(R.layout.list_timeline_achievement, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.header_title);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.txt_news_title);
				holder.imgContent = (SimpleDraweeView) convertView
						.findViewById(R.id.img_news);
				holder.text = (TextView) convertView
						.findViewById(R.id.texttt);
				convertView.setTag(holder);

						if (text.length() > 0) {
							holder.text.setText(text);
						}
						// Falls back to -1 when there is no payload to read an id from.
						final int offerid = payload != null ? payload.getInt("id") : -1;
						convertView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(_context, ActivRGO.class);
								i.putExtra("id", offerid);
								_context.startActivity(i);
							}
						});
					break;
			default:
				// Empty placeholder for ids without a case; holder stays null, so the common pass
				// below does nothing for it.
				convertView = new View(_context);
				break;
		}

		// Every bound holder sets name, so the item's Title is the header of each non-empty row.
		if (holder != null) {

			holder.name.setText(title);
		}

		// Seven pixels of bottom padding separate consecutive rows.
		convertView.setPadding(0, 0, 0, 7);

		// News rows fill their title and image from the payload above, so this block skips them, as
		// it skips the empty views. DML and Instagram holders have no textTitle or imgContent, so
		// the null checks leave those rows untouched.
		if (!type.equalsIgnoreCase("DML"))
			if (typeid != FEED_TYPE_NEWS_ITEM && holder != null) {
				if (holder.textTitle != null)
					if (headline.length() > 0) {
						holder.textTitle.setText(headline);
						holder.textTitle.setVisibility(View.VISIBLE);
					} else {
						holder.textTitle.setVisibility(View.GONE);
					}



				// The image is shown only when thumburl is non-empty and the row is not Facebook
				// or Twitter; otherwise any bound image view is hidden.
				if (thumburl.length() > 0 && !(typeid == FEED_TYPE_FACEBOOK || typeid == FEED_TYPE_TWITTER)) {
					if (holder.imgContent != null) {
						holder.imgContent.setImageURI(Uri.parse(thumburl));
						holder.imgContent.setVisibility(View.VISIBLE);
					}
				} else if (holder.imgContent != null)
					holder.imgContent.setVisibility(View.GONE);
			}

		
		return convertView;
	}

	


	/**
	 * Holds the row's views; fields a layout does not bind (DML and Instagram bind only name) stay
	 * null, which is why the common pass checks textTitle and imgContent before use.
	 */
	private static class ViewHolder {
		TextView name, text,textTitle;

		SimpleDraweeView imgContent;
	}
}
