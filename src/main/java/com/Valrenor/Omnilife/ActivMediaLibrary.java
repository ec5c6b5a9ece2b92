/*
 * Shows a media library screen: one GET request fetches a feed. The first feed item's embedded
 * tile list becomes an auto-advancing image pager, and each later item becomes a titled row of
 * tiles built in code. The response flows from GetMedia through SetMedia, which stores both lists
 * in static fields, to SetupFeaturedMediaList and SetupMediaContentList. The pager adapter and the
 * tile click handler read those static fields again later, so the fields must stay in step with
 * the views built from them. The repeating pager task is scheduled on mHandler and removed in
 * onDestroy.
 */
package com.Valrenor.Omnilife;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONArray;
import dalteza.JSONObject;

import utilities.Utilities;

public class ActivMediaLibrary extends ActivFrag {
    /**
     * Each page is an ImageDetailFragment built from the FeaturedMedia entry at its position. The
     * page count is fixed when the adapter is made, while entries are read on demand, so the count
     * must match whatever FeaturedMedia array is current when pages are created.
     */
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            JSONObject item = Omnilife.FeaturedMedia.getJSONObject(position);
            ImageDetailFragment showimage = null;
            if (item != null) {
                showimage = ImageDetailFragment.newInstance(item);
            }

            return showimage;
        }
    }

    private static final String TAG = "ActivMediaLibrary";
    /**
     * Set before a request is sent and cleared in both callbacks, so GetMedia starts no second
     * request while one is pending.
     */
    private boolean RequestingMedia = false;
    private ProgressDialog DialogLoadMedia = null;
    private LayoutInflater inflater = null;
    private boolean IsFeaturedAnimating = false;
    private ImagePagerAdapter mPagerAdapter;
    /**
     * Number of featured pages; updateImage wraps back to page 0 when the pager is on the last
     * one.
     */
    public int gallerysize = 0;

    private Handler mHandler;
    /**
     * Delay in milliseconds that mStatusChecker waits before each reschedule of itself.
     */
    private int mInterval = 5000; // 5 seconds
    private ViewPager viewPager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending auto-advance so mStatusChecker cannot run against this activity's
        // pager after it is destroyed; the dialog is dismissed in case the request was still
        // pending.
        mHandler.removeCallbacks(mStatusChecker);
        if (DialogLoadMedia != null)
            DialogLoadMedia.dismiss();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activ_media_library);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(head_title.getText().toString().toUpperCase());

        inflater = LayoutInflater.from(this);
        mHandler = new Handler();
        // The request starts before viewPager is looked up below. The library delivers the
        // response through the main thread's queue, so SetupFeaturedMediaList runs only after
        // onCreate has returned and viewPager is set.
        GetMedia();

        ImageView menubutton = (ImageView) findViewById(R.id.img_arrow);
        menubutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuToggle(true);
                    }
                }
        );

        SetupSlideMenu(this);

        // Report the screen view to analytics
        Tracker t = ((Global) getApplication()).getTracker();
        t.setScreenName("MediaLibrary");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Back goes to the home screen through PushToHome instead of the default back behaviour.
     */
    public void onBackPressed() {
        PushToHome();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    private void GetMedia() {
        if (!RequestingMedia) {
            AsyncHttpClient client = new AsyncHttpClient();
            // The session and app key are sent as headers on the feed request.
            client.addHeader("session-id", Omnilife.SessionID);
            client.addHeader("app-key", Global.API_KEY);
            // The dialog is cancelable, but cancelling only hides it. The request keeps running,
            // and RequestingMedia stays set until a callback arrives.
            DialogLoadMedia = ProgressDialog.show(this, null, null);
            DialogLoadMedia.setCancelable(true);
            RequestingMedia = true;
            client.setTimeout(60000);

            client.get(Omnilife.GetApiPostUrl() + "Feed/14", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String rsp) {
                    // A response that arrives after the activity is destroyed is dropped before
                    // any view or dialog is touched.
                    if (isDestroyed()) { return; }
                    Log.d(TAG, rsp);
                    DialogLoadMedia.dismiss();
                    RequestingMedia = false;
                    SetMedia(rsp);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (isDestroyed()) { return; }
                    Log.d("Media Failure", String.valueOf(content));
                    // The failure is reported through the inherited error method before the flag
                    // is cleared and the dialog closed.
                    ActivMediaLibrary.this.error(content, error);
                    RequestingMedia = false;
                    DialogLoadMedia.dismiss();
                }
            });
        }
    }

    private void StartTimer() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    private void SetMedia(String httpResponse) {
        // A null or empty body leaves both static lists and the screen unchanged.
        if (httpResponse != null && httpResponse.length() > 0) {
            JSONObject mediaData = Utilities.GetJson(httpResponse);
            if (mediaData != null) {
                // Always have the first feed item here as the new MediaList
                Omnilife.FeaturedMedia = Utilities.GetJson(mediaData.getJSONArray("FeedItems").getJSONObject(0).getString("Payload")).getJSONArray("mediatiles");
                JSONArray contentsectionlist = new JSONArray();
                // Items from index 1 onward become the content sections: a feed of 4 items gives 3
                // sections, and a feed of 1 item gives an empty list.
                if (mediaData.getJSONArray("FeedItems").length() > 1) {
                    for (int i = 1; i < mediaData.getJSONArray("FeedItems").length(); i++) {
                        contentsectionlist.put(mediaData.getJSONArray("FeedItems").getJSONObject(i));
                    }
                    Omnilife.ContentSectionList = contentsectionlist;
                } else {
                    Omnilife.ContentSectionList = new JSONArray();
                }
                // Both builders read the static fields set just above, so they must run after
                // them.
                SetupFeaturedMediaList();
                SetupMediaContentList();
            }
        }
    }

    // Advances the featured pager and reschedules itself while the activity is alive
    Runnable mStatusChecker = new Runnable() {
        public void run() {
            // Runs on the main thread through mHandler, so it can move the pager directly.
            updateImage();
            if (!isFinishing())
                mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    void startRepeatingTask() {
        // Runs the first step at once instead of posting it, so the pager moves from page 0 to
        // page 1 immediately and then every mInterval milliseconds.
        mStatusChecker.run();
    }


    protected void updateImage() {

        int index = viewPager.getCurrentItem();

        // Wraps around: with gallerysize 3 the pages go 0, 1, 2, 0 and so on.
        if (index == gallerysize - 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(index + 1);
        }

    }

    private void SetupFeaturedMediaList() {
        // With no featured tiles nothing is set up, so the pager keeps no adapter and gallerysize
        // stays 0.
        if (Omnilife.FeaturedMedia != null && Omnilife.FeaturedMedia.length() != 0) {
            mPagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), Omnilife.FeaturedMedia.length());
            viewPager.setAdapter(mPagerAdapter);

            // Keeps two pages on each side of the current one alive, so nearby images need not be
            // rebuilt while the pager cycles.
            viewPager.setOffscreenPageLimit(2);

            gallerysize = Omnilife.FeaturedMedia.length();

            // A single page is left still; the repeating task starts only when there is another
            // page to move to.
            if (gallerysize > 1)
                startRepeatingTask();

        }

    }

    /**
     * Builds the section title bar. Padding is in pixels, and the text size of 20 is in scaled
     * pixels, the TextView default unit. Its fill matches the tile wrapper and the content layout.
     */
    private TextView GetContentHeader(String Title) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvSectionHeader = new TextView(this);
        tvSectionHeader.setLayoutParams(params);
        tvSectionHeader.setPadding(10, 10, 10, 10);
        tvSectionHeader.setTextSize(20);
        tvSectionHeader.setBackgroundColor(0xFF6A2D91);
        tvSectionHeader.setTextColor(getResources().getColor(R.color.white));
        tvSectionHeader.setText(Title);

        return tvSectionHeader;
    }

    private HorizontalScrollView GetContentScrollView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        scrollView.setLayoutParams(params);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Lets the tile row stretch to the full width when its tiles are narrower than the screen.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    /**
     * A padded strip added after each section, in the same fill as the scroll view, to separate
     * sections.
     */
    private LinearLayout GetSpace() {
        LinearLayout.LayoutParams paramsFill1Height = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutWrapper = new LinearLayout(this);
        layoutWrapper.setLayoutParams(paramsFill1Height);
        layoutWrapper.setPadding(15, 15, 15, 15);
        layoutWrapper.setBackgroundColor(0xFF3D1859);
        layoutWrapper.setOrientation(LinearLayout.HORIZONTAL);
        return layoutWrapper;
    }

    /**
     * Horizontal row holding one section's tiles. A HorizontalScrollView takes a single child, so
     * every tile goes into this wrapper.
     */
    private LinearLayout GetContentScrollViewLinearWrapper() {
        LinearLayout.LayoutParams paramsFill2Height = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout layoutWrapper = new LinearLayout(this);
        layoutWrapper.setLayoutParams(paramsFill2Height);
        layoutWrapper.setPadding(10, 10, 10, 0);
        layoutWrapper.setBackgroundColor(0xFF6A2D91);
        layoutWrapper.setOrientation(LinearLayout.HORIZONTAL);
        return layoutWrapper;
    }

    private void SetupMediaContentList() {
        if (Omnilife.ContentSectionList != null && Omnilife.ContentSectionList.length() != 0) {
            LinearLayout layoutContent = (LinearLayout) findViewById(R.id.layout_content);
            // Clears earlier sections so that building again does not duplicate them.
            layoutContent.removeAllViews();

            for (int i = 0; i < Omnilife.ContentSectionList.length(); i++) {
                JSONObject contentSection = Omnilife.ContentSectionList.getJSONObject(i);

                if (contentSection != null) {
                    String title = contentSection.getString("Title");
                    // Each section's Payload is a JSON string parsed here for its mediatiles; the
                    // click handler parses it again using the same indices.
                    JSONArray sectionTiles = Utilities.GetJson(contentSection.getString("Payload")).getJSONArray("mediatiles");

                    // Sections without tiles add no header, row or spacer.
                    if (sectionTiles != null && sectionTiles.length() > 0) {
                        layoutContent.setBackgroundColor(0xFF6A2D91);

                        //Section Header
                        layoutContent.addView(GetContentHeader(title));

                        //Section Content Holder
                        HorizontalScrollView scrollView = GetContentScrollView();
                        LinearLayout layoutTileWrapper = GetContentScrollViewLinearWrapper();
                        scrollView.setBackgroundColor(0xFF3D1859);

                        for (int ii = 0; ii < sectionTiles.length(); ii++) {

                            JSONObject tile = sectionTiles.getJSONObject(ii);

                            // Tiles whose headline is null or the text "null" are skipped, but ii
                            // still counts them. So ii stays the tile's index in the full
                            // mediatiles array.
                            if (tile != null && tile.getString("headline") != null && !"null".equals(tile.getString("headline"))) {
                                String thumbUrl = "";

                                if (tile.has("thumburl"))
                                    thumbUrl = tile.getString("thumburl");

                                // Inflated with no parent, so the root's layout parameters from
                                // the XML are not applied; addView gives the tile the row's
                                // default parameters.
                                View viewTile = inflater.inflate(R.layout.list_item_media_tile, null);

                                TextView txtTitle = (TextView) viewTile.findViewById(R.id.media_title);
                                TextView text = (TextView) viewTile.findViewById(R.id.media_text);
                                txtTitle.setText(tile.getString("headline"));
                                text.setText(tile.getString("subject"));

                                // Without a thumbnail URL the tile keeps its layout's default
                                // image and add button.
                                if (thumbUrl.length() > 0) {
                                    ImageView imgNews = (ImageView) viewTile.findViewById(R.id.img_media);

                                    ImageView add_btn_img = (ImageView) viewTile.findViewById(R.id.add_btn_img);
                                    add_btn_img.setVisibility(View.GONE);

                                    Utilities.LoadImage(this, imgNews, thumbUrl);
                                }

                                // Tag holds "<section index>_<tile index>" for the click handler
                                viewTile.setTag(String.valueOf(i) + "_" + String.valueOf(ii));

                                viewTile.setClickable(true);
                                viewTile.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // For tag "2_5" this yields section 2 and tile 5.
                                                // The tile is looked up again in the static
                                                // ContentSectionList at click time, so that list
                                                // must still match what was built.
                                                String tag = v.getTag().toString();
                                                int SectionIndex = Integer.parseInt(tag.substring(0, tag.indexOf("_")));
                                                int TileIndex = Integer.parseInt(tag.substring(tag.indexOf("_") + 1));

                                                JSONArray tiles = Utilities.GetJson(Omnilife.ContentSectionList.getJSONObject(SectionIndex).getString("Payload")).getJSONArray("mediatiles");
                                                JSONObject item = tiles.getJSONObject(TileIndex);
                                                Intent viewMediaIntent = new Intent(ActivMediaLibrary.this, ActivMediaView.class);
                                                viewMediaIntent.putExtra("sourceActivity", ActivMediaView.class.getSimpleName());
                                                viewMediaIntent.putExtra("frommedialibrary", true);
                                                viewMediaIntent.putExtra("featured", true);
                                                // Only the tile's numeric id identifies the media in
                                                // the intent.
                                                viewMediaIntent.putExtra("id", item.getInt("id"));
                                                ActivMediaLibrary.this.startActivity(viewMediaIntent);
                                            }
                                        }
                                );

                                layoutTileWrapper.addView(viewTile);
                            }
                        }

                        // The row goes into the scroll view, then the scroll view and a spacer go
                        // into the content layout, giving header, row and spacer for each section.
                        scrollView.addView(layoutTileWrapper);
                        layoutContent.addView(scrollView);
                        layoutContent.addView(GetSpace());
                    }
                }
            }
        }
    }
}
