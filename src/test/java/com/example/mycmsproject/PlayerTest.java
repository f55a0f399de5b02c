/*
 * Exercises PlayActivity through each way the app opens it: course (VideoType 1), history (2),
 * live (0), downloaded file (3) and news video (4). Playback is checked through ShadowMediaPlayer,
 * along with comments, favourites, the download dialog, quality switches, controls, gestures,
 * saved history, brightness, the mobile-network toast and the wake lock. setUp gives every data
 * source a fixed 600000 ms duration, so end-of-video and position checks have known numbers.
 * Helpers build the caller intents, read the private mediaPlayer field by reflection, and query or
 * post to the server with HttpRequestor to check server-side effects. landscape, touch and drag
 * simulate rotation and finger gestures, and leave walks the activity through pause, stop and
 * destroy.
 */
package com.example.mycmsproject;

import static com.example.mycmsproject.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.MediaPlayer.RecommendDialog;
import com.selsatix.MediaPlayer.SettingDialog;
import com.selsatix.VJcms.Download.DownloadActivity;
import com.selsatix.VJcms.UpLoad.App;
import com.selvolix.VJcms.DB.DownLoad;
import com.selvolix.VJcms.DB.DownLoadDao;
import com.selvolix.VJcms.tool.HttpRequestor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** P1-P17: the player (PlayActivity) opened with the extras its callers pass, against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The App from Harness.setUp. It serves as the Intent context, the source of the latest
     * PopupWindow, and the sender of the connectivity broadcast.
     */
    private App app;

    @Before
    public void setUp() {
        app = Harness.setUp();
        // Ten minutes, as long as the seeded courses.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    @After
    public void tearDown() {
        Harness.destroyStarted();
    }

    // ---- how the app opens the player ----

    /** Course list (Course, Ecourse): with userID. */
    private static Intent course(String id, String name) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        // Reads the id stored under "userInfo"/"id", or "" when nobody is logged in. The extra
        // therefore reflects the login state at the moment the Intent is built, not when the
        // screen later acts.
        it.putExtra("userID", RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("id", ""));
        it.putExtra("VideoType", "1");
        it.putExtra("CourseID", id);
        it.putExtra("courseName", name);
        return it;
    }

    /** Carousel, favourites, search results: no userID. */
    private static Intent courseWithoutUser(String id, String name) {
        // Identical to course but without userID. P9 uses it to show that a favourite still goes
        // to the logged-in user.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        it.putExtra("VideoType", "1");
        it.putExtra("CourseID", id);
        it.putExtra("courseName", name);
        return it;
    }

    private static void leave(PlayActivity a) {
        // Runs pause, stop and destroy in lifecycle order. Tests use it when they need the effects
        // of leaving, such as saved history or a released wake lock.
        Harness.controllerOf(a).pause().stop().destroy();
    }

    private static MediaPlayer player(PlayActivity a) {
        // Reads PlayActivity's private mediaPlayer field by name. It can return null before the
        // activity has created its player, which playing() allows for.
        return ReflectionHelpers.getField(a, "mediaPlayer");
    }

    private static boolean playing(PlayActivity a, String url) {
        MediaPlayer p = player(a);
        // DataSource.toDataSource builds the same key the shadow records in setDataSource, so
        // equality means this exact URL or path was set. The STARTED state separates real playback
        // from a prepared or paused player.
        return p != null && DataSource.toDataSource(url).equals(shadowOf(p).getDataSource())
                && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private static String media(String name) {
        // Replaces the /oauth2/ segment of the API base with /media/, then appends the file name.
        // A base with no such segment is left unchanged.
        return Harness.SERVER.baseUrl().replace("/oauth2/", "/media/") + name;
    }

    private static JsonArray list(String pathAndQuery, String key) throws Exception {
        String json = new HttpRequestor().doGet(Harness.SERVER.baseUrl() + pathAndQuery);
        // Parses the response as a JSON object and returns the array under the given key.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(key);
    }

    private static String postComment(String rid, String uid, String text) throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("rid", rid);
        // rtype "0" marks video comments, matching the rtype=0 query in commentTexts. The content
        // is URL-encoded before the form is posted.
        form.put("rtype", "0");
        form.put("uid", uid);
        form.put("Content", URLEncoder.encode(text, "utf-8"));
        String json = new HttpRequestor().doPost(Harness.SERVER.baseUrl() + "basic/comments/create.json", form);
        // Returns the new comment's id from the response; every caller here ignores it.
        return JsonParser.parseString(json).getAsJsonObject().get("id").getAsString();
    }

    private static List<String> commentTexts(String rid) throws Exception {
        List<String> texts = new ArrayList<>();
        // Collects the content field of each entry in the datas array, in server order.
        for (JsonElement e : list("basic/comments.json?rid=" + rid + "&rtype=0", "datas")) {
            texts.add(e.getAsJsonObject().get("content").getAsString());
        }
        return texts;
    }

    private static View row(ListView lv, int position) {
        // ListView creates child views only after measure and layout. A fixed 480x800 size gives
        // every test the same set of visible rows.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // getChildAt counts from the first visible row, so the position is shifted by it. A row
        // that is off screen yields null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The full-screen button, then the device turning to landscape as asked. */
    private void landscape(PlayActivity a) {
        // The click only requests landscape. setQualifiers("+land") and configurationChange then
        // play the part of the device actually turning, and settle lets the new layout apply.
        a.findViewById(R.id.fullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Harness.controllerOf(a).configurationChange();
        Harness.settle(200);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private static void drag(PlayActivity a, float x0, float y0, float x1, float y1) {
        // One DOWN, then four evenly spaced MOVEs, and no UP, so the caller can check overlays
        // mid-gesture and end it when it chooses. Dragging from 3h/4 to h/4 moves through 5h/8,
        // h/2, 3h/8 and h/4.
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 4; i++) {
            a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4));
        }
    }

    /** Lets the player's progress thread bring the seek bar to the player's position; the clock stands still. */
    private static SeekBar seekBarCaughtUp(PlayActivity a) throws InterruptedException {
        SeekBar bar = a.findViewById(R.id.seekbar);
        // Polls up to 100 times, 20 ms apart, for about 2 s of real time, because the progress
        // updates come from another thread. The assertion below fails the test if they never
        // matched.
        for (int i = 0; i < 100 && bar.getProgress() != player(a).getCurrentPosition(); i++) {
            Thread.sleep(20);
        }
        assertEquals(player(a).getCurrentPosition(), bar.getProgress());
        return bar;
    }

    // ---- the jobs ----

    @Test
    public void P1_courseVideoPlaysSdAndShowsDescription() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        // Course 101 must play its standard-definition file, with the title and description filled
        // from the course data and no error layout.
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        assertEquals("小学数学：认识分数", text(a.getWindow().getDecorView(), R.id.title_layout_tv));
        assertEquals("简介：用分蛋糕的例子认识几分之一。", text(a.getWindow().getDecorView(), R.id.introduction_tv));
        assertEquals(View.GONE, a.findViewById(R.id.center_layout_error).getVisibility());
    }

    @Test
    public void P1_courseWithoutUrlShowsErrorLayoutAndToast() {
        // Course 204 has no video URL on the server, so the error layout and the load-error toast
        // must appear instead of playback.
        PlayActivity a = Harness.start(PlayActivity.class, course("204", "小学英语：字母歌"));
        assertTrue(Harness.waitFor(() -> a.findViewById(R.id.center_layout_error).getVisibility() == View.VISIBLE));
        assertEquals("加载视频错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void P2_historyResumesAtLasttime() {
        // HistoryActivity's extras for the seeded history row (video 103, 120 s).
        Intent it = new Intent(app, PlayActivity.class);
        it.putExtra("VideoType", "2");
        it.putExtra("CourseID", "103");
        it.putExtra("courseName", "初中英语：一般现在时");
        // Lasttime is in seconds. The check allows 120000 to 124999 ms, which is the resumed point
        // plus some playback.
        it.putExtra("Lasttime", "120");
        PlayActivity a = Harness.start(PlayActivity.class, it);
        assertTrue(Harness.waitFor(() -> playing(a, media("course-103-sd.mp4"))));
        int at = player(a).getCurrentPosition();
        assertTrue("at " + at, at >= 120000 && at < 125000);
        assertEquals(View.GONE, a.findViewById(R.id.center_layout_error).getVisibility());
    }

    @Test
    public void P3_liveChannelPlaysStreamWithDownloadAndFavouriteHidden() {
        Intent it = new Intent(app, PlayActivity.class);
        it.putExtra("VideoType", "0");
        // Live channels are addressed by livingID instead of CourseID. The download and favourite
        // buttons must be hidden for them.
        it.putExtra("livingID", "1");
        it.putExtra("livingName", "教育一台");
        PlayActivity a = Harness.start(PlayActivity.class, it);
        assertTrue(Harness.waitFor(() -> playing(a, media("live-1-sd.mp4"))));
        assertEquals(View.GONE, a.findViewById(R.id.video_load).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.collection_btn).getVisibility());
        assertEquals("教育一台", text(a.getWindow().getDecorView(), R.id.title_layout_tv));
    }

    @Test
    public void P4_downloadedFilePlaysFromExternalStorage() throws Exception {
        // Writes a 1 KB file at the root of external storage. The player must resolve the relative
        // VideoPath against that directory and play file.getPath().
        File file = new File(Environment.getExternalStorageDirectory(), "course-101-sd.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        // DownloadActivity's extras for a finished row.
        Intent it = new Intent(app, PlayActivity.class);
        it.putExtra("VideoType", "3");
        it.putExtra("VideoPath", "course-101-sd.mp4");
        it.putExtra("VideoID", "101");
        PlayActivity a = Harness.start(PlayActivity.class, it);
        assertTrue(Harness.waitFor(() -> playing(a, file.getPath())));
        assertEquals(View.GONE, a.findViewById(R.id.video_load).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.collection_btn).getVisibility());
    }

    @Test
    public void P5_newsVideoShowsBodyAndPlaysItsVideourl() {
        // NewsActivity's extras for a type-2 (video) news item.
        Intent it = new Intent(app, PlayActivity.class);
        it.putExtra("URLID", "3");
        it.putExtra("newsTitle", "开学典礼视频回顾");
        // VideoType 4 with URLID loads the news body into NewsWebView. It swaps the webview layout
        // in for the course scroll view while playing the news video.
        it.putExtra("VideoType", "4");
        PlayActivity a = Harness.start(PlayActivity.class, it);
        assertTrue(Harness.waitFor(() -> playing(a, media("news-3.mp4"))));
        WebView web = a.findViewById(R.id.NewsWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("开学典礼"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.webview_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.scrollView).getVisibility());
        assertEquals("开学典礼视频回顾", text(a.getWindow().getDecorView(), R.id.title_layout_tv));
    }

    @Test
    public void P6_commentsShowInlineAndInThePopup() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        ListView inline = a.findViewById(R.id.commit_lv);
        assertTrue(Harness.waitFor(() -> inline.getAdapter() != null));
        View first = row(inline, 0);
        assertEquals("讲得很清楚，谢谢老师！", text(first, R.id.user_content));
        assertEquals("小明", text(first, R.id.user_name));

        // The popup loads its own list. Equal counts show it fetched the same comments as the
        // inline list.
        a.findViewById(R.id.more_comment).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        ListView inPopup = popup.getContentView().findViewById(R.id.comment_list);
        assertTrue(Harness.waitFor(() -> inPopup.getAdapter() != null));
        assertEquals(inline.getAdapter().getCount(), inPopup.getAdapter().getCount());
        assertEquals("讲得很清楚，谢谢老师！", text(row(inPopup, 0), R.id.user_content));
    }

    @Test
    public void P7_postedCommentIsListedAndTheBoxCleared() throws Exception {
        Harness.logIn("1", "小明");
        PlayActivity a = Harness.start(PlayActivity.class, course("102", "小学语文：古诗两首"));
        // Gives the screen's startup loads time to finish before typing, so they cannot overwrite
        // the list after the post.
        Harness.settle(500);
        EditText box = a.findViewById(R.id.comment_et);
        box.setText("古诗读起来很有意思");
        a.findViewById(R.id.send_comment).performClick();
        assertTrue(Harness.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", box.getText().toString());
        assertTrue(commentTexts("102").contains("古诗读起来很有意思"));
        ListView inline = a.findViewById(R.id.commit_lv);
        assertTrue(Harness.waitFor(() -> inline.getAdapter() != null
                && "古诗读起来很有意思".equals(text(row(inline, 0), R.id.user_content))));
    }

    @Test
    public void P7_emptyCommentOrLoggedOutIsRefused() {
        PlayActivity a = Harness.start(PlayActivity.class, course("102", "小学语文：古诗两首"));
        ((EditText) a.findViewById(R.id.comment_et)).setText("你好");
        a.findViewById(R.id.send_comment).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Logging in after the screen opened, and after a course Intent with an empty userID,
        // turns the next refusal from the login prompt into the empty-text toast. The send button
        // therefore checks login when tapped.
        Harness.logIn("1", "小明");
        ((EditText) a.findViewById(R.id.comment_et)).setText("  ");
        a.findViewById(R.id.send_comment).performClick();
        assertEquals("评论内容不为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void P8_deleteShowsOnlyOnOwnCommentAndConfirmRemovesIt() throws Exception {
        // Posted in this order, so with newest first the other user's comment is row 0 and the own
        // one is row 1. Only the own row, uid 1, may show the delete button.
        postComment("104", "1", "我的评论");
        postComment("104", "2", "别人的评论");
        Harness.logIn("1", "小明");
        PlayActivity a = Harness.start(PlayActivity.class, course("104", "初中物理：光的反射"));
        ListView inline = a.findViewById(R.id.commit_lv);
        assertTrue(Harness.waitFor(() -> inline.getAdapter() != null));
        View others = row(inline, 0);
        View mine = row(inline, 1);
        assertEquals("别人的评论", text(others, R.id.user_content));
        assertEquals(View.GONE, others.findViewById(R.id.delete_content).getVisibility());
        assertEquals("我的评论", text(mine, R.id.user_content));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_content).getVisibility());

        mine.findViewById(R.id.delete_content).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(commentTexts("104").contains("我的评论"));
        assertTrue(commentTexts("104").contains("别人的评论"));
        // Course 104 then has only the other comment, so the inline adapter must shrink to one
        // row.
        assertTrue(Harness.waitFor(() -> inline.getAdapter().getCount() == 1));
    }

    @Test
    public void P8_popupDeleteRemovesThePopupsOwnItem() throws Exception {
        postComment("105", "1", "函数讲得好");
        Harness.logIn("1", "小明");
        PlayActivity a = Harness.start(PlayActivity.class, course("105", "高中数学：函数的单调性"));
        ListView inline = a.findViewById(R.id.commit_lv);
        assertTrue(Harness.waitFor(() -> inline.getAdapter() != null));
        // Someone else comments after the page loaded: the popup's list is newer than the inline one.
        postComment("105", "2", "同问");

        a.findViewById(R.id.more_comment).performClick();
        PopupWindow popup = latestPopup();
        ListView inPopup = popup.getContentView().findViewById(R.id.comment_list);
        assertTrue(Harness.waitFor(() -> inPopup.getAdapter() != null));
        View mine = row(inPopup, 1);
        assertEquals("函数讲得好", text(mine, R.id.user_content));
        assertEquals(View.GONE, row(inPopup, 0).findViewById(R.id.delete_content).getVisibility());
        mine.findViewById(R.id.delete_content).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(commentTexts("105").contains("函数讲得好"));
        assertTrue(commentTexts("105").contains("同问"));
        assertTrue(Harness.waitFor(() -> inPopup.getAdapter().getCount() == 1));
    }

    @Test
    public void P8_deleteOnARecycledRowRemovesThatRowsComment() throws Exception {
        postComment("203", "1", "第一条");
        postComment("203", "1", "第二条");
        // Seventeen comments, newest first: the other user's at rows 0-14, "第二条" at 15 and "第一条"
        // at 16.
        for (int i = 0; i < 15; i++) {
            postComment("203", "2", "别人" + i);
        }
        Harness.logIn("1", "小明");
        PlayActivity a = Harness.start(PlayActivity.class, course("203", "初中数学：一元二次方程"));
        ListView inline = a.findViewById(R.id.commit_lv);
        assertTrue(Harness.waitFor(() -> inline.getAdapter() != null));
        // The first layout fills the screen. Two 1000 px scrolls then bring the last rows into
        // view in recycled row views, and the delete button must act on the comment the row now
        // shows.
        row(inline, 0);
        inline.scrollListBy(1000);
        inline.scrollListBy(1000);
        View mine = row(inline, 16);
        assertEquals("第一条", text(mine, R.id.user_content));
        mine.findViewById(R.id.delete_content).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(commentTexts("203").contains("第一条"));
        // Sixteen remain after removing one of seventeen, so exactly one comment was deleted.
        assertEquals(16, commentTexts("203").size());

        a.findViewById(R.id.more_comment).performClick();
        ListView inPopup = latestPopup().getContentView().findViewById(R.id.comment_list);
        assertTrue(Harness.waitFor(() -> inPopup.getAdapter() != null));
        row(inPopup, 0);
        inPopup.scrollListBy(1000);
        inPopup.scrollListBy(1000);
        // The popup reloads 16 comments, so "第二条" is now the last row, at 15.
        mine = row(inPopup, 15);
        assertEquals("第二条", text(mine, R.id.user_content));
        // Clears the earlier success toast, so the wait below can only match a toast from this
        // delete.
        ShadowToast.reset();
        mine.findViewById(R.id.delete_content).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Harness.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(commentTexts("203").contains("第二条"));
        assertEquals(15, commentTexts("203").size());
    }

    @Test
    public void P9_favouriteFromCarouselGoesToTheLoggedInUser() throws Exception {
        Harness.logIn("1", "小明");
        // The carousel opens a course without a userID extra.
        PlayActivity a = Harness.start(PlayActivity.class, courseWithoutUser("101", "小学数学：认识分数"));
        Harness.settle(300);
        a.findViewById(R.id.collection_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming closes the dialog. The favourite must then be stored under uid 1 with both
        // the course id and its name.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(Harness.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialog.isShowing());
        boolean found = false;
        for (JsonElement e : list("users/favs.json?uid=1", "datas")) {
            JsonObject f = e.getAsJsonObject();
            // found is ORed over all rows, so the favourite may sit anywhere in the list.
            found |= "101".equals(f.get("rid").getAsString()) && "小学数学：认识分数".equals(f.get("name").getAsString());
        }
        assertTrue(found);
    }

    @Test
    public void P9_favouriteTheServerRefusesShowsFailure() {
        Harness.logIn("1", "小明");
        // The seed already has course 102 among user 1's favourites.
        PlayActivity a = Harness.start(PlayActivity.class, course("102", "小学语文：古诗两首"));
        Harness.settle(300);
        a.findViewById(R.id.collection_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(Harness.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void dialogsBuiltWithoutAListenerStillWork() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        // Both dialogs are built with only a context. Closing the recommend dialog and moving the
        // brightness bar must work without a listener set.
        RecommendDialog recommend = new RecommendDialog(a);
        recommend.show();
        recommend.findViewById(R.id.close_recommen_img).performClick();
        assertFalse(recommend.isShowing());
        SettingDialog setting = new SettingDialog(a);
        setting.show();
        SeekBar light = setting.findViewById(R.id.light_Seekbar);
        light.setProgress(light.getProgress() / 2);
        assertTrue(setting.isShowing());
    }

    @Test
    public void P10_downloadDialogOffersOnlyExistingQualitiesAndQueuesTheRow() {
        PlayActivity a = Harness.start(PlayActivity.class, course("106", "高中化学：氧化还原反应"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-106-sd.mp4"))));
        // Course 106 exists only in standard definition, so the dialog shows that choice alone.
        a.findViewById(R.id.video_load).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_sd).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_hd).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_fhd).getVisibility());
        dialog.findViewById(R.id.layout_sd).performClick();

        // Exactly one queued row is expected. Its name is the course name with the quality label
        // appended, and its URL is the standard-definition file.
        List<DownLoad> rows = new DownLoadDao(a).findAll();
        assertEquals(1, rows.size());
        assertEquals("高中化学：氧化还原反应 - 标清", rows.get(0).getVideoName());
        assertEquals("等待下载", rows.get(0).getVideoStatus());
        assertEquals(media("course-106-sd.mp4"), rows.get(0).getVideoUrl());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        // Choosing a quality also opens DownloadActivity with the same URL in the playUrl extra.
        assertEquals(media("course-106-sd.mp4"), started.getStringExtra("playUrl"));
    }

    @Test
    public void P11_qualitySwitchInLandscapeContinuesAtThePosition() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        // Plays for 3 s so the position carried across each switch is well above zero.
        Harness.settle(3000);
        landscape(a);
        TextView definition = a.findViewById(R.id.definition);
        assertEquals(View.VISIBLE, definition.getVisibility());

        String[][] switches = {{"高清", "course-101-hd.mp4"}, {"超清", "course-101-fhd.mp4"}, {"标清", "course-101-sd.mp4"}};
        int[] ids = {R.id.hd_tv, R.id.sp_tv, R.id.sd_tv};
        // The three quality views are tapped in the same order as the switches table, so ids[i]
        // pairs with switches[i]. Each switch must keep the label in step and resume no earlier
        // than the old position and less than 2 s after it.
        for (int i = 0; i < ids.length; i++) {
            int at = player(a).getCurrentPosition();
            definition.performClick();
            PopupWindow popup = latestPopup();
            popup.getContentView().findViewById(ids[i]).performClick();
            String url = media(switches[i][1]);
            assertTrue(Harness.waitFor(() -> playing(a, url)));
            assertEquals(switches[i][0], definition.getText().toString());
            int now = player(a).getCurrentPosition();
            assertTrue(at + " -> " + now, now >= at && now < at + 2000);
        }
    }

    @Test
    public void P12_playPauseSeekBarAndReplayAtTheEnd() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        View start = a.findViewById(R.id.start_btn);
        // start_btn toggles, so one click pauses and a second resumes.
        start.performClick();
        assertFalse(player(a).isPlaying());
        start.performClick();
        assertTrue(player(a).isPlaying());

        // Drag the seek bar to its end.
        SeekBar bar = a.findViewById(R.id.seekbar);
        float y = bar.getHeight() / 2f;
        // The last pixel inside the right padding, at the far end of the track. With a 600000 ms
        // duration this seeks past 590000 ms, and the end layout appears when playback completes.
        float end = bar.getWidth() - bar.getPaddingRight() - 1;
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, end, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, end, y));
        Harness.settle(100);
        assertTrue(player(a).getCurrentPosition() > 590000);
        assertTrue(Harness.waitFor(() -> a.findViewById(R.id.center_layout).getVisibility() == View.VISIBLE));

        // Replay must hide the end layout and restart from under 1 s.
        a.findViewById(R.id.replayVideo).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.center_layout).getVisibility());
        assertTrue(player(a).isPlaying());
        assertTrue(player(a).getCurrentPosition() < 1000);
    }

    @Test
    public void P12_seekBarHeldWhilePlayingKeepsTheDraggedPosition() throws Exception {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        SeekBar bar = seekBarCaughtUp(a);
        float y = bar.getHeight() / 2f;
        // Three quarters of the width corresponds to roughly 450000 ms of the 600000 ms, hence the
        // bound of more than 400000 while the bar is held.
        float x = bar.getWidth() * 3 / 4f;
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        Thread.sleep(200);
        // a progress update that checked isPressed just before the touch may land after the first move
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y));
        Thread.sleep(200);
        int dragged = bar.getProgress();
        assertTrue("at " + dragged, dragged > 400000);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        Harness.settle(100);
        // On release, the player seeks to the held progress within 1 s, so progress updates did
        // not move the bar while it was pressed.
        assertTrue(Math.abs(player(a).getCurrentPosition() - dragged) < 1000);
    }

    @Test
    public void P12_replayAfterReturningFromTheBackground() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        // Leaves 1 s of the 600000 ms, so playback completes quickly and shows the end layout.
        player(a).seekTo(599000);
        assertTrue(Harness.waitFor(() -> a.findViewById(R.id.center_layout).getVisibility() == View.VISIBLE));
        // Sends the activity to the background and back while the end layout is up. Replay must
        // still start the same file again from near zero.
        Harness.controllerOf(a).pause().stop().start().resume();
        a.findViewById(R.id.replayVideo).performClick();
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        assertTrue(player(a).getCurrentPosition() < 1000);
    }

    @Test
    public void P12_fullscreenLockUnlockAndBack() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        landscape(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.right_layout).getVisibility());

        a.findViewById(R.id.locking_btn).performClick();
        // Locking shows a toast, hides the top bar and shows the unlock button. The back key then
        // must not leave landscape while locked.
        assertEquals("屏幕已经锁定", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.unLock_Screen).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.unLock_Screen).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.botttom_layout).getVisibility());

        // The first back in landscape only returns to portrait and keeps the activity. The second
        // back finishes it.
        a.findViewById(R.id.back_image).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.right_layout).getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back_image).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void P13_landscapeGesturesSetBrightnessVolumeAndSeek() throws Exception {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        landscape(a);
        View root = a.getWindow().getDecorView();
        float w = root.getWidth();
        float h = root.getHeight();

        float before = a.getWindow().getAttributes().screenBrightness;
        // An upward drag on the left quarter adjusts brightness, with its overlay shown
        // mid-gesture. After UP, the value must exceed both its old value and 0.6.
        drag(a, w / 4, h * 3 / 4, w / 4, h / 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.light_layout).getVisibility());
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 4, h / 4));
        assertTrue(a.getWindow().getAttributes().screenBrightness > Math.max(before, 0.6f));

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Starts the music volume at 2 so an upward drag on the right quarter must raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(a, w * 3 / 4, h * 3 / 4, w * 3 / 4, h / 4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.volume_layout).getVisibility());
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w * 3 / 4, h / 4));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        // Synchronises bar and player first, because horizontal seeks are computed from the seek
        // bar's value.
        seekBarCaughtUp(a);
        int at = player(a).getCurrentPosition();
        // A horizontal drag of w/4 in four steps of w/16 each. With a width of 800, a step is 50
        // px, so the position must move on by at least 1500 ms.
        drag(a, w / 4, h / 2, w / 2, h / 2);
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2, h / 2));
        Harness.settle(100);
        // Each move step seeks 30 ms per pixel onward from the seek bar, which the progress thread keeps
        // setting to the player's position: at least one step's worth.
        int now = player(a).getCurrentPosition();
        assertTrue(at + " -> " + now, now >= at + 30 * w / 16);
    }

    @Test
    public void P14_leavingAWatchedVideoSavesHistory() throws Exception {
        Harness.logIn("1", "小明");
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        // Plays for 5 s so the saved history has a position above zero.
        Harness.settle(5000);
        int watched = seekBarCaughtUp(a).getProgress();
        a.findViewById(R.id.back_image).performClick();
        assertTrue(a.isFinishing());
        leave(a);
        // The position where the video was left: the player may have moved on while the screen closed.
        int left = a.<SeekBar>findViewById(R.id.seekbar).getProgress();
        assertTrue(watched + " -> " + left, left >= watched);
        // History stores whole seconds from integer division: 5300 ms becomes "5".
        String seconds = String.valueOf(left / 1000);
        assertTrue(Harness.waitFor(() -> {
            try {
                for (JsonElement e : list("users/historys.json?uid=1", "datas")) {
                    JsonObject row = e.getAsJsonObject();
                    if ("101".equals(row.get("vid").getAsString()) && seconds.equals(row.get("lasttime").getAsString())) {
                        return true;
                    }
                }
                return false;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }));
    }

    @Test
    public void P15_P16_P17_brightnessKeptMobileToastAndScreenOn() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        assertTrue(Harness.waitFor(() -> playing(a, media("course-101-sd.mp4"))));
        // P17: the screen stays on while the video plays.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock must be held while the video plays.
        assertTrue(lock.isHeld());

        // P16: the network turns to mobile.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The activity reacts to the connectivity broadcast, not to polling, so the broadcast is
        // what produces the mobile-network toast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.settle(100);
        assertEquals("当前使用2G/3G/4G网络", ShadowToast.getTextOfLatestToast());

        // P15: brightness set by the gesture comes back at the next opening.
        landscape(a);
        View root = a.getWindow().getDecorView();
        drag(a, root.getWidth() / 4f, root.getHeight() * 3 / 4f, root.getWidth() / 4f, root.getHeight() / 4f);
        a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, root.getWidth() / 4f, root.getHeight() / 4f));
        float set = a.getWindow().getAttributes().screenBrightness;
        a.findViewById(R.id.back_image).performClick();
        // The first back returns to portrait and the second finishes the screen. Finishing must
        // release the wake lock.
        a.findViewById(R.id.back_image).performClick();
        assertFalse(lock.isHeld());
        leave(a);
        // Restores portrait so the next activity does not start in landscape.
        RuntimeEnvironment.setQualifiers("port");

        PlayActivity again = Harness.start(PlayActivity.class, course("102", "小学语文：古诗两首"));
        // The restored brightness is the gesture's value rounded to two decimals: 0.8437 becomes
        // Math.round(84.37) = 84, then 0.84.
        assertEquals(Math.round(set * 100) / 100f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        // Makes sure the gesture actually changed brightness from 0.6, so the restore check above
        // tests a value the user set.
        assertNotEquals(0.6f, set, 0.001f);
    }

    @Test
    public void P17_screenLockReleasedWhenOpenedAgainOrLeft() {
        PlayActivity a = Harness.start(PlayActivity.class, course("101", "小学数学：认识分数"));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        PlayActivity again = Harness.start(PlayActivity.class, course("102", "小学语文：古诗两首"));
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        // Opening a second player must release the first one's lock while the second holds its
        // own.
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());
        leave(again);
        assertFalse(second.isHeld());
        // Pausing and resuming the first activity must acquire a lock again. Leaving it must then
        // release that latest lock.
        Harness.controllerOf(a).pause().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        leave(a);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
