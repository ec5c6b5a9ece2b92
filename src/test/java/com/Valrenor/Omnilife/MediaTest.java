/*
 * Exercises the news list, the media library, the media and message views and the image viewer
 * under Robolectric, against an ApiServer that is built from a JSON data file before each test and
 * stopped after it. Each test builds an activity through Robolectric's lifecycle and uses
 * ApiServer.waitFor until content that arrives after a request shows up. It then checks the texts
 * on screen and the Intent the activity starts next. Timed behaviour, such as the featured pager's
 * paging, is driven by idling the main Looper for a set Duration rather than by waiting in real
 * time.
 */
package com.Valrenor.Omnilife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * News, the media library, the media and message views and the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * A new server is built in start and stopped in stop, so every test begins from the same data
     * file.
     */
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.on("src/test/resources/home-data.json");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds an explicit Intent on the application context, so extras such as "id" or "data" can
     * be attached before Robolectric launches the screen.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Reads a TextView's text as a String. An id that is missing, or that belongs to some other
     * kind of view, throws here, so a wrong id fails the test rather than giving an empty text.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so ids in the header as well as in the content are found.
     */
    private static String text(ActivFrag screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void newsListsFeed5AndARowOpensItsMedia() throws Exception {
        ActivNews news = Robolectric.buildActivity(ActivNews.class).setup().get();
        ListView list = news.findViewById(R.id.lv_news);
        // The list fills only after the server answers, so its count is polled rather than read
        // right after setup.
        ApiServer.waitFor(() -> list.getCount() > 0);
        assertEquals(2, list.getCount());
        // Asking the adapter for row 1 gives a detached view bound just as the list would bind it,
        // without needing a layout pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("SUMMIT", text(row, R.id.txt_title));
        assertEquals("Tickets on sale", text(row, R.id.txt_headline));

        // Position and id are both 1, so whichever one the click listener reads points at the
        // second row, whose media id is 102.
        list.performItemClick(row, 1, 1);
        Intent media = shadowOf(news).getNextStartedActivity();
        assertEquals(ActivMediaView.class.getName(), media.getComponent().getClassName());
        assertEquals(102, media.getIntExtra("id", -1));
    }

    @Test
    public void mediaLibraryShowsFeaturedPagesAndSectionsAndATileOpensItsMedia() throws Exception {
        ActivMediaLibrary library = Robolectric.buildActivity(ActivMediaLibrary.class).setup().get();
        ViewGroup content = library.findViewById(R.id.layout_content);
        // Sections are added to layout_content only after the data arrives, so a first child means
        // the screen has been filled.
        ApiServer.waitFor(() -> content.getChildCount() > 0);
        ViewPager featured = library.findViewById(R.id.viewPager);
        assertEquals(2, featured.getAdapter().getCount());
        // the pager moves on at once, then every 5 seconds, from the last page back to the first
        assertEquals(1, featured.getCurrentItem());
        // Five seconds on the main looper run one delayed pager step; with 2 pages, the step from
        // item 1 wraps round to item 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, featured.getCurrentItem());
        // per section: header, tile row, spacer
        assertEquals(6, content.getChildCount());
        // With three views per section, section n's header sits at index 3n and its tile row at
        // 3n+1, hence the indices 0, 1, 3 and 4 used here.
        assertEquals("Training", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("Events", ((TextView) content.getChildAt(3)).getText().toString());
        // The tile row holds one container whose children are the tiles, so each tile is reached
        // two levels down.
        ViewGroup training = (ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertEquals(2, training.getChildCount());
        assertEquals("Spring Catalog", text(training.getChildAt(0), R.id.media_title));
        assertEquals("New products", text(training.getChildAt(0), R.id.media_text));

        // a tile without headline is left out; the one after it still opens its own media
        ViewGroup events = (ViewGroup) ((ViewGroup) content.getChildAt(4)).getChildAt(0);
        assertEquals(1, events.getChildCount());
        assertEquals("Summit", text(events.getChildAt(0), R.id.media_title));
        events.getChildAt(0).performClick();
        Intent media = shadowOf(library).getNextStartedActivity();
        assertEquals(ActivMediaView.class.getName(), media.getComponent().getClassName());
        assertEquals(102, media.getIntExtra("id", -1));
    }

    @Test
    public void leavingTheLibraryStopsItsPagerAndDropsALateAnswer() throws Exception {
        // destroyed without finishing, as on rotation
        ActivityController<ActivMediaLibrary> shown = Robolectric.buildActivity(ActivMediaLibrary.class).setup();
        ViewPager featured = shown.get().findViewById(R.id.viewPager);
        // Waiting for the adapter makes sure the pager is filled before teardown, so an unchanged
        // page afterwards comes from the teardown and not from an empty pager.
        ApiServer.waitFor(() -> featured.getAdapter() != null);
        shown.pause().stop().destroy();
        // The page is read after destroy; it can stay the same through the next five seconds only
        // if no further pager step runs.
        int page = featured.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page, featured.getCurrentItem());

        ActivMediaLibrary loading = server.destroyWhileLoading(Robolectric.buildActivity(ActivMediaLibrary.class));
        // A null adapter shows that the answer arriving after the screen was destroyed was not
        // applied to it.
        assertNull(((ViewPager) loading.findViewById(R.id.viewPager)).getAdapter());
    }

    @Test
    public void mediaViewShowsMediaOfItsIdAndAnUnknownIdLeavesItUnfilled() throws Exception {
        ActivMediaView view = Robolectric.buildActivity(ActivMediaView.class, intent(ActivMediaView.class).putExtra("id", 101)).setup().get();
        ApiServer.waitFor(() -> text(view, R.id.txt_featured_media_title).length() > 0);
        assertEquals("Spring Catalog", text(view, R.id.txt_featured_media_title));
        assertEquals("New products", text(view, R.id.txt_featured_media_text));
        assertEquals("Six new products.", text(view, R.id.txt_featured_media_details));

        ActivMediaView unknown = Robolectric.buildActivity(ActivMediaView.class, intent(ActivMediaView.class).putExtra("id", 999)).setup().get();
        // A failed load for id 999 changes no view, so the test waits for a log entry under the
        // tag "fail get media" as the sign that the load has finished.
        ApiServer.waitFor(() -> !ShadowLog.getLogsForTag("fail get media").isEmpty());
        assertEquals("", text(unknown, R.id.txt_featured_media_title));
        assertEquals("", text(unknown, R.id.txt_featured_media_text));
        assertEquals("", text(unknown, R.id.txt_featured_media_details));
        // The failure is only logged; no alert dialog is raised.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void imageViewShowsTheEntriesFromIndexAndATouchTogglesTheCaption() throws Exception {
        // The "data" extra is a JSON array of imageurl and caption objects pointing at images on
        // the server; "index" picks the entry shown first.
        String data = "[{\"imageurl\": \"" + server.url + "images/red.png\", \"caption\": \"Team breakfast\"},"
                + " {\"imageurl\": \"" + server.url + "images/blue.png\", \"caption\": \"New stage\"}]";
        ActiImageView view = Robolectric.buildActivity(ActiImageView.class,
                intent(ActiImageView.class).putExtra("data", data).putExtra("index", 1)).setup().get();
        Gallery gallery = view.findViewById(R.id.gallery1);
        assertEquals(2, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
        View cell = gallery.getSelectedView();
        TextView caption = cell.findViewById(R.id.caption);
        assertEquals("New stage", caption.getText().toString());

        View image = cell.findViewById(R.id.img);
        // Both events share one down time. Each ACTION_DOWN toggles the caption: the first hides
        // it (GONE) and the second shows it again.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, caption.getVisibility());
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, caption.getVisibility());
    }

    @Test
    public void messageViewShowsItsExtrasAndClosesWithoutThem() throws Exception {
        ActivMessageView view = Robolectric.buildActivity(ActivMessageView.class, intent(ActivMessageView.class)
                .putExtra("thumburl", server.url + "images/purple.png")
                .putExtra("text", "Office closed").putExtra("details", "Orders ship Tuesday.")).setup().get();
        // The header text stays fixed whatever the extras hold.
        assertEquals("MESSAGE", text(view, R.id.head_title));
        assertEquals("Office closed", text(view, R.id.txt_featured_media_title));
        assertEquals("Orders ship Tuesday.", text(view, R.id.txt_featured_media_details));

        ActivMessageView empty = Robolectric.buildActivity(ActivMessageView.class, intent(ActivMessageView.class)).setup().get();
        // Without the text and details extras the screen finishes itself, so isFinishing is
        // already true after setup.
        assertTrue(empty.isFinishing());
    }
}
