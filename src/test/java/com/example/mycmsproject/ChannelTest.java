/*
 * Drives the Channel tab of MainActivity and LivingActivity under Robolectric, checking their
 * two-page pagers, the live schedule and the channel list against what Harness.SERVER returns.
 * Each test starts from Harness.setUp and ends with Harness.destroyStarted. switchPages taps and
 * swipes through a pager, calling assertPage after every step, while row, names and click read and
 * tap list children. The result of a tap is read from the next started intent or from the latest
 * toast.
 */
package com.example.mycmsproject;

import static com.example.mycmsproject.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selvolix.VJcms.ui.Channel.LivingActivity;
import com.selvolix.VJcms.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C1-C3: the Channel tab and LivingActivity, the live schedule and the channel list. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    /**
     * Colour of the selected label; the other label must be GREY, and only the selected page's
     * underline is VISIBLE, the other GONE.
     */
    private static final int BLUE = 0xFF00A1E9;
    private static final int GREY = 0xFF666666;

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.destroyStarted();
    }

    /** Starts the launcher and taps the Channel tab. */
    private MainActivity channelTab() {
        MainActivity a = Harness.start(MainActivity.class, null);
        a.findViewById(R.id.channel_bt).performClick();
        Harness.settle(300);
        return a;
    }

    /** A finger swiping the pager to its next (left) or previous (right) page. */
    private static void swipe(View pager, boolean toNext) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth();
        float y = pager.getHeight() / 2f;
        // Going from 80% to 20% of the width drags content left, which a ViewPager takes as a move
        // to the next page; the reverse goes back. With width 480, for example, the finger goes
        // from 384 to 96.
        float from = toNext ? w * 0.8f : w * 0.2f;
        float to = toNext ? w * 0.2f : w * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each covering a tenth of the distance, so the pager sees a
            // steady drag before the up event at 110 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** The page shown, checked against the labels' colours and which underline shows. */
    private static void assertPage(Activity a, int page, int pagerId, int[] labels, int[] lines) {
        assertEquals(page, ((ViewPager) a.findViewById(pagerId)).getCurrentItem());
        // Only pages 0 and 1 are checked, which matches the two pages switchPages requires the
        // adapter to have.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == page ? BLUE : GREY, ((TextView) a.findViewById(labels[i])).getCurrentTextColor());
            assertEquals(i == page ? View.VISIBLE : View.GONE, a.findViewById(lines[i]).getVisibility());
        }
    }

    /** Taps the labels and swipes; each switch shows in the pager, the labels and the underline. */
    private static void switchPages(Activity a, int pagerId, int[] labels, int[] lines) {
        ViewPager pager = a.findViewById(pagerId);
        assertEquals(2, pager.getAdapter().getCount());
        assertPage(a, 0, pagerId, labels, lines);
        // Tapping labels[1] and then labels[0] checks tap switching in both directions, and the
        // swipes then start again from page 0.
        a.findViewById(labels[1]).performClick();
        assertPage(a, 1, pagerId, labels, lines);
        a.findViewById(labels[0]).performClick();
        assertPage(a, 0, pagerId, labels, lines);
        swipe(pager, true);
        assertPage(a, 1, pagerId, labels, lines);
        swipe(pager, false);
        assertPage(a, 0, pagerId, labels, lines);
    }

    /**
     * Reads one schedule row as start time, programme, channel and status, so it can be compared
     * with a four-element list.
     */
    private static List<String> row(View item) {
        return Arrays.asList(text(item, R.id.startTime_txt), text(item, R.id.name_txt),
                text(item, R.id.channelName_txt), text(item, R.id.previews_status));
    }

    /**
     * Reads only the child views that are laid out, not the adapter's full count.
     */
    private static List<String> names(ListView list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), textId));
        }
        return out;
    }

    /**
     * Uses the child at the same index as the position, which holds only while the list is
     * scrolled to its top.
     */
    private static void click(android.widget.AdapterView<?> view, int position) {
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
    }

    @Test
    public void C1_channelTabAndLivingActivitySwitchPagesByLabelAndSwipe() {
        MainActivity a = channelTab();
        switchPages(a, R.id.vPager, new int[] {R.id.channei_bt, R.id.live_bt},
                new int[] {R.id.channel_line, R.id.channel_line2});

        // LivingActivity is reached from the recommend tab: item 3 on the first page of its menu
        // pager starts it.
        a.findViewById(R.id.recommend_bt).performClick();
        ViewPager menus = a.findViewById(R.id.NavigaViewpager);
        // The menu pager has no pages to look up until it has children, so the test waits for them
        // first.
        assertTrue(Harness.waitFor(() -> menus.getChildCount() > 0));
        click(HomeTest.menuPage(menus, 0), 3);
        Intent live = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LivingActivity.class.getName(), live.getComponent().getClassName());
        // Robolectric records the intent without launching it, so the test starts LivingActivity
        // itself with that same intent.
        LivingActivity living = Harness.start(LivingActivity.class, live);
        Harness.settle(300);
        switchPages(living, R.id.living_Pager, new int[] {R.id.list_tv, R.id.living_tv},
                new int[] {R.id.list_line, R.id.list_line2});
    }

    @Test
    public void C2_liveScheduleRowsAndTapByStatus() {
        MainActivity a = channelTab();
        a.findViewById(R.id.live_bt).performClick();
        ListView list = a.findViewById(R.id.previews_lv);
        // Four rows are waited for, but only the first three are compared field by field.
        assertTrue(Harness.waitFor(() -> list.getChildCount() == 4));
        assertEquals(Arrays.asList("2015-06-08 07:30", "早间新闻", "校园新闻台", "已结束"), row(list.getChildAt(0)));
        assertEquals(Arrays.asList("2015-06-08 09:00", "名师讲堂：函数", "教育一台", "正在直播"), row(list.getChildAt(1)));
        assertEquals(Arrays.asList("2015-06-08 14:00", "英语角", "教育二台", "未开始"), row(list.getChildAt(2)));

        // Only the row whose status is 正在直播 opens the player, with VideoType "0" and that row's
        // living ID and channel name.
        click(list, 1);
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("0", it.getStringExtra("VideoType"));
        assertEquals("1", it.getStringExtra("livingID"));
        assertEquals("教育一台", it.getStringExtra("livingName"));
        // The rows that have not started or have ended show a toast instead. The first intent was
        // already taken by getNextStartedActivity, so the final null shows that neither tap
        // started anything.
        click(list, 2);
        assertEquals("节目未开始", ShadowToast.getTextOfLatestToast());
        click(list, 0);
        assertEquals("节目已结束", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void C2_emptyScheduleShowsNoLiveAndRefreshShowsNewRows() throws Exception {
        // setPreviews returns the rows it replaces. Keeping them lets the test put them back, and
        // the finally block restores them even when an assertion fails, so later tests see the
        // full schedule.
        List<JsonObject> rows = Harness.SERVER.setPreviews(new ArrayList<JsonObject>());
        try {
            MainActivity a = channelTab();
            a.findViewById(R.id.live_bt).performClick();
            View nolive = a.findViewById(R.id.nolive_tv);
            assertTrue(Harness.waitFor(() -> nolive.getVisibility() == View.VISIBLE));

            // The rows are restored before the pull, so the refresh fetches four rows and the
            // no-live tip must go back to GONE.
            Harness.SERVER.setPreviews(rows);
            HomeTest.pullToRefresh((SwipeRefreshLayout) a.findViewById(R.id.channel_live_swip));
            ListView list = a.findViewById(R.id.previews_lv);
            assertTrue(Harness.waitFor(() -> list.getChildCount() == 4));
            assertEquals(View.GONE, nolive.getVisibility());
        } finally {
            Harness.SERVER.setPreviews(rows);
        }
    }

    @Test
    public void C3_channelListShowsCategoriesAndChannelsAndTapOpensLivePlayer() {
        MainActivity a = channelTab();
        GridView cates = a.findViewById(R.id.channel_cate_grid);
        ListView channels = a.findViewById(R.id.channel_item_lv);
        // The test waits for the two channel rows, then reads the category grid without a wait of
        // its own.
        assertTrue(Harness.waitFor(() -> channels.getChildCount() == 2));
        assertEquals(Arrays.asList("教育频道", "校园电视台"),
                Arrays.asList(text(cates.getChildAt(0), R.id.channel_cate_txt), text(cates.getChildAt(1), R.id.channel_cate_txt)));
        assertEquals(Arrays.asList("教育一台", "教育二台"), names(channels, R.id.channel_item_name));

        // Tapping the second category reloads the channels; waiting for exactly one row makes sure
        // the two old rows are gone before the names are read.
        click(cates, 1);
        assertTrue(Harness.waitFor(() -> channels.getChildCount() == 1));
        assertEquals(Arrays.asList("校园新闻台"), names(channels, R.id.channel_item_name));
        // Tapping a channel opens the player with the same VideoType "0" as a schedule tap, and
        // with that channel's ID, 3.
        click(channels, 0);
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("0", it.getStringExtra("VideoType"));
        assertEquals("3", it.getStringExtra("livingID"));
        assertEquals("校园新闻台", it.getStringExtra("livingName"));
    }
}
