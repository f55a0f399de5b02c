/*
 * Drives the search flow end to end under Robolectric, from the home screen's search box through
 * the Search screen to the SearchVideos result lists and the player. openSearchFromHome taps the
 * box and starts the Search activity it launches, and searchFor types a word and checks the
 * SearchVideos intent. That intent is then passed to Harness.start, and results reads a list's
 * titles once its adapter has rows. Activities are started and settled only through Harness, whose
 * setUp runs before each test and whose destroyStarted runs after it.
 */
package com.example.mycmsproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatix.MediaPlayer.PlayActivity;
import com.selvolix.VJcms.search.Search;
import com.selvolix.VJcms.search.SearchVideos;
import com.selvolix.VJcms.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** S1-S2: the search home (history.db rows, hot words, clear) and the results by time and by click rate. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.destroyStarted();
    }

    /** The home tab's search box, touched as a user touches it: the Search screen it starts. */
    private Search openSearchFromHome() {
        MainActivity main = Harness.start(MainActivity.class, null);
        // Lets MainActivity lay out and load before the touch, since an unlaid view may not handle
        // the events.
        Harness.settle(300);
        View box = main.findViewById(R.id.index_search_edit);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN and ACTION_UP at the same point (5, 5) in the box's own frame, 50 ms apart,
        // form a short tap rather than a drag or long press.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // getNextStartedActivity removes the intent from Robolectric's queue, so later calls see
        // only newer starts.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Search.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the Search screen is created here from the
        // recorded intent.
        return Harness.start(Search.class, started);
    }

    /**
     * Inflates each row through getView with no recycled view, so every row is read fresh whether
     * or not it is on screen. An empty adapter yields an empty list, and the adapter must already
     * be set.
     */
    private static List<String> texts(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Consumes the started intent and returns it, so the caller can start SearchVideos with
     * exactly what the Search screen sent.
     */
    private static Intent searchFor(Activity search, String word) {
        ((TextView) search.findViewById(R.id.search_et)).setText(word);
        search.findViewById(R.id.search_btn).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchVideos.class.getName(), started.getComponent().getClassName());
        assertEquals(word, started.getStringExtra("word"));
        return started;
    }

    private static List<String> results(Activity activity, int listId, int titleId) {
        Harness.settle(100);
        ListView list = activity.findViewById(listId);
        // Waiting for at least one row means a search with no matches fails here rather than
        // returning an empty list.
        assertTrue(Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return texts(list, titleId);
    }

    /** Pulls the shown list to refresh and taps its second row while the stand-in holds the new answer. */
    private static Intent tapWhileRefreshing(SearchVideos videos, int listId) {
        ListView list = videos.findViewById(listId);
        synchronized (Harness.SERVER) {
            ((SwipeRefreshLayout.OnRefreshListener) list.getOnItemClickListener()).onRefresh();
            Harness.settle(2500);
            // Position 1 is the second row, tapped while the Harness.SERVER lock is still held.
            // The tests expect it to be the row shown before the refresh answer arrives.
            list.performItemClick(null, 1, 1);
        }
        return shadowOf(videos).getNextStartedActivity();
    }

    /**
     * The hot-word grid lists six words in a fixed order, and the history starts empty. A search
     * with an empty box shows a toast and starts nothing.
     */
    @Test
    public void S1_searchHomeShowsHistoryRowsAndHotWordsAndClearsHistory() {
        Search search = openSearchFromHome();
        GridView hot = search.findViewById(R.id.Hot_Grid);
        assertTrue(Harness.waitFor(() -> hot.getAdapter() != null));
        assertEquals(Arrays.asList("数学", "英语", "物理", "古诗", "函数", "化学"), texts(hot, R.id.hot_name));
        ListView history = search.findViewById(R.id.history_lv);
        assertEquals(0, history.getAdapter().getCount());
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        searchFor(search, "数学");
        // Hot item 1 is the second word, "英语". History then lists it above "数学", newest first.
        hot.performItemClick(null, 1, 1);
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals("英语", started.getStringExtra("word"));
        assertEquals(Arrays.asList("英语", "数学"), texts(history, R.id.history_txt));

        // A new Search screen shows the same two rows, so the history outlives the activity that
        // wrote it.
        Search again = openSearchFromHome();
        ListView rows = again.findViewById(R.id.history_lv);
        assertEquals(Arrays.asList("英语", "数学"), texts(rows, R.id.history_txt));
        rows.performItemClick(null, 1, 1);
        assertEquals("数学", shadowOf(again).getNextStartedActivity().getStringExtra("word"));
        // Clearing empties the shown list, and a further fresh Search screen also shows none.
        again.findViewById(R.id.delete_txt).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, ((ListView) openSearchFromHome().findViewById(R.id.history_lv)).getAdapter().getCount());
    }

    /**
     * Both tabs show the same four titles in different orders, one by time and one by click rate.
     */
    @Test
    public void S2_resultsByTimeAndByClickRateAndTapOpensPlayer() {
        SearchVideos videos = Harness.start(SearchVideos.class, searchFor(openSearchFromHome(), "数学"));
        assertEquals(Arrays.asList("小学数学：认识分数", "高等数学：极限与连续", "初中数学：一元二次方程", "高中数学：函数的单调性"),
                results(videos, R.id.time_list, R.id.time_title));

        videos.findViewById(R.id.click_rate_bt).performClick();
        assertEquals(Arrays.asList("高等数学：极限与连续", "高中数学：函数的单调性", "初中数学：一元二次方程", "小学数学：认识分数"),
                results(videos, R.id.rate_list, R.id.rate_title));

        ListView rate = videos.findViewById(R.id.rate_list);
        rate.performItemClick(null, 1, 1);
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Tapping the second click-rate row "高中数学：函数的单调性" sends VideoType "1", CourseID "105" and
        // the title to PlayActivity.
        assertEquals("1", play.getStringExtra("VideoType"));
        assertEquals("105", play.getStringExtra("CourseID"));
        assertEquals("高中数学：函数的单调性", play.getStringExtra("courseName"));

        assertEquals("105", tapWhileRefreshing(videos, R.id.rate_list).getStringExtra("CourseID"));
        videos.findViewById(R.id.time_bt).performClick();
        // "高等数学：极限与连续" is the second row of the time order, so the time tab's tap also resolves
        // against the list shown before the refresh.
        assertEquals("高等数学：极限与连续", tapWhileRefreshing(videos, R.id.time_list).getStringExtra("courseName"));
    }

    @Test
    public void S2_rotationAndRebuiltListsKeepTheSearchedWord() {
        SearchVideos videos = Harness.start(SearchVideos.class, searchFor(openSearchFromHome(), "古诗"));
        List<String> poem = Arrays.asList("小学语文：古诗两首");
        assertEquals(poem, results(videos, R.id.time_list, R.id.time_title));
        // recreate stands for a rotation. Exactly one fragment afterwards means the rebuilt
        // activity did not add a second copy.
        SearchVideos rotated = Harness.controllerOf(videos).recreate().get();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
        assertEquals(poem, results(rotated, R.id.time_list, R.id.time_title));

        ((TextView) rotated.findViewById(R.id.search_actv)).setText("化学");
        rotated.findViewById(R.id.search_ib).performClick();
        // Switching tabs back and forth after the new search makes each tab load the new word.
        rotated.findViewById(R.id.click_rate_bt).performClick();
        rotated.findViewById(R.id.time_bt).performClick();
        rotated.findViewById(R.id.click_rate_bt).performClick();
        Harness.settle(300);
        // each tab's view built again on the same fragment, as on a return to it
        FragmentManager fm = rotated.getSupportFragmentManager();
        // The fragment list is copied first, because detach and attach change the manager's list
        // during the loop.
        for (Fragment f : new ArrayList<Fragment>(fm.getFragments())) {
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        List<String> chemistry = Arrays.asList("高中化学：氧化还原反应");
        // Both rebuilt tabs must still use the word typed after rotation, not the word the
        // activity was first started with.
        assertEquals(chemistry, results(rotated, R.id.rate_list, R.id.rate_title));
        assertEquals(chemistry, results(rotated, R.id.time_list, R.id.time_title));
    }

    @Test
    public void S2_reSearchShowsNewResultsAndNoMatchShowsTheTip() {
        Search search = openSearchFromHome();
        Intent opened = searchFor(search, "古诗");
        SearchVideos videos = Harness.start(SearchVideos.class, opened);
        assertEquals(Arrays.asList("小学语文：古诗两首"), results(videos, R.id.time_list, R.id.time_title));

        ((TextView) videos.findViewById(R.id.search_actv)).setText("化学");
        videos.findViewById(R.id.search_ib).performClick();
        Harness.settle(300);
        // a second tap before the first tap's results arrive
        videos.findViewById(R.id.search_ib).performClick();
        assertEquals(Arrays.asList("高中化学：氧化还原反应"), results(videos, R.id.time_list, R.id.time_title));

        ((TextView) videos.findViewById(R.id.search_actv)).setText("天文");
        videos.findViewById(R.id.search_ib).performClick();
        // A word with no match shows the no-result tip on the time tab, and the click-rate tab
        // shows its own tip.
        assertTrue(Harness.waitFor(() -> videos.findViewById(R.id.noSearch_tv).isShown()));
        videos.findViewById(R.id.click_rate_bt).performClick();
        assertTrue(Harness.waitFor(() -> videos.findViewById(R.id.rate_noSearch_tv).isShown()));

        videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(videos.isFinishing());
        // Passes the finished SearchVideos result back to the Search screen that started it. The
        // history is then "天文", "化学", "化学", "古诗", newest first: both "化学" taps and the later "天文"
        // search were recorded.
        shadowOf(search).receiveResult(opened, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        assertEquals(Arrays.asList("天文", "化学", "化学", "古诗"),
                texts(search.findViewById(R.id.history_lv), R.id.history_txt));
    }
}
