/*
 * Robolectric tests of MainActivity's launcher screen. H1 taps each of the five tab buttons and
 * checks that exactly one matching fragment is visible, then sends Back and confirms the exit
 * dialog. H2 polls ACache until a "token" string appears and checks its format. H3 sets
 * Harness.SERVER's version number to "1" and then "2" before starting the activity, and expects an
 * upgrade dialog only for "2". Every test starts after Harness.setUp, and the version goes back to
 * "1" after each one.
 */
package com.example.mycmsproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvolix.VJcms.ui.ChannelFragment;
import com.selvolix.VJcms.ui.ColumnFragment;
import com.selvolix.VJcms.ui.MainActivity;
import com.selvolix.VJcms.ui.MineFragment;
import com.selvolix.VJcms.ui.RecommendFragment;
import com.selvolix.VJcms.ui.UploadFragment;

import android.content.Intent;

import org.afinal.simplecache.ACache;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Shadows;

/** H1-H3: the launcher shell with its five tabs and the exit prompt, the token, the update check. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    /**
     * Runs after every test because H3 leaves the version at "2", and any later start of
     * MainActivity would then get the upgrade dialog.
     */
    @After
    public void resetVersion() {
        Harness.SERVER.setVersionNum("1");
    }

    /**
     * Walks every fragment the support manager holds and returns the class of the visible one, or
     * null if none is visible. A second visible fragment fails the test because `shown` is no
     * longer null when it is found.
     */
    private static Class<?> shownFragment(MainActivity activity) {
        Class<?> shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertEquals("one tab fragment visible at a time", null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void H1_startShowsFiveTabsEachWithItsFragmentAndBackAsksToExit() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the test can finish the lifecycle at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Harness.settle(500);
        assertEquals(RecommendFragment.class, shownFragment(activity));

        // The two arrays are parallel, so tabs[i] must show fragments[i]. Recommend comes last, so
        // the loop also checks returning to the starting tab after visiting the other four.
        int[] tabs = {R.id.channel_bt, R.id.upload_bt, R.id.column_bt, R.id.mine_bt, R.id.recommend_bt};
        Class<?>[] fragments = {ChannelFragment.class, UploadFragment.class, ColumnFragment.class,
                MineFragment.class, RecommendFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            RadioButton tab = activity.findViewById(tabs[i]);
            assertTrue(tab.isShown());
            tab.performClick();
            Harness.settle(300);
            assertEquals(fragments[i], shownFragment(activity));
        }

        // Back goes straight to onKeyDown, and the prompt is then read from the latest AlertDialog
        // that Robolectric recorded.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出程序吗",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle(100);
        assertTrue(activity.isFinishing());
        // Pauses, stops and destroys the finished activity so that it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void H2_freshStartFetchesTokenAndCachesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token arrives asynchronously, so the test polls with waitFor and asserts on its
        // boolean result instead of reading the cache at once.
        assertTrue(Harness.waitFor(() -> ACache.get(activity).getAsString("token") != null));
        // Requires exactly 32 lowercase hex characters, for example 16 bytes each written as two
        // digits.
        assertTrue(ACache.get(activity).getAsString("token").matches("[0-9a-f]{32}"));
    }

    @Test
    public void H3_newerServerVersionOffersUpdateAndEqualOneDoesNot() {
        Harness.SERVER.setVersionNum("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        Harness.settle(1500);
        // With equal versions no dialog may appear within 1500 ms. A null result here depends on
        // no dialog having been shown earlier in this test.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        Harness.SERVER.setVersionNum("2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件升级", Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle(100);
        // The port differs between runs, so only the loopback prefix of the intent's data URL is
        // compared.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("http://127.0.0.1:"));
    }
}
