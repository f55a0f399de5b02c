/*
 * Robolectric tests of the launcher activity's home tab and its Column tab. Most tests start
 * MainActivity through Harness and wait until the carousel, the menu pager and both four-row grids
 * are filled. They then read texts off the views, or tap them and check the Intent the activity
 * started next. The helpers find a menu page by its first item id and tap the carousel page laid
 * out at the pager's scroll offset. A pull-to-refresh is driven by synthetic touch events plus a
 * reflective listener call. Some tests hold the Harness.SERVER monitor while they drive the UI, so
 * the server's answers arrive only after those steps.
 */
package com.example.mycmsproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.Download.DownloadActivity;
import com.selvolix.VJcms.search.Search;
import com.selvolix.VJcms.ui.Channel.LivingActivity;
import com.selvolix.VJcms.ui.Course.Course;
import com.selvolix.VJcms.ui.Ecourse.Ecourse;
import com.selvolix.VJcms.ui.MainActivity;
import com.selvolix.VJcms.ui.Mine.HistoryActivity;
import com.selvolix.VJcms.ui.News.CustomKvs;
import com.selvolix.VJcms.ui.News.NewsActivity;
import com.selvolix.VJcms.ui.News.PicNewsInfo;
import com.selvolix.VJcms.ui.News.TextNewsInfo;

