package com.example.mycmsproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.Download.DownloadActivity;
import com.selvolix.VJcms.DB.DownLoad;
import com.selvolix.VJcms.DB.DownLoadDao;
import com.selvolix.VJcms.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import cms.standin.CmsStandIn;

/** D1-D3: the download screen, the download manager and its row dialog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String HOST = Harness.SERVER.baseUrl().replace("/oauth2/", "");
    private static final String FRACTIONS = "小学数学：认识分数";

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.SERVER.setMediaPause(0);
        Harness.destroyStarted();
    }

    /** Queues the sd row of a course as PlayActivity's download dialog does. */
    private static String queue(String courseId, String name) {
        return queue(courseId, name, HOST + "/media/course-" + courseId + "-sd.mp4");
    }

    private static String queue(String courseId, String name, String url) {
        new DownLoadDao(RuntimeEnvironment.getApplication()).insert(new DownLoad(courseId, name + " - 标清",
                HOST + "/img/course-" + courseId + ".png", "等待下载", url, "1", "2"));
        return url;
    }

    /** PlayActivity queues the sd row of course 101 and starts the download screen with its extras. */
    private DownloadActivity openFromPlayer() {
        String url = queue("101", FRACTIONS);
        return Harness.start(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                        .putExtra("playUrl", url).putExtra("playName", FRACTIONS));
    }

    private static View row(DownloadActivity a, int position) {
        return ((ListView) a.findViewById(R.id.downLoadList)).getChildAt(position);
    }

    private static String text(DownloadActivity a, int position, int id) {
        View row = row(a, position);
        return row == null ? null : Harness.text(row, id);
    }

    private static String buttonText(DownloadActivity a) {
        return Harness.text(a, R.id.start_loading);
    }

    private static byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath());
    }

    private static void click(DownloadActivity a, int position) {
        ListView list = a.findViewById(R.id.downLoadList);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void D1_queuedVideoDownloadsWithProgressToTheEndAndIsRecorded() throws Exception {
        Harness.SERVER.setMediaPause(250);
        DownloadActivity a = openFromPlayer();

        assertTrue(Harness.waitFor(() -> text(a, 0, R.id.download_percent) != null
                && text(a, 0, R.id.download_percent).matches("[1-9][0-9]?%")));
        assertEquals("正在下载", text(a, 0, R.id.download_Tip));
        assertTrue(Harness.waitFor(() -> "下载完成".equals(text(a, 0, R.id.download_Tip))));

        String saveName = URLEncoder.encode(FRACTIONS, "UTF-8");
        DownLoad dl = new DownLoadDao(a).findAll().get(0);
        assertEquals("下载完成", dl.getVideoStatus());
        assertEquals(saveName, dl.getSaveName());
        assertEquals(String.valueOf(CmsStandIn.MEDIA_SIZE), dl.getVideoSize());
        assertArrayEquals(CmsStandIn.mediaBytes("course-101-sd.mp4"), saved(saveName));
    }

    @Test
    public void D1_videoTheServerRefusesShowsDownloadFailed() {
        String url = queue("101", FRACTIONS, HOST + "/media/");
        DownloadActivity a = Harness.start(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                        .putExtra("playUrl", url).putExtra("playName", FRACTIONS));

        assertTrue(Harness.waitFor(() -> "下载失败".equals(text(a, 0, R.id.download_Tip))));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals("下载失败", new DownLoadDao(a).findAll().get(0).getVideoStatus());
        assertEquals("下载", buttonText(a));
    }

    @Test
    public void D2_managerListsRowsAndSpaceAndStartLoadingPausesAndResumes() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
        queue("102", "小学语文：古诗两首");
        queue("101", FRACTIONS);
        MainActivity main = Harness.start(MainActivity.class, null);
        Harness.settle(300);
        main.findViewById(R.id.download_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        DownloadActivity a = Harness.start(DownloadActivity.class, started);

        assertTrue(Harness.waitFor(() -> row(a, 1) != null
                && ((ImageView) row(a, 0).findViewById(R.id.videoImg)).getDrawable() != null
                && ((ImageView) row(a, 1).findViewById(R.id.videoImg)).getDrawable() != null));
        assertEquals(FRACTIONS + " - 标清", text(a, 0, R.id.download_Name));
        assertEquals("小学语文：古诗两首 - 标清", text(a, 1, R.id.download_Name));
        assertEquals("等待下载", text(a, 0, R.id.download_Tip));
        assertEquals("等待下载", text(a, 1, R.id.download_Tip));
        assertEquals("可用空间  512.00MB", ((TextView) a.findViewById(R.id.useble_tv)).getText().toString());
        assertEquals("总共  1.00GB", ((TextView) a.findViewById(R.id.remained_tv)).getText().toString());
        assertEquals("下载", buttonText(a));

        Harness.SERVER.setMediaPause(300);
        a.findViewById(R.id.start_loading).performClick();
        assertEquals("暂停", buttonText(a));
        assertTrue(Harness.waitFor(() -> "正在下载".equals(text(a, 0, R.id.download_Tip))));
        a.findViewById(R.id.start_loading).performClick();
        Harness.settle(300);
        assertEquals("已暂停", text(a, 0, R.id.download_Tip));
        assertEquals("下载", buttonText(a));
        assertEquals("已暂停", new DownLoadDao(a).findAll().get(0).getVideoStatus());

        Harness.SERVER.setMediaPause(0);
        a.findViewById(R.id.start_loading).performClick();
        assertTrue(Harness.waitFor(() -> "下载完成".equals(text(a, 0, R.id.download_Tip))));
        assertEquals("等待下载", text(a, 1, R.id.download_Tip));
        assertArrayEquals(CmsStandIn.mediaBytes("course-101-sd.mp4"), saved("course-101-sd.mp4"));
    }

    @Test
    public void D2_managerKeepsAnOlderPausedDownloadPaused() {
        queue("102", "小学语文：古诗两首");
        DownLoadDao dao = new DownLoadDao(RuntimeEnvironment.getApplication());
        dao.update(new DownLoad("102", null, null, "已暂停", null, null, null));
        queue("101", FRACTIONS);
        DownloadActivity a = Harness.start(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("playUrl", "null"));
        assertTrue(Harness.waitFor(() -> row(a, 1) != null));
        assertEquals("已暂停", text(a, 1, R.id.download_Tip));
        assertEquals("已暂停", dao.findAll().get(1).getVideoStatus());
    }

    @Test
    public void D3_rowDialogPlaysAFinishedDownloadAndDeletesTheRecord() throws Exception {
        DownloadActivity a = openFromPlayer();
        assertTrue(Harness.waitFor(() -> "下载完成".equals(text(a, 0, R.id.download_Tip))));

        click(a, 0);
        Dialog rowDialog = ShadowDialog.getLatestDialog();
        rowDialog.findViewById(R.id.layout_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3", play.getStringExtra("VideoType"));
        assertEquals(URLEncoder.encode(FRACTIONS, "UTF-8"), play.getStringExtra("VideoPath"));
        assertEquals("101", play.getStringExtra("VideoID"));

        click(a, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle(200);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new DownLoadDao(a).find(FRACTIONS + " - 标清"));
        assertEquals(0, ((ListView) a.findViewById(R.id.downLoadList)).getAdapter().getCount());
    }
}
