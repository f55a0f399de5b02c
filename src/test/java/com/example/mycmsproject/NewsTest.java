/*
 * Drives the news screens under Robolectric against the HTTP server reached through
 * Harness.SERVER. The tests cover the category grid and news list of NewsActivity, the text and
 * picture detail screens, and comment posting from PicNewsInfo and CommitActivity. Before each
 * test, Harness.setUp supplies the App whose login state N4 checks; afterwards, started activities
 * are destroyed and failApi is called with null. The helpers texts and tapRow read and click rows
 * of any AdapterView by building row views straight from its adapter. openNews waits for the
 * recommended list, and tapNews returns the Intent a row tap starts; server-side results are read
 * back with plain HttpRequestor GETs.
 */
package com.example.mycmsproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selsatix.VJcms.UpLoad.App;
import com.selvolix.VJcms.CycviewPager.BaseViewPager;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.ui.Mine.Activitylogin;
import com.selvolix.VJcms.ui.News.CommitActivity;
import com.selvolix.VJcms.ui.News.NewsActivity;
import com.selvolix.VJcms.ui.News.NewsInfo;
import com.selvolix.VJcms.ui.News.PicFactory;
import com.selvolix.VJcms.ui.News.PicNewsInfo;
import com.selvolix.VJcms.ui.News.PicViewPager;
import com.selvolix.VJcms.ui.News.TextNewsInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** N1-N5: news categories and list, text and picture news, comments inline and on the comment screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Titles of the recommended list, in display order. openNews and N1 compare whole lists with
     * equals, so both order and count matter. N2 and N3 tap two of these titles to open their
     * detail screens.
     */
    private static final List<String> RECOMMENDED = Arrays.asList(
            "学校举办春季运动会", "校园风景图集", "开学典礼视频回顾", "关于期末考试安排的通知");

    /**
     * Holds the App returned by Harness.setUp; N4 polls its isLogin to know the login screen has
     * finished its work.
     */
    private App app;

    @Before
    public void setUp() {
        app = Harness.setUp();
    }

    @After
    public void tearDown() {
        // Destroys the activities Harness started, then calls failApi(null), so the failing paths
        // set in N1_failedLoads are not left in place for the next test.
        Harness.destroyStarted();
        Harness.SERVER.failApi(null);
    }

    /** The text of view textId in each row the adapter gives. */
    static List<String> texts(AdapterView<?> view, int textId) {
        List<String> out = new ArrayList<String>();
        Adapter adapter = view.getAdapter();
        // The adapter null check makes an unloaded view yield an empty list instead of throwing.
        // This lets waitFor lambdas call texts before the first load arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView builds a fresh row for every position. Every row is read this
            // way, whether or not the list has laid it out on screen.
            View row = adapter.getView(i, null, view);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    static void tapRow(AdapterView<?> view, int position) {
        // The clicked view is a new row from the adapter, not one attached to the list. The
        // position doubles as the id, so listeners that read either get the same index.
        view.performItemClick(((ListAdapter) view.getAdapter()).getView(position, null, view), position, position);
    }

    private NewsActivity openNews() {
        NewsActivity news = Harness.start(NewsActivity.class, null);
        ListView list = news.findViewById(R.id.newsList);
        // Fails the test unless the list shows exactly RECOMMENDED, which is what NewsActivity
        // loads before any category is picked.
        assertTrue(Harness.waitFor(() -> texts(list, R.id.title_tv).equals(RECOMMENDED)));
        return news;
    }

    /** Taps the news row with this title and returns the screen it starts. */
    private Intent tapNews(NewsActivity news, String title) {
        ListView list = news.findViewById(R.id.newsList);
        // indexOf picks the first row carrying this title, searched in the list as currently
        // shown.
        tapRow(list, texts(list, R.id.title_tv).indexOf(title));
        // Only records the Intent the tap produced; callers start the target screen themselves
        // with Harness.start.
        return shadowOf(news).getNextStartedActivity();
    }

    private static String comments(String newsId) throws Exception {
        // rtype=3 selects news comments for this id. The raw JSON text is returned, and N4
        // searches it with contains.
        return new HttpRequestor().doGet(Harness.SERVER.baseUrl() + "basic/comments.json?rtype=3&rid=" + newsId);
    }

    @Test
    public void N1_categoryGridAndNewsListRecommendedOrByCategoryAndRefresh() {
        NewsActivity news = openNews();
        GridView grid = news.findViewById(R.id.grid_news);
        ListView list = news.findViewById(R.id.newsList);
        SwipeRefreshLayout swip = news.findViewById(R.id.newsList_swip);
        assertTrue(Harness.waitFor(() -> grid.getAdapter() != null));
        // Three categories are expected in order, so grid index 1 used below is the second one.
        assertEquals(Arrays.asList("校园新闻", "通知公告", "教学动态"), texts(grid, R.id.news_category_txt));
        assertFalse(swip.isRefreshing());

        List<String> notices = Arrays.asList("关于期末考试安排的通知", "图书馆开放时间调整", "食堂菜单更新");
        tapRow(grid, 1);
        assertTrue(Harness.waitFor(() -> texts(list, R.id.title_tv).equals(notices)));
        View row = list.getAdapter().getView(2, null, list);
        // The third notice row has no picture, so its image view must be GONE rather than leaving
        // an empty slot.
        assertEquals(View.GONE, row.findViewById(R.id.news_image).getVisibility());

        // Keeping the old adapter proves that onRefresh installs a new one. Comparing titles
        // afterwards shows the refresh reloads the chosen category, not the recommended list.
        Adapter before = list.getAdapter();
        // Sets the spinner as a pull gesture would. The later wait for it to go false shows the
        // activity turns it off itself when loading ends.
        swip.setRefreshing(true);
        news.onRefresh();
        assertTrue(Harness.waitFor(() -> list.getAdapter() != before && !swip.isRefreshing()));
        assertEquals(notices, texts(list, R.id.title_tv));

        // recomtext switches back from a category to the recommended list.
        news.findViewById(R.id.recomtext).performClick();
        assertTrue(Harness.waitFor(() -> texts(list, R.id.title_tv).equals(RECOMMENDED)));
    }

    @Test
    public void N1_failedLoadsStopTheSpinnerWarnAndKeepTheScreen() {
        // Only the news list request fails at first. The grid must still fill, the spinner must
        // stop, and the poor-network toast must appear.
        Harness.SERVER.failApi("news/list.json");
        NewsActivity news = Harness.start(NewsActivity.class, null);
        GridView grid = news.findViewById(R.id.grid_news);
        ListView list = news.findViewById(R.id.newsList);
        SwipeRefreshLayout swip = news.findViewById(R.id.newsList_swip);
        assertTrue(Harness.waitFor(() -> grid.getAdapter() != null && !swip.isRefreshing()));
        assertEquals("当前网络状态不佳", ShadowToast.getTextOfLatestToast());

        // The failing path switches to categories, so the category's list now loads its three
        // rows. A refresh whose category load fails must still stop the spinner and keep the
        // grid's three entries.
        Harness.SERVER.failApi("news/categorys.json");
        tapRow(grid, 1);
        assertTrue(Harness.waitFor(() -> texts(list, R.id.title_tv).size() == 3));
        swip.setRefreshing(true);
        news.onRefresh();
        assertTrue(Harness.waitFor(() -> !swip.isRefreshing()));
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void N1_newsTappedWhileAReloadRunsOpensTheOneShown() {
        NewsActivity news = openNews();
        GridView grid = news.findViewById(R.id.grid_news);
        assertTrue(Harness.waitFor(() -> grid.getAdapter() != null));
        List<Runnable> held = new ArrayList<Runnable>();
        // Tasks handed to the AsyncTask executor are stored instead of run. The category load
        // started by the next tap stays pending until held.get(0) runs its work by hand.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tapRow(grid, 1);
        // Running the task by hand leaves its result to the main looper, which has not been idled.
        // tapNews therefore still reads the recommended rows, and the opened screen must carry
        // URLID 1 of the row actually tapped.
        held.get(0).run();
        assertEquals("1", tapNews(news, "学校举办春季运动会").getStringExtra("URLID"));
    }

    @Test
    public void N2_textNewsShowsTitleAndHtmlBodyInWebView() {
        Intent intent = tapNews(openNews(), "学校举办春季运动会");
        assertEquals(TextNewsInfo.class.getName(), intent.getComponent().getClassName());
        TextNewsInfo text = Harness.start(TextNewsInfo.class, intent);
        WebView web = text.findViewById(R.id.newsWebView);
        // Waits until the WebView has received loadDataWithBaseURL; only then are the title and
        // HTML body checked.
        assertTrue(Harness.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertEquals("学校举办春季运动会", ((TextView) text.findViewById(R.id.newsTitle)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("全校师生在操场举行了春季运动会"));
    }

    @Test
    public void N3_pictureNewsPagesPicturesWithCaptionAndCounter() {
        Intent intent = tapNews(openNews(), "校园风景图集");
        assertEquals(PicNewsInfo.class.getName(), intent.getComponent().getClassName());
        PicNewsInfo pic = Harness.start(PicNewsInfo.class, intent);
        TextView num = pic.findViewById(R.id.pic_num);
        TextView caption = pic.findViewById(R.id.pic_content);
        // The counter reads "current/total", so "1/4" means the first of four pictures is shown
        // once the news has loaded.
        assertTrue(Harness.waitFor(() -> "1/4".equals(num.getText().toString())));
        assertEquals("校园风景图集", ((TextView) pic.findViewById(R.id.pic_title)).getText().toString());
        assertEquals("春天的教学楼", caption.getText().toString());

        ((BaseViewPager) pic.findViewById(R.id.pic_viewPager)).setCurrentItem(2);
        // Gives the page-change callbacks time to update the counter and caption.
        Harness.settle(300);
        assertEquals("3/4", num.getText().toString());
        assertEquals("秋天的林荫道", caption.getText().toString());
    }

    @Test
    public void N3_wheelModeStartsOnTheFirstPictureAndIdleFreesTheOuterPager() throws Exception {
        PicNewsInfo pic = Harness.start(PicNewsInfo.class, new Intent().putExtra("PicUrlID", "2"));
        assertTrue(Harness.waitFor(() -> "1/4".equals(Harness.text(pic, R.id.pic_num))));
        PicViewPager pager = (PicViewPager) pic.getFragmentManager().findFragmentById(R.id.fragmnet_pic_viewpager);
        // Fetches news 2 directly and builds one PicFactory layout per picture, so setData
        // receives pages that match its pics list one to one.
        NewsInfo info = new Gson().fromJson(
                new HttpRequestor().doGet(Harness.SERVER.baseUrl() + "news/get.json?id=2"), NewsInfo.class);
        List<LinearLayout> pages = new ArrayList<LinearLayout>();
        for (NewsInfo.Pics p : info.getPics()) {
            pages.add(PicFactory.getlayout(pic, p.getPicpath()));
        }
        // Wheel mode is set before setData. The following assertion shows that with wheel mode on,
        // the pager still starts on item 0, the first picture.
        pager.setWheel(true);
        pager.setData(pages, info.getPics(), null, info.getTitle());
        assertEquals(0, ((BaseViewPager) pic.findViewById(R.id.pic_viewPager)).getCurrentItem());

        BaseViewPager outer = new BaseViewPager(pic, null);
        // A separate outer pager is handed over so the inner pager can turn its scrolling off. A
        // scroll state of IDLE must set its private scrollable field back to true, read here by
        // reflection.
        pager.disableParentViewPagerTouchEvent(outer);
        pager.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertTrue((Boolean) ReflectionHelpers.getField(outer, "scrollable"));

        // Only checks that a view from getImageView can be added to a layout without throwing.
        new FrameLayout(pic).addView(PicFactory.getImageView(pic, info.getPics().get(0).getPicpath()));
    }

    @Test
    public void N4_pictureNewsCommentAsksLoginRefusesEmptyTextAndPosts() throws Exception {
        PicNewsInfo pic = Harness.start(PicNewsInfo.class, new Intent().putExtra("PicUrlID", "2"));
        EditText field = pic.findViewById(R.id.pic_et_commit);
        View send = pic.findViewById(R.id.pic_send_btn);
        // Focusing the comment field is what makes the send button visible. The assertion on the
        // next line depends on this order.
        field.requestFocus();
        assertEquals(View.VISIBLE, send.getVisibility());
        field.setText("第一张最好看");
        send.performClick();
        // Nobody is logged in yet, so sending asks for login instead of posting. The positive
        // button must start Activitylogin with type "0".
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle(100);
        Intent login = shadowOf(pic).getNextStartedActivity();
        assertEquals(Activitylogin.class.getName(), login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("type"));

        Activitylogin screen = Harness.start(Activitylogin.class, login);
        ((EditText) screen.findViewById(R.id.user_et)).setText("student");
        ((EditText) screen.findViewById(R.id.psw_et)).setText("123456");
        screen.findViewById(R.id.login_bt).performClick();
        // Waits until the App reports a login and the login screen has finished. Only then can the
        // return to the picture screen post a comment.
        assertTrue(Harness.waitFor(() -> app.isLogin() && screen.isFinishing()));

        // Whitespace-only text is refused with the empty-comment toast, so the check trims the
        // text before testing it.
        field.setText("  ");
        send.performClick();
        assertEquals("评论内容不为空", ShadowToast.getTextOfLatestToast());

        field.setText("第一张最好看");
        send.performClick();
        assertTrue(Harness.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", field.getText().toString());
        // The server's comment list for news 2 must now contain the text, which shows the post
        // reached the server and not just the screen.
        assertTrue(comments("2").contains("第一张最好看"));
    }

    @Test
    public void N4_commentTheServerRefusesIsReportedAsFailedAndKept() {
        Harness.logIn("1", "小明");
        // The empty Intent carries no PicUrlID. The test expects the failure toast and the typed
        // text left in the field for another try.
        PicNewsInfo pic = Harness.start(PicNewsInfo.class, new Intent());
        EditText field = pic.findViewById(R.id.pic_et_commit);
        field.requestFocus();
        field.setText("第一张最好看");
        pic.findViewById(R.id.pic_send_btn).performClick();
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast("评论失败")));
        assertEquals("第一张最好看", field.getText().toString());
    }

    @Test
    public void N5_commentScreenListsNewsCommentsAndShowsOnePostedThere() {
        PicNewsInfo pic = Harness.start(PicNewsInfo.class, new Intent().putExtra("PicUrlID", "2"));
        pic.findViewById(R.id.pic_commit).performClick();
        Intent intent = shadowOf(pic).getNextStartedActivity();
        assertEquals(CommitActivity.class.getName(), intent.getComponent().getClassName());
        // Logs in after the comment screen's Intent was captured but before that screen starts.
        Harness.logIn("1", "小明");
        CommitActivity screen = Harness.start(CommitActivity.class, intent);
        ListView list = screen.findViewById(R.id.news_commit_list);
        assertTrue(Harness.waitFor(() -> texts(list, R.id.user_content).contains("照片真漂亮。")));
        // The author shown on the first row must equal the name given to logIn.
        assertEquals("小明", texts(list, R.id.user_name).get(0));

        post(screen, "冬天的图书馆也很美");
        // Reloads the list after posting. The new comment must then appear, and the empty-list tip
        // must stay hidden.
        screen.onRefresh();
        assertTrue(Harness.waitFor(() -> texts(list, R.id.user_content).contains("冬天的图书馆也很美")));
        assertEquals(View.GONE, screen.findViewById(R.id.tip_tv).getVisibility());
    }

    @Test
    public void N5_noCommentsShowsTipUntilTheFirstOneIsPosted() {
        Harness.logIn("1", "小明");
        // News 5 has no comments, so the tip must show. After the first post and a refresh, the
        // list holds exactly that comment and the tip is gone.
        CommitActivity screen = Harness.start(CommitActivity.class, new Intent().putExtra("NEWSID", "5"));
        View tip = screen.findViewById(R.id.tip_tv);
        assertTrue(Harness.waitFor(() -> tip.getVisibility() == View.VISIBLE));

        post(screen, "水火箭飞得真高");
        screen.onRefresh();
        ListView list = screen.findViewById(R.id.news_commit_list);
        assertTrue(Harness.waitFor(() -> texts(list, R.id.user_content).equals(Arrays.asList("水火箭飞得真高"))));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void N5_commentTheServerRefusesIsReportedAsFailedAndKept() {
        Harness.logIn("1", "小明");
        // With no NEWSID extra, the post is expected to fail, and the field must keep the typed
        // text.
        CommitActivity screen = Harness.start(CommitActivity.class, new Intent());
        EditText field = screen.findViewById(R.id.commit_et);
        field.requestFocus();
        field.setText("水火箭飞得真高");
        screen.findViewById(R.id.send_bt).performClick();
        assertTrue(Harness.waitFor(() -> ShadowToast.showedToast("评论失败")));
        assertEquals("水火箭飞得真高", field.getText().toString());
    }

    /**
     * Shared by the N5 posting tests, whose callers log in first. Focus must make the send button
     * visible before any text is set, and success means both the toast and an emptied field.
     */
    private static void post(CommitActivity screen, String text) {
        EditText field = screen.findViewById(R.id.commit_et);
        field.requestFocus();
        View send = screen.findViewById(R.id.send_bt);
        assertEquals(View.VISIBLE, send.getVisibility());
        field.setText(text);
        send.performClick();
        assertTrue(Harness.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", field.getText().toString());
    }
}