import org.afinal.simplecache.ACache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** H4-H9: the home tab (carousel, menus, news, courses, header) and the Column tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Carousel titles in server order. The carousel adapter holds two pages more than this list,
     * and carousel page n opens the item titled KVS.get(n - 1), so page 1 is the first title.
     */
    private static final List<String> KVS = Arrays.asList(
            "学校举办春季运动会", "小学数学：认识分数", "关于我们", "教育一台直播");
    /**
     * Menu labels in server order. The home menu pager shows them four to a page (pages 0 and 1
     * hold four and two), while the Column tab grid shows all six.
     */
    private static final List<String> MENUS = Arrays.asList("微课", "精品课程", "新闻资讯", "直播", "校园空间", "教研空间");

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so that activities started in one test are
        // not carried into the next.
        Harness.destroyStarted();
    }

    /** Starts the launcher and waits for the home tab's four loads. */
    private MainActivity startLoaded() {
        MainActivity a = Harness.start(MainActivity.class, null);
        // Fails the test if loaded(a) never becomes true within Harness.waitFor's polling.
        assertTrue(Harness.waitFor(() -> loaded(a)));
        // Lets a further 300 ms pass after the views fill, before the caller reads or taps them.
        Harness.settle(300);
        return a;
    }

    /**
     * The home tab counts as loaded when both pagers have adapters and both grids have laid out
     * exactly four children. With the default data that means all four loads landed; data with
     * fewer rows keeps this false, so startLoaded suits only four-row answers.
     */
    private static boolean loaded(MainActivity a) {
        ViewPager carousel = a.findViewById(R.id.cycle_viewPager);
        ViewPager menus = a.findViewById(R.id.NavigaViewpager);
        GridView news = a.findViewById(R.id.news_grids);
        GridView courses = a.findViewById(R.id.course_grids);
        return carousel.getAdapter() != null && menus.getAdapter() != null && news.getChildCount() == 4
                && courses.getChildCount() == 4;
    }

    /**
     * Reads the TextView with textId from each laid-out child, in child order. Only children the
     * grid has laid out are counted, so a grid not yet laid out gives an empty list.
     */
    private static List<String> texts(GridView grid, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * True only when the grid has at least one child and every child's ImageView holds a drawable.
     * An empty grid returns false, so a waitFor on this keeps polling instead of passing early.
     */
    private static boolean pictured(GridView grid, int imageId) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(imageId)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }

    /**
     * Searches the laid-out pages rather than indexing them, matching a page by its first item's
     * id: page 0 starts at id 0 and page 1 at id 4. If no laid-out page matches, it throws
     * AssertionError.
     */
    static GridView menuPage(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            if (grid.getItemIdAtPosition(0) == page * 4) {
                return grid;
            }
        }
        throw new AssertionError("no menu page " + page);
    }

    private static void click(GridView grid, int position) {
        // performItemClick runs the grid's OnItemClickListener with the child view, position and
        // id a real tap would pass. The position must be a child that is already laid out.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    /** Taps the carousel page shown after moving to page. */
    private static void tapCarousel(ViewPager pager, int page) {
        // Jumps without animation, so the scroll offset already equals the new page's left edge
        // when the children are scanned.
        pager.setCurrentItem(page, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            // With no smooth scroll in progress, the two match exactly.
            if (child.getLeft() == pager.getScrollX()) {
                child.performClick();
                return;
            }
        }
        fail("no carousel page shown");
    }

    /**
     * A finger pulls the layout down from its top and the spinner shows. The layout calls its listener
     * from View.onAnimationEnd, which Robolectric never calls, so that one call is made here.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Gesture timeline: DOWN at y = 5, then twelve MOVEs of 40 px each, 16 ms apart, reaching
        // y = 5 + 12 * 40 = 485. The UP comes at t + 13 * 16 = 208 ms at that same point, so the
        // pull is 480 px.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 12; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 5 + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 13 * 16, MotionEvent.ACTION_UP, x, 5 + 12 * 40, 0));
        // The release must leave the spinner showing. If the pull fell short of the layout's
        // trigger distance, the test fails here and not at a later wait.
        assertTrue(layout.isRefreshing());
        // The private field mListener is read by reflection. The lookup throws
        // NoSuchFieldException if the field is absent, which is one reason the method declares
        // throws Exception.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Takes the next recorded started Intent from Robolectric's shadow, so each call uses up one
     * entry. It asserts that the Intent exists and targets the class by fully qualified name, then
     * returns it for checks on its extras.
     */
    private static Intent next(MainActivity a, Class<?> target) {
        Intent it = Shadows.shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), it);
        assertEquals(target.getName(), it.getComponent().getClassName());
        return it;
    }

    @Test
    public void H4_homeShowsCarouselMenusNewsAndCoursesRefreshesAndNextStartShowsCache() throws Exception {
        MainActivity a = startLoaded();
        ViewPager carousel = a.findViewById(R.id.cycle_viewPager);
        TextView title = a.findViewById(R.id.cycle_title);
        // The adapter holds 4 + 2 = 6 pages for the four titles.
        assertEquals(KVS.size() + 2, carousel.getAdapter().getCount());
        // Whichever title shows first, after 2 s the carousel must have moved one page on. For
        // example, with shown = 3 the expected title wraps to KVS.get((3 + 1) % 4) = KVS.get(0).
        int shown = KVS.indexOf(title.getText().toString());
        assertTrue(shown >= 0);
        Harness.settle(2000);
        assertEquals(KVS.get((shown + 1) % KVS.size()), title.getText().toString());

        ViewPager menus = a.findViewById(R.id.NavigaViewpager);
        // Six menus at four to a page make two pages.
        assertEquals(2, menus.getAdapter().getCount());
        assertEquals(MENUS.subList(0, 4), texts(menuPage(menus, 0), R.id.navigation_item_txt));
        assertEquals(MENUS.subList(4, 6), texts(menuPage(menus, 1), R.id.navigation_item_txt));

        // The first two news rows fill the two headline views; the grid below holds the next four.
        assertEquals("学校举办春季运动会", ((TextView) a.findViewById(R.id.first_tv)).getText().toString());
        assertEquals("校园风景图集", ((TextView) a.findViewById(R.id.sec_tv)).getText().toString());
        GridView news = a.findViewById(R.id.news_grids);
        assertEquals(Arrays.asList("开学典礼视频回顾", "关于期末考试安排的通知", "科技节作品展", "名师公开课片段"),
                texts(news, R.id.news_grids_txt));
        GridView courses = a.findViewById(R.id.course_grids);
        assertEquals(Arrays.asList("小学数学：认识分数", "小学语文：古诗两首", "初中英语：一般现在时", "初中物理：光的反射"),
                texts(courses, R.id.course_grids_txt));
        // Pictures arrive after the texts, so they are polled for.
        assertTrue(Harness.waitFor(() -> pictured(news, R.id.news_grids_img) && pictured(courses, R.id.course_grids_img)));

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_recom_layout);
        assertFalse(swipe.isRefreshing());
        pullToRefresh(swipe);
        // The refresh counts as done once the spinner stops; the headline is then unchanged
        // because the server data is the same.
        assertTrue(Harness.waitFor(() -> !swipe.isRefreshing()));
        assertEquals("学校举办春季运动会", ((TextView) a.findViewById(R.id.first_tv)).getText().toString());

        // The first activity is destroyed before the second one starts. The new one is read at
        // once, without any wait, so its headline and grid counts must come from what the first
        // run stored.
        Harness.controllerOf(a).pause().stop().destroy();
        MainActivity again = Harness.start(MainActivity.class, null);
        assertEquals("学校举办春季运动会", ((TextView) again.findViewById(R.id.first_tv)).getText().toString());
        assertEquals(4, ((GridView) again.findViewById(R.id.news_grids)).getAdapter().getCount());
        assertEquals(4, ((GridView) again.findViewById(R.id.course_grids)).getAdapter().getCount());
    }

    @Test
    public void H4_shortCachedListsShowWhatTheyHold() {
        // Seeds the ACache keys NewsJson and VkoList with three news rows and one course. The
        // views are read right after the start, before any server answer is awaited.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("NewsJson", "{\"datas\":[{\"id\":\"1\",\"type\":\"0\",\"title\":\"甲\",\"icon\":\"i\"},"
                + "{\"id\":\"2\",\"type\":\"0\",\"title\":\"乙\",\"icon\":\"i\"},"
                + "{\"id\":\"3\",\"type\":\"0\",\"title\":\"丙\",\"icon\":\"i\"}]}");
        cache.put("VkoList", "{\"videos\":[{\"id\":\"101\",\"name\":\"丁\",\"icon\":\"i\"}]}");
        MainActivity a = Harness.start(MainActivity.class, null);
        // Of three cached news rows, only the third (丙) reaches the grid, because the first two
        // take the headline slots, as in H4.
        assertEquals(Arrays.asList("丙"), texts((GridView) a.findViewById(R.id.news_grids), R.id.news_grids_txt));
        assertEquals(Arrays.asList("丁"), texts((GridView) a.findViewById(R.id.course_grids), R.id.course_grids_txt));
    }

    /** The tab's loads end after the activity is gone: the loads started on the tabs, the home's delayed one. */
    @Test
    public void H4_leavingBeforeTheLoadsEndIsQuiet() {
        // Inside the block the channel, live and column tabs are opened and the activity is
        // destroyed while the monitor is held. settle(3000) afterwards lets the held-back loads
        // end against the destroyed activity. The test passes if nothing throws.
        MainActivity a = Harness.start(MainActivity.class, null);
        synchronized (Harness.SERVER) {
            a.findViewById(R.id.channel_bt).performClick();
            Harness.settle(0);
            a.findViewById(R.id.live_bt).performClick();
            a.findViewById(R.id.column_bt).performClick();
            Harness.settle(0);
            Harness.controllerOf(a).pause().stop().destroy();
        }
        Harness.settle(3000);
    }

    @Test
    public void H5_carouselTapOpensByType() {
        MainActivity a = startLoaded();
        ViewPager carousel = a.findViewById(R.id.cycle_viewPager);

        // Carousel page 1 holds KVS item 0, a text news item with id 1.
        tapCarousel(carousel, 1);
        Intent it = next(a, TextNewsInfo.class);
        assertEquals("1", it.getStringExtra("URLID"));
        assertEquals(KVS.get(0), it.getStringExtra("newsTitle"));

        // Page 2 opens the player for course 101.
        tapCarousel(carousel, 2);
        it = next(a, PlayActivity.class);
        assertEquals("1", it.getStringExtra("VideoType"));
        assertEquals("101", it.getStringExtra("CourseID"));
        assertEquals(KVS.get(1), it.getStringExtra("courseName"));

        tapCarousel(carousel, 3);
        it = next(a, CustomKvs.class);
        // The about page address comes from the server base with its trailing /oauth2/ replaced:
        // …/oauth2/ becomes …/page/about.html.
        String page = Harness.SERVER.baseUrl().replace("/oauth2/", "/page/about.html");
        assertEquals(page, it.getStringExtra("URL"));
        // Starting CustomKvs with that Intent must make its WebView load the same address.
        CustomKvs kvs = Harness.start(CustomKvs.class, it);
        assertEquals(page, Shadows.shadowOf((WebView) kvs.findViewById(R.id.custom_kvs_web)).getLastLoadedUrl());

        // Page 4 opens the player on live channel 1.
        tapCarousel(carousel, 4);
        it = next(a, PlayActivity.class);
        assertEquals("0", it.getStringExtra("VideoType"));
        assertEquals("1", it.getStringExtra("livingID"));
        assertEquals(KVS.get(3), it.getStringExtra("livingName"));
    }

    @Test
    public void H5_carouselTapWhileARefreshWaitsOpensThePageShown() throws Exception {
        MainActivity a = startLoaded();
        // The pulled refresh waits on the held monitor while 2 s pass. A carousel tap in that
        // state must still open page 1's item.
        synchronized (Harness.SERVER) {
            pullToRefresh((SwipeRefreshLayout) a.findViewById(R.id.swipe_recom_layout));
            Harness.settle(2000);
            tapCarousel((ViewPager) a.findViewById(R.id.cycle_viewPager), 1);
            assertEquals("1", next(a, TextNewsInfo.class).getStringExtra("URLID"));
        }
    }

    @Test
    public void H6_menuTapOpensByUnionidOnHomeAndColumnTab() {
        MainActivity a = startLoaded();
        // The first four menus open these classes in order, both on the home pager and in the
        // Column grid.
        Class<?>[] targets = {Course.class, Ecourse.class, NewsActivity.class, LivingActivity.class};
        GridView home = menuPage((ViewPager) a.findViewById(R.id.NavigaViewpager), 0);
        for (int i = 0; i < targets.length; i++) {
            click(home, i);
            next(a, targets[i]);
        }

        a.findViewById(R.id.column_bt).performClick();
        Harness.settle(100);
        GridView column = a.findViewById(R.id.column_grid);
        // The Column grid fills after the tab switch, so the test waits until all six menus are
        // laid out.
        assertTrue(Harness.waitFor(() -> column.getChildCount() == MENUS.size()));
        for (int i = 0; i < targets.length; i++) {
            click(column, i);
            next(a, targets[i]);
        }
    }

    @Test
    public void H7_newsTapOpensByTypeAndCourseTapOpensPlayer() {
        MainActivity a = startLoaded();
        // first_tv holds news row 1, a text item.
        a.findViewById(R.id.first_tv).performClick();
        Intent it = next(a, TextNewsInfo.class);
        assertEquals("1", it.getStringExtra("URLID"));
        assertEquals("学校举办春季运动会", it.getStringExtra("newsTitle"));

        a.findViewById(R.id.sec_tv).performClick();
        // sec_tv holds news row 2, which opens PicNewsInfo.
        assertEquals("2", next(a, PicNewsInfo.class).getStringExtra("PicUrlID"));

        // The first grid cell is news row 3, which opens the player with VideoType "4".
        click((GridView) a.findViewById(R.id.news_grids), 0);
        it = next(a, PlayActivity.class);
        assertEquals("4", it.getStringExtra("VideoType"));
        assertEquals("3", it.getStringExtra("URLID"));
        assertEquals("开学典礼视频回顾", it.getStringExtra("newsTitle"));

        // Course cell 1 is course 102.
        click((GridView) a.findViewById(R.id.course_grids), 1);
        it = next(a, PlayActivity.class);
        assertEquals("1", it.getStringExtra("VideoType"));
        assertEquals("102", it.getStringExtra("CourseID"));
        assertEquals("小学语文：古诗两首", it.getStringExtra("courseName"));
    }

    @Test
    public void H7_oneNewsWithAPictureShowsAsTheFirstHeadline() {
        // setNews returns the rows the server held before the call. Here an empty list is set only
        // to obtain those rows; then just the first row is served. The finally restores the full
        // list, so later tests see four rows again.
        List<JsonObject> rows = Harness.SERVER.setNews(new ArrayList<JsonObject>());
        try {
            Harness.SERVER.setNews(rows.subList(0, 1));
            MainActivity a = Harness.start(MainActivity.class, null);
            SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_recom_layout);
            // With one row the grids never reach four children, so the stopped spinner is awaited
            // instead of using startLoaded.
            assertTrue(Harness.waitFor(() -> !swipe.isRefreshing()));
            assertEquals("学校举办春季运动会", ((TextView) a.findViewById(R.id.first_tv)).getText().toString());
            // With a single row nothing backs sec_tv, so tapping it must start no activity.
            a.findViewById(R.id.sec_tv).performClick();
            assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());
        } finally {
            Harness.SERVER.setNews(rows);
        }
    }

    @Test
    public void H8_headerOpensSearchHistoryDownloadsNewsAndCourses() {
        MainActivity a = startLoaded();
        View search = a.findViewById(R.id.index_search_edit);
        // The search field is driven by a DOWN/UP touch pair 50 ms apart at (10, 10), not by
        // performClick.
        long t = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        next(a, Search.class);

        a.findViewById(R.id.index_camer_button).performClick();
        next(a, HistoryActivity.class);
        a.findViewById(R.id.download_button).performClick();
        // The download button passes the four-character text "null" as playUrl.
        assertEquals("null", next(a, DownloadActivity.class).getStringExtra("playUrl"));
        a.findViewById(R.id.rela_news).performClick();
        next(a, NewsActivity.class);
        a.findViewById(R.id.rela_course).performClick();
        next(a, Course.class);
    }

    @Test
    public void H9_columnTabShowsEveryMenuWithItsPicture() {
        MainActivity a = Harness.start(MainActivity.class, null);
        a.findViewById(R.id.column_bt).performClick();
        Harness.settle(100);
        GridView column = a.findViewById(R.id.column_grid);
        // Here every Column cell must also have its picture, and the labels must equal all of
        // MENUS in order.
        assertTrue(Harness.waitFor(() -> column.getChildCount() == MENUS.size()
                && pictured(column, R.id.column_grids_img)));
        assertEquals(MENUS, texts(column, R.id.column_grids_txt));
    }
}
