/*
 * Robolectric tests of the Mine tab and the user screens behind it: guest view, login,
 * registration, password recovery and change, profile edit, favourites, watch history, feedback
 * and logout. Each test moves from MainActivity into child activities by taking the next Intent
 * Robolectric recorded and starting it through Harness. Results are read from views, toasts, the
 * latest dialog's message and shared preferences. Test data (fresh users, favourites, history
 * rows) is created and checked by posting forms straight to Harness.SERVER's JSON API with the
 * app's own HttpRequestor. Fresh user names come from System.nanoTime, so tests do not share
 * server rows.
 */
package com.example.mycmsproject;

import static com.example.mycmsproject.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selsatix.MediaPlayer.PlayActivity;
import com.selvolix.VJcms.tool.HttpRequestor;
import com.selvolix.VJcms.ui.MainActivity;
import com.selvolix.VJcms.ui.MineFragment;
import com.selvolix.VJcms.ui.Mine.Activitylogin;
import com.selvolix.VJcms.ui.Mine.CollectionActivity;
import com.selvolix.VJcms.ui.Mine.EditActivity;
import com.selvolix.VJcms.ui.Mine.Feedback;
import com.selvolix.VJcms.ui.Mine.GetBackPsw;
import com.selvolix.VJcms.ui.Mine.HistoryActivity;
import com.selvolix.VJcms.ui.Mine.PswActivity;
import com.selvolix.VJcms.ui.Mine.RegisterActivity;
import com.selvolix.VJcms.ui.Mine.SettingActivity;
import com.selvolix.VJcms.ui.News.TextNewsInfo;
import com.selvolix.VJcms.ui.UserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** M1-M9: the Mine tab, login, register, password, profile, favourites, history and settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Before
    public void setUp() {
        Harness.setUp();
    }

    /**
     * Lets the home page's first load (started 1.3 s after the start) and every queued AsyncTask finish
     * while the activities live, so that no result lands in a destroyed fragment during the next test.
     */
    @After
    public void tearDown() {
        Harness.settle(1500);
        // Queues a latch countdown on AsyncTask's serial executor. That executor runs tasks one at
        // a time in order, so the countdown runs only after every task queued before it; waiting
        // on it therefore drains them.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        Harness.waitFor(() -> queued.getCount() == 0);
        // A further 200 ms lets the results those tasks post back to the main thread arrive before
        // the activities are destroyed.
        Harness.settle(200);
        Harness.destroyStarted();
    }

    // ---- the jobs ----

    @Test
    public void M1_guestMineTabLeadsToLogin() {
        MainActivity main = launch();
        openMineTab(main);
        // A guest sees MineFragment, whose login button opens Activitylogin.
        assertEquals(MineFragment.class, shown(main).getClass());
        main.findViewById(R.id.mine_login_bt).performClick();
        assertEquals(Activitylogin.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void M2_wrongPasswordToastsServerMessageRightOneShowsUserName() {
        MainActivity main = launch();
        Activitylogin login = openLogin(main);
        // The toast text comes from the server's answer, which arrives after the click, so it is
        // polled for.
        submitLogin(login, "student", "wrong");
        assertTrue(Harness.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));

        // The right password makes the login screen finish itself. The Mine tab then swaps to
        // UserFragment and shows the display name 小明, not the login name.
        submitLogin(login, "student", "123456");
        assertTrue(Harness.waitFor(login::isFinishing));
        Harness.settle(200);
        assertEquals(UserFragment.class, shown(main).getClass());
        assertEquals("小明", text(shown(main).getView(), R.id.user_tv));
    }

    @Test
    public void M2_loginKeepsNoPlainPasswordOnTheDevice() {
        MainActivity main = loginFromMineTab("student", "123456");
        // getString returns "" when the key is absent; any stored value other than the typed text
        // passes.
        assertNotEquals("123456", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userPasswd", ""));
    }

    @Test
    public void M3_registerChecksFieldsThenNewUserLogsIn() {
        MainActivity main = launch();
        Activitylogin login = openLogin(main);
        login.findViewById(R.id.register_bt).performClick();
        RegisterActivity reg = Harness.start(RegisterActivity.class, started(login));
        // A fresh login name made of reg plus at most eight digits of nanoTime. For example,
        // nanoTime 123456789012 gives reg56789012.
        String name = "reg" + System.nanoTime() % 100000000;

        // fillRegister leaves the verification code empty, so the empty-field toast shows at once,
        // with no wait.
        fillRegister(reg, name, "1380000000", "pw1234", "pw1234");
        assertEquals("信息填写不为空", ShadowToast.getTextOfLatestToast());
        // With the code typed, the ten-digit phone 1380000000 fails the phone check.
        type(reg, R.id.re_verification_code, "1234");
        reg.findViewById(R.id.re_bt).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // An eleven-digit phone passes, but the two passwords differ.
        fillRegister(reg, name, "13800000001", "pw1234", "pw9999");
        assertEquals("请确认密码一致", ShadowToast.getTextOfLatestToast());
        // All fields valid: success shows as the progress dialog's message, not as a toast.
        fillRegister(reg, name, "13800000001", "pw1234", "pw1234");
        assertTrue(Harness.waitFor(() -> "注册成功".equals(hudMessage())));

        // The login screen opened earlier is still alive under the register screen, and it logs
        // the new user in.
        submitLogin(login, name, "pw1234");
        assertTrue(Harness.waitFor(login::isFinishing));
        Harness.settle(200);
        assertEquals(name, text(shown(main).getView(), R.id.user_tv));
    }

    @Test
    public void M4_forgotPasswordAnswersKnownAndUnknownEmailDifferently() {
        Activitylogin login = openLogin(launch());
        login.findViewById(R.id.get_psw_bt).performClick();
        GetBackPsw getBack = Harness.start(GetBackPsw.class, started(login));

        type(getBack, R.id.getpsw_email_et, "student@example.com");
        getBack.findViewById(R.id.getpsw_bt).performClick();
        // A known email and an unknown one get different toasts, both polled because they come
        // from the server.
        assertTrue(Harness.waitFor(() -> "提交成功，请前往邮箱激活".equals(ShadowToast.getTextOfLatestToast())));
        type(getBack, R.id.getpsw_email_et, "nobody@example.com");
        getBack.findViewById(R.id.getpsw_bt).performClick();
        assertTrue(Harness.waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void M5_changePasswordChecksOldOneAndNewOneLogsIn() throws Exception {
        // user is {login name, id} as returned by newUser, with password pw1234.
        String[] user = newUser();
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        PswActivity psw = Harness.start(PswActivity.class, openFromUserFragment(main, R.id.psw_layout));

        // A wrong old password is refused at once with a toast, before any wait.
        fillPassword(psw, "nope", "pw5678", "pw5678");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        fillPassword(psw, "pw1234", "pw5678", "pw5678");
        assertTrue(Harness.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server confirms the change: the new password logs in as the same id, while the old
        // one now answers errcode 1001.
        assertEquals(user[1], serverLogin(user[0], "pw5678").get("id").getAsString());
        assertEquals("1001", serverLogin(user[0], "pw1234").get("errcode").getAsString());
    }

    @Test
    public void M5_changeRefusedByServerIsNotShownAsDone() throws Exception {
        String[] user = newUser();
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        // The password is changed to pw9999 on the server first, so the app's own request, which
        // still sends pw1234 as the old password, is refused.
        api("users/passwd.json", "id", user[1], "oldPasswd", "pw1234", "passwd", "pw9999", "passwd2", "pw9999");
        PswActivity psw = Harness.start(PswActivity.class, openFromUserFragment(main, R.id.psw_layout));

        fillPassword(psw, "pw1234", "pw5678", "pw5678");
        assertTrue(Harness.waitFor(() -> "修改失败".equals(hudMessage())));
        assertNotEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void M6_editProfileSavesSexAndNameAndMineTabShowsNewName() throws Exception {
        String[] user = newUser();
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        EditActivity edit = Harness.start(EditActivity.class, openFromUserFragment(main, R.id.layout_edit));
        // A new user's sex shows as 男.
        assertEquals("男", text(edit, R.id.sex_tv));

        // Sex is chosen in a dialog, and tapping layout_girl updates the text at once.
        edit.findViewById(R.id.sex_layout).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.layout_girl).performClick();
        assertEquals("女", text(edit, R.id.sex_tv));
        type(edit, R.id.name_et, "新名字");
        edit.findViewById(R.id.savaData).performClick();
        assertTrue(Harness.waitFor(edit::isFinishing));
        Harness.settle(200);

        // Both the Mine tab and the server hold the new name. The server stores the choice shown
        // as 女 as "1".
        assertEquals("新名字", text(shown(main).getView(), R.id.user_tv));
        JsonObject saved = serverLogin(user[0], "pw1234");
        assertEquals("新名字", saved.get("userName").getAsString());
        assertEquals("1", saved.get("sex").getAsString());
    }

    @Test
    public void M6_editRefusedByServerKeepsTheOldName() {
        // Sets up a logged-in state locally for id 999999, which this test expects the server to
        // refuse on save.
        Harness.logIn("999999", "旧名字");
        MainActivity main = launch();
        openMineTab(main);
        EditActivity edit = Harness.start(EditActivity.class, openFromUserFragment(main, R.id.layout_edit));

        type(edit, R.id.name_et, "新名字");
        edit.findViewById(R.id.savaData).performClick();
        assertTrue(Harness.waitFor(() -> "保存失败".equals(hudMessage())));
        // After the refused save, the locally stored name is still the old one.
        assertEquals("旧名字", edit.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", ""));
    }

    @Test
    public void M7_favouritesListOpenByTypeSelectAllAndDeleteOne() throws Exception {
        String[] user = newUser();
        // Three favourites in this order: course 102 (rtype 0), news 1 (rtype 1), course 103
        // (rtype 0).
        addFav(user[1], "102", "0");
        addFav(user[1], "1", "1");
        addFav(user[1], "103", "0");
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        CollectionActivity coll = Harness.start(CollectionActivity.class,
                openFromUserFragment(main, R.id.layout_collect));
        ListView list = coll.findViewById(R.id.collectList);
        // The list shows them in reverse of the order added: 103, news 1, 102.
        List<String> all = Arrays.asList("初中英语：一般现在时", "学校举办春季运动会", "小学语文：古诗两首");
        assertTrue(Harness.waitFor(() -> all.equals(rowTexts(list, R.id.collect_name))));

        // Row 2 is course 102 and opens the player; row 1 is news 1 and opens TextNewsInfo.
        tapRow(list, 2);
        Intent play = started(coll);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("VideoType"));
        assertEquals("102", play.getStringExtra("CourseID"));
        tapRow(list, 1);
        Intent news = started(coll);
        assertEquals(TextNewsInfo.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("URLID"));

        // In edit mode, the first select-all tap checks every row and relabels the button 全不选. The
        // second tap unchecks them all, so afterwards only row 1 is checked.
        coll.findViewById(R.id.coll_edit).performClick();
        coll.findViewById(R.id.coll_all_select).performClick();
        assertEquals("全不选", text(coll, R.id.coll_all_select));
        coll.findViewById(R.id.coll_all_select).performClick();
        tapRow(list, 1);
        deleteAndConfirm(coll, R.id.delete_coll);
        assertTrue(Harness.waitFor(() -> Arrays.asList("初中英语：一般现在时", "小学语文：古诗两首")
                .equals(rowTexts(list, R.id.collect_name))));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void M7_selectAllThenUncheckingARowKeepsThatRow() throws Exception {
        String[] user = newUser();
        addFav(user[1], "101", "0");
        addFav(user[1], "102", "0");
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        CollectionActivity coll = Harness.start(CollectionActivity.class,
                openFromUserFragment(main, R.id.layout_collect));
        ListView list = coll.findViewById(R.id.collectList);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.collect_name).size() == 2));

        coll.findViewById(R.id.coll_edit).performClick();
        coll.findViewById(R.id.coll_all_select).performClick();
        // After select-all, row 0 (course 102, shown first) is unchecked, so the delete removes
        // only 101.
        tapRow(list, 0);
        deleteAndConfirm(coll, R.id.delete_coll);
        assertTrue(Harness.waitFor(() -> Arrays.asList("小学语文：古诗两首")
                .equals(rowTexts(list, R.id.collect_name))));
    }

    @Test
    public void M8_historyListShowsDurationAndPositionResumesAndDeletes() throws Exception {
        String[] user = newUser();
        // Two history rows: video 101 at 30 s and video 103 at 120 s.
        addHistory(user[1], "101", "30");
        addHistory(user[1], "103", "120");
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        HistoryActivity his = Harness.start(HistoryActivity.class, openFromUserFragment(main, R.id.layout_history));
        ListView list = his.findViewById(R.id.historyList);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.history_name).size() == 2));
        // Newest first. The durations come from the server's video data. The positions are the
        // lastTime seconds as mm:ss; for example, 120 becomes 02:00.
        assertEquals(Arrays.asList("初中英语：一般现在时", "小学数学：认识分数"), rowTexts(list, R.id.history_name));
        assertEquals(Arrays.asList("15:00", "10:00"), rowTexts(list, R.id.duration_tv));
        assertEquals(Arrays.asList("已看到02:00", "已看到00:30"), rowTexts(list, R.id.lasttime_tv));

        tapRow(list, 0);
        Intent play = started(his);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Resuming passes the stored seconds, as a string, in Lasttime.
        assertEquals("2", play.getStringExtra("VideoType"));
        assertEquals("103", play.getStringExtra("CourseID"));
        assertEquals("120", play.getStringExtra("Lasttime"));

        his.findViewById(R.id.his_edit).performClick();
        tapRow(list, 0);
        deleteAndConfirm(his, R.id.delete_his);
        assertTrue(Harness.waitFor(() -> Arrays.asList("小学数学：认识分数")
                .equals(rowTexts(list, R.id.history_name))));
    }

    @Test
    public void M8_selectAllThenUncheckingARowKeepsThatRow() throws Exception {
        String[] user = newUser();
        addHistory(user[1], "101", "10");
        addHistory(user[1], "102", "10");
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        HistoryActivity his = Harness.start(HistoryActivity.class, openFromUserFragment(main, R.id.layout_history));
        ListView list = his.findViewById(R.id.historyList);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.history_name).size() == 2));

        his.findViewById(R.id.his_edit).performClick();
        his.findViewById(R.id.all_select).performClick();
        // After select-all, row 0 (102) is unchecked, so only 101 is deleted.
        tapRow(list, 0);
        deleteAndConfirm(his, R.id.delete_his);
        assertTrue(Harness.waitFor(() -> Arrays.asList("小学语文：古诗两首")
                .equals(rowTexts(list, R.id.history_name))));
    }

    @Test
    public void M9_feedbackSubmitsAndLogoutReturnsToGuestAlsoOnNextStart() {
        MainActivity main = loginFromMineTab("student", "123456");
        SettingActivity setting = Harness.start(SettingActivity.class,
                openFromUserFragment(main, R.id.layout_setting));

        setting.findViewById(R.id.layout_feedback).performClick();
        Feedback feedback = Harness.start(Feedback.class, started(setting));
        type(feedback, R.id.feedback_et, "希望增加更多课程");
        feedback.findViewById(R.id.finishi_feedback).performClick();
        assertTrue(Harness.waitFor(() -> "提交成功".equals(hudMessage())));

        // Logout finishes the settings screen, and the Mine tab goes back to MineFragment.
        setting.findViewById(R.id.layout_logout).performClick();
        Harness.settle(200);
        assertTrue(setting.isFinishing());
        assertEquals(MineFragment.class, shown(main).getClass());

        // A new launch still shows the guest screen, so the logout outlives the activity.
        MainActivity next = launch();
        openMineTab(next);
        assertEquals(MineFragment.class, shown(next).getClass());
    }

    // ---- a delete after select-all leaves no select-all flag behind ----

    @Test
    public void M7_afterSelectAllDeleteOneCheckedRowDeletesOnlyThatRow() throws Exception {
        String[] user = newUser();
        addFav(user[1], "101", "0");
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        CollectionActivity coll = Harness.start(CollectionActivity.class,
                openFromUserFragment(main, R.id.layout_collect));
        ListView list = coll.findViewById(R.id.collectList);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.collect_name).size() == 1));

        // Select-all covers the one row on screen. Two more favourites are then added on the
        // server while edit mode stays open.
        coll.findViewById(R.id.coll_edit).performClick();
        coll.findViewById(R.id.coll_all_select).performClick();
        Harness.settle(100);
        addFav(user[1], "102", "0");
        addFav(user[1], "103", "0");
        // The delete must remove only that first row. The reload then shows the two new rows, and
        // the button is back to 全选.
        deleteAndConfirm(coll, R.id.delete_coll);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.collect_name).size() == 2));
        assertEquals("全选", text(coll, R.id.coll_all_select));

        // Row 0 is now 103, the newest, so deleting it leaves 102.
        tapRow(list, 0);
        deleteAndConfirm(coll, R.id.delete_coll);
        assertTrue(Harness.waitFor(() -> Arrays.asList("小学语文：古诗两首")
                .equals(rowTexts(list, R.id.collect_name))));
    }

    @Test
    public void M8_afterSelectAllDeleteOneCheckedRowDeletesOnlyThatRow() throws Exception {
        String[] user = newUser();
        addHistory(user[1], "101", "10");
        MainActivity main = loginFromMineTab(user[0], "pw1234");
        HistoryActivity his = Harness.start(HistoryActivity.class, openFromUserFragment(main, R.id.layout_history));
        ListView list = his.findViewById(R.id.historyList);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.history_name).size() == 1));

        // Same sequence for history: select-all on one row, two rows added, delete, then one fresh
        // row checked and deleted.
        his.findViewById(R.id.his_edit).performClick();
        his.findViewById(R.id.all_select).performClick();
        Harness.settle(100);
        addHistory(user[1], "102", "10");
        addHistory(user[1], "103", "10");
        deleteAndConfirm(his, R.id.delete_his);
        assertTrue(Harness.waitFor(() -> rowTexts(list, R.id.history_name).size() == 2));
        assertEquals("全选", text(his, R.id.all_select));

        tapRow(list, 0);
        deleteAndConfirm(his, R.id.delete_his);
        assertTrue(Harness.waitFor(() -> Arrays.asList("小学语文：古诗两首")
                .equals(rowTexts(list, R.id.history_name))));
    }

    // ---- helpers ----

    private MainActivity launch() {
        MainActivity main = Harness.start(MainActivity.class, null);
        // Lets 300 ms pass after the start before the caller taps anything.
        Harness.settle(300);
        return main;
    }

    private static void openMineTab(MainActivity main) {
        main.findViewById(R.id.mine_bt).performClick();
        Harness.settle(200);
    }

    /**
     * The click only records an Intent, which Harness.start then launches with the login activity;
     * the next screen is not started by the click itself.
     */
    private Activitylogin openLogin(MainActivity main) {
        openMineTab(main);
        main.findViewById(R.id.mine_login_bt).performClick();
        return Harness.start(Activitylogin.class, started(main));
    }

    private MainActivity loginFromMineTab(String name, String password) {
        MainActivity main = launch();
        Activitylogin login = openLogin(main);
        submitLogin(login, name, password);
        // Fails if the login screen never finishes, as happens with a wrong password.
        assertTrue(Harness.waitFor(login::isFinishing));
        Harness.settle(200);
        return main;
    }

    /**
     * Clicks a row in the visible fragment's view and returns the Intent that click recorded. The
     * visible fragment must be UserFragment, so log in first.
     */
    private static Intent openFromUserFragment(MainActivity main, int rowId) {
        shown(main).getView().findViewById(rowId).performClick();
        return started(main);
    }

    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Returns the first fragment in the support manager that is visible, or null if none is.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static void submitLogin(Activitylogin login, String name, String password) {
        type(login, R.id.user_et, name);
        type(login, R.id.psw_et, password);
        login.findViewById(R.id.login_bt).performClick();
    }

    private static void fillRegister(RegisterActivity reg, String name, String phone, String psw, String repsw) {
        type(reg, R.id.re_user_et, name);
        type(reg, R.id.re_phone_et, phone);
        type(reg, R.id.re_psw_et, psw);
        type(reg, R.id.re_repsw_et, repsw);
        type(reg, R.id.re_email_et, name + "@example.com");
        reg.findViewById(R.id.re_bt).performClick();
    }

    private static void fillPassword(PswActivity psw, String old, String fresh, String again) {
        type(psw, R.id.old_psw_et, old);
        type(psw, R.id.new_psw_et, fresh);
        type(psw, R.id.re_psw_et, again);
        psw.findViewById(R.id.savaPsw).performClick();
    }

    /**
     * Returns the text of the latest dialog's android.R.id.message view, where the progress dialog
     * shows results. Gives null before any dialog; throws if the latest dialog lacks that view.
     */
    private static String hudMessage() {
        Dialog hud = ShadowDialog.getLatestDialog();
        return hud == null ? null : ((TextView) hud.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // A hidden list, or one with no adapter, gives an empty list, so a waitFor on it keeps
        // polling until the load arrives.
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return texts;
        }
        // populateItems makes the shadow lay out the rows, so getChildAt returns them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    private static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Checks the confirmation text before pressing the positive button, so any other dialog fails
     * here.
     */
    private static void deleteAndConfirm(Activity activity, int deleteId) {
        activity.findViewById(deleteId).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // ---- the stand-in's HTTP API, for test data and its state ----

    private static JsonObject api(String path, String... form) throws Exception {
        // The varargs are read as name, value, name, value. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < form.length; i += 2) {
            body.put(form[i], form[i + 1]);
        }
        String url = Harness.SERVER.baseUrl() + path;
        HttpRequestor http = new HttpRequestor();
        // No pairs sends a GET; otherwise the map is POSTed. Either way the body is parsed as a
        // JSON object.
        return JsonParser.parseString(form.length == 0 ? http.doGet(url) : http.doPost(url, body))
                .getAsJsonObject();
    }

    /** A fresh user with password pw1234: {login name, id}. */
    private static String[] newUser() throws Exception {
        // u plus at most nine digits of nanoTime keeps names distinct across tests.
        String name = "u" + System.nanoTime() % 1000000000;
        api("users/register.json", "userLogonName", name, "userName", name, "userPasswd", "pw1234",
                "email", name + "@example.com");
        // Logs in on the server to learn the new user's id.
        return new String[] {name, serverLogin(name, "pw1234").get("id").getAsString()};
    }

    private static JsonObject serverLogin(String name, String password) throws Exception {
        return api("users/login.json", "userLoginName", name, "userPasswd", password);
    }

    private static void addFav(String uid, String rid, String rtype) throws Exception {
        // The server must answer errmsg "ok", so a setup failure stops the test here.
        assertEquals("ok", api("users/favs/add.json", "uid", uid, "rid", rid, "rtype", rtype)
                .get("errmsg").getAsString());
    }

    private static void addHistory(String uid, String vid, String lastTime) throws Exception {
        // Adds a history row for a video at lastTime seconds; the row must be accepted with errmsg
        // "ok".
        assertEquals("ok", api("users/historys/add.json", "userId", uid, "videoId", vid, "lastTime", lastTime)
                .get("errmsg").getAsString());
    }
}
