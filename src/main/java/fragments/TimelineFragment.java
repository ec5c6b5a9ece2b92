/*
 * Builds the home timeline screen and loads its rows from the API. onCreateView inflates the
 * layout, keeps the activity, progress bar and list in fields, and wires the arrow to the
 * activity's menu and the reload button to GetFeed. It then requests the feed once. GetFeed sends
 * an asynchronous GET to the "feed" path with session, key and country headers. On success it
 * hides the progress bar and swaps in a new adapter over FeedItems; on failure it hides the bar
 * and hands the text and error to the activity. The callbacks read the fields, so onCreateView
 * must run before GetFeed.
 */
package fragments;

import adapters.timelineadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Valrenor.Omnilife.Global;
import com.Valrenor.Omnilife.Omnilife;
import com.Valrenor.Omnilife.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONObject;

import utilities.Utilities;

/**
 * The home timeline: GET feed, one row per FeedItems entry, with a menu button and a reload
 * button.
 */
public class TimelineFragment extends Fragment {
    Omnilife mActivity;
    ProgressBar mProgressBar;
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (Omnilife) getActivity();
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mListView = (ListView) view.findViewById(R.id.lv_timeline);
        view.findViewById(R.id.img_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes true, so each tap opens the menu.
                mActivity.menuToggle(true);
            }
        });
        view.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown first, so it is visible while GetFeed runs.
                mProgressBar.setVisibility( View.VISIBLE );
                GetFeed();
            }
        });
        // The first load does not touch the progress bar, so it keeps the layout's own visibility
        // until the answer hides it.
        GetFeed();
        return view;
    }

    void GetFeed() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("session-id", Omnilife.SessionID);
        client.addHeader("app-key", Global.API_KEY);
        // The country value is sent as its String.valueOf text.
        client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));
        // 60000 ms, so a stalled request can take up to a minute to reach onFailure.
        client.setTimeout(60000);
        client.get(Omnilife.GetApiPostUrl() + "feed", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                mProgressBar.setVisibility(View.GONE);
                // GetJson gives null for text that is not a JSON object; that case, like a missing
                // FeedItems, leaves the list's current adapter and rows as they were.
                JSONObject rsp = Utilities.GetJson(content);
                // timelineadapter picks each row's layout by TypeId, so no row layout is passed.
                if (rsp != null && rsp.getJSONArray("FeedItems") != null)
                    mListView.setAdapter(new timelineadapter(mActivity, 0, rsp.getJSONArray("FeedItems")));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mProgressBar.setVisibility(View.GONE);
                mActivity.error(content, error);
            }
        });
    }
}
