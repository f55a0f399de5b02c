/*
 * Robolectric tests of the upload tab. Most tests store a login with Harness.logIn, start
 * MainActivity and switch to the upload tab. They open VideoActivity from upload_layout, pick a
 * video by title and confirm, then poll row 0 of upload_list until its status text matches.
 * Uploaded bytes are read back from Harness.SERVER and compared with the local file. The SERVER
 * knobs holdUploadsAt and dropUploads slow or break uploads inside a test and are reset in
 * tearDown, so that one test's state does not carry into the next.
 */
package com.example.mycmsproject;

import static com.example.mycmsproject.Harness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatix.VJcms.UpLoad.FileInfoDao;
import com.selsatix.VJcms.UpLoad.UpLoadActivity;
import com.selsatix.VJcms.UpLoad.VideoActivity;
import com.selsatix.VJcms.UpLoad.VideoData;
import com.selvolix.VJcms.ui.MainActivity;
import com.selvolix.VJcms.ui.UploadFragment;
import com.selvolix.VJcms.ui.Mine.Activitylogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;

/** U1-U4: pick a local video and upload it to the CMS, pause and resume, delete records, the upload list. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Set by start() in every test and read by the helpers that look up views; rows are counted
     * from the top of the visible list.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        // Passing -1 removes any byte limit and false lets connections through again. Both are
        // restored before Harness.destroyStarted is called.
        Harness.SERVER.holdUploadsAt(-1);
        Harness.SERVER.dropUploads(false);
        Harness.destroyStarted();
    }

    /** Starts the app as a user who logged in before (the "userInfo" values Activitylogin stores). */
    private void startLoggedIn() {
        Harness.logIn("1", "student");
        start();
    }

    private void start() {
        // Harness.start is given no intent; tapping upload_bt then switches to the upload tab that
        // every test works on.
        main = Harness.start(MainActivity.class, null);
        main.findViewById(R.id.upload_bt).performClick();
        Harness.settle(300);
    }

    /**
     * Takes the next intent that `from` started, checks that it targets cls, and starts cls with
     * that same intent, so the new activity receives the app's extras.
     */
    private <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Harness.start(cls, next);
        Harness.settle(300);
        return activity;
    }

    /**
     * getChildAt counts attached child views, not adapter positions. It matches the row position
     * only while the list is scrolled to the top, and returns null past the last visible child.
     */
    private View uploadRow(int position) {
        return ((ListView) main.findViewById(R.id.upload_list)).getChildAt(position);
    }

    private static void confirm() {
        // Throws a NullPointerException if no alert dialog has been shown, because
        // getLatestAlertDialog then returns null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle(100);
    }

    /** Opens the picker from the upload tab, taps the local video with this name and confirms. */
    private VideoActivity choose(String name) {
        main.findViewById(R.id.upload_layout).performClick();
        VideoActivity videos = startNext(main, VideoActivity.class);
        ListView list = videos.findViewById(R.id.video_listview);
        // The scan goes over adapter items, so it also finds rows that are not on screen.
        // setSelection scrolls the match into view so that a child view exists to click. The child
        // index is the position minus the first visible position; for example, position 12 with 10
        // first visible is child 2.
        for (int i = 0; i < list.getCount(); i++) {
            if (((VideoData.VideoInfo) list.getItemAtPosition(i)).getTitle().equals(name)) {
                list.setSelection(i);
                Harness.settle(100);
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                confirm();
                return videos;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    private void pick(String name) {
        // A successful pick closes the picker.
        assertTrue(choose(name).isFinishing());
    }

    /** Picks this video and returns the toast; the picker stays open. */
    private String refusal(String name) {
        // A refused pick leaves the picker open, and the reason shows up as the latest toast.
        assertFalse(choose(name).isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in holds this video's bytes, once it has read the last frame the app sent. */
    private static void assertUploaded(String name) throws IOException {
        byte[] local = Files.readAllBytes(LocalVideos.file(name).toPath());
        // The waitFor result is not asserted. After a timeout the byte comparison below still
        // fails on any difference in content or length.
        Harness.waitFor(() -> received(name) >= local.length);
        assertArrayEquals(local, Harness.SERVER.uploadedBytes(name));
    }

    private boolean rowShows(int position, String status) {
        View row = uploadRow(position);
        // A missing row counts as false rather than throwing, so waitFor can keep polling while
        // the list is still filling.
        return row != null && text(row, R.id.videoTip).equals(status);
    }

    @Test
    public void U1_pickedVideosUploadByThemselvesToTheStandIn() throws IOException {
        startLoggedIn();
        main.findViewById(R.id.upload_layout).performClick();
        VideoActivity videos = startNext(main, VideoActivity.class);
        ListView list = videos.findViewById(R.id.video_listview);
        View first = list.getChildAt(0);
        // These name, duration and size strings are the picker's formatting of the first local
        // video.
        assertEquals("campus.mp4", text(first, R.id.fileName));
        assertEquals("02:00", text(first, R.id.duration));
        assertEquals(".20MB", text(first, R.id.videosize));
        list.performItemClick(first, 0, 0);
        confirm();
        assertTrue(videos.isFinishing());
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        assertEquals("campus.mp4", text(uploadRow(0), R.id.VideoName));
        assertUploaded("campus.mp4");

        // The newest upload takes row 0 and the earlier one moves to row 1, where it must still
        // read "已完成".
        pick("lecture.mp4");
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        assertEquals("lecture.mp4", text(uploadRow(0), R.id.VideoName));
        assertTrue(rowShows(1, "已完成"));
        assertUploaded("lecture.mp4");
    }

    @Test
    public void U1_finishedUploadStaysDoneWhenTheAppCloses() {
        // 100 * 1024 = 102,400 bytes.
        LocalVideos.add("finale.mp4", 100 * 1024);
        startLoggedIn();
        pick("finale.mp4");
        // and the home tab has loaded, so none of its work outlives the app
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")
                && ((GridView) main.findViewById(R.id.course_grids)).getAdapter() != null));
        Harness.destroyStarted();
        // The status is read back through FileInfoDao from the application context after all
        // started activities are gone, so it comes from stored records, not from the list views.
        assertEquals("已完成", new FileInfoDao(RuntimeEnvironment.getApplication()).findAll().get(0).getStatus());
    }

    @Test
    public void U1_loggedOutAsksToLogInFirst() {
        // No login is stored here, so tapping upload_layout shows a login prompt instead of
        // starting the picker.
        start();
        main.findViewById(R.id.upload_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle(100);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(Activitylogin.class.getName(), login.getComponent().getClassName());
        // The login screen is started with the extra "type" set to "3".
        assertEquals("3", login.getStringExtra("type"));
    }

    @Test
    public void U1_pickRefusedWhileUploadingAndWhenAlreadyListed() {
        // 24 << 20 is 25,165,824 bytes, and the hold at 1 << 20 stops the server at 1,048,576
        // bytes. The first upload therefore stays in progress while the second pick is tried.
        LocalVideos.add("seminar.mp4", 24 << 20);
        Harness.SERVER.holdUploadsAt(1 << 20);
        startLoggedIn();
        pick("seminar.mp4");
        assertTrue(Harness.waitFor(() -> received("seminar.mp4") >= 1 << 20));
        assertEquals("有视频正在上传", refusal("campus.mp4"));

        // After the hold is lifted and the first upload finishes, picking the same title again is
        // refused as already listed, and the list still holds a single row.
        Harness.SERVER.holdUploadsAt(-1);
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        assertEquals("视频已在上传列表里", refusal("seminar.mp4"));
        assertEquals(1, ((ListView) main.findViewById(R.id.upload_list)).getAdapter().getCount());
    }

    @Test
    public void U1_uploadTheServerDropsShowsUploadFailedAndGoesOnWhenAskedAgain() throws IOException {
        // While uploads are dropped, the row reads "上传失败" and the button offers "上传" again.
        // Tapping it after uploads are allowed again finishes the whole file.
        Harness.SERVER.dropUploads(true);
        startLoggedIn();
        pick("campus.mp4");
        assertTrue(Harness.waitFor(() -> rowShows(0, "上传失败")));
        assertEquals("上传", text(main, R.id.startUpalod));

        Harness.SERVER.dropUploads(false);
        main.findViewById(R.id.startUpalod).performClick();
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        assertUploaded("campus.mp4");
    }

    @Test
    public void U2_pausedUploadResumesFromTheStandInsOffsetToTheWholeFile() throws IOException {
        int size = 24 << 20;
        LocalVideos.add("talk.mp4", size);
        Harness.SERVER.holdUploadsAt(1 << 20);
        startLoggedIn();
        pick("talk.mp4");
        assertTrue(Harness.waitFor(() -> received("talk.mp4") >= 1 << 20));
        Harness.settle(300);
        TextView button = main.findViewById(R.id.startUpalod);
        assertTrue(rowShows(0, "正在上传"));
        // The pattern accepts one or two digits followed by %, that is 0% to 99%, so the row must
        // not show 100% while the hold is in place.
        assertTrue(text(uploadRow(0), R.id.videoComplet).matches("[1-9]?[0-9]%"));
        assertEquals("暂停", button.getText().toString());

        button.performClick();
        assertTrue(Harness.waitFor(() -> rowShows(0, "已暂停")));
        assertEquals("上传", button.getText().toString());
        // Fewer bytes than the file size proves the pause came before the upload ended.
        assertTrue(received("talk.mp4") < size);

        Harness.SERVER.holdUploadsAt(-1);
        button.performClick();
        // The button text changes at once on the tap, without waiting, and the resumed upload must
        // still end with the whole file matching byte for byte.
        assertEquals("暂停", button.getText().toString());
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        assertUploaded("talk.mp4");
    }

    @Test
    public void U2_pausedUploadGoesOnWhenTheTabsViewIsBuiltAgain() throws IOException {
        LocalVideos.add("recap.mp4", 24 << 20);
        Harness.SERVER.holdUploadsAt(1 << 20);
        startLoggedIn();
        pick("recap.mp4");
        assertTrue(Harness.waitFor(() -> received("recap.mp4") >= 1 << 20));
        main.findViewById(R.id.startUpalod).performClick();
        assertTrue(Harness.waitFor(() -> rowShows(0, "已暂停")));

        Harness.SERVER.holdUploadsAt(-1);
        // Detaching and attaching with commitNow destroys and rebuilds the UploadFragment view
        // while keeping the same fragment instance. The test never taps resume, so rebuilding the
        // view alone has to bring the paused upload to "已完成".
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment upload = fm.getFragments().stream().filter(f -> f instanceof UploadFragment).findFirst().get();
        fm.beginTransaction().detach(upload).commitNow();
        fm.beginTransaction().attach(upload).commitNow();
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        assertUploaded("recap.mp4");
    }

    /**
     * Returns 0 while the server holds nothing under this name, so it can be compared with byte
     * counts safely.
     */
    private static int received(String name) {
        byte[] bytes = Harness.SERVER.uploadedBytes(name);
        return bytes == null ? 0 : bytes.length;
    }

    /**
     * Lists two new local videos and uploads first, then second, each to "已完成" (the stand-in keeps uploads
     * by name for the whole run, so each test uploads its own files).
     */
    private void uploadBoth(String first, String second) {
        // 100 * 1024 is 102,400 bytes and 120 * 1024 is 122,880 bytes. Each pick waits for row 0
        // to be done, because a pick during an upload is refused.
        LocalVideos.add(first, 100 * 1024);
        LocalVideos.add(second, 120 * 1024);
        startLoggedIn();
        pick(first);
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
        pick(second);
        assertTrue(Harness.waitFor(() -> rowShows(0, "已完成")));
    }

    @Test
    public void U3_deletesOneUploadRecordThenAll() {
        uploadBoth("morning.mp4", "evening.mp4");
        ListView list = main.findViewById(R.id.upload_list);
        // Child 1 is the older upload, the first one picked. Its dialog's layout_deleted entry
        // removes only that record, leaving the second one at row 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_deleted).performClick();
        Harness.settle(300);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("evening.mp4", text(uploadRow(0), R.id.VideoName));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // layout_deleteAll empties the list. The button then reads "上传", and tapping it only
        // raises the "请选择视频" toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_deleteAll).performClick();
        Harness.settle(300);
        assertEquals(0, list.getAdapter().getCount());
        TextView button = main.findViewById(R.id.startUpalod);
        assertEquals("上传", button.getText().toString());
        button.performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void U4_uploadListFromMineOpensTheTappedRowsFile() {
        uploadBoth("north.mp4", "south.mp4");
        // The Mine tab's layout_upload entry opens UpLoadActivity, which lists both records newest
        // first.
        main.findViewById(R.id.mine_bt).performClick();
        Harness.settle(300);
        main.findViewById(R.id.layout_upload).performClick();
        UpLoadActivity uploads = startNext(main, UpLoadActivity.class);
        ListView list = uploads.findViewById(R.id.upload_video_list);
        assertEquals(2, list.getChildCount());
        String[] names = {"south.mp4", "north.mp4"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.VideoName));
            assertEquals("已完成", text(list.getChildAt(i), R.id.videoTip));
            list.performItemClick(list.getChildAt(i), i, i);
            Intent view = shadowOf(uploads).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("video/*", view.getType());
            assertEquals(LocalVideos.file(names[i]).getPath(), view.getData().getPath());
        }
    }
}
