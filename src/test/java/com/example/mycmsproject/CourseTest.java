/*
 * Exercises the micro-course (Course) and quality-course (Ecourse) screens under Robolectric.
 * choose opens a filter dialog and taps a row by its text; filterShows presses the search button
 * and waits until the grid lists the expected names, or until the no-result tip shows. Filters
 * carry over from step to step, so each expected list depends on every choice made before it. VKO
 * and JPKC hold the full lists in grid order, as Harness.SERVER returns them. Course taps are
 * checked through the intent the screen starts.
 */
package com.example.mycmsproject;

import static com.example.mycmsproject.Harness.text;
import static com.example.mycmsproject.NewsTest.tapRow;
import static com.example.mycmsproject.NewsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.selsatix.MediaPlayer.PlayActivity;
import com.selsatix.VJcms.UpLoad.App;
import com.selvolix.VJcms.ui.Course.Course;
import com.selvolix.VJcms.ui.Ecourse.Ecourse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** K1-K3: micro-courses and quality courses with learn, grade and subject filters; a tap opens the player. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
    /**
     * Full micro-course list in grid order; the first-load wait and the final all-subjects step
     * both compare against it.
     */
    private static final List<String> VKO = Arrays.asList("小学数学：认识分数", "小学语文：古诗两首",
            "初中英语：一般现在时", "初中物理：光的反射", "高中数学：函数的单调性", "高中化学：氧化还原反应");
    private static final List<String> JPKC = Arrays.asList("高等数学：极限与连续", "高中物理：牛顿运动定律",
            "初中数学：一元二次方程", "小学英语：字母歌");

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.destroyStarted();
    }

    /** Opens a filter dialog by its bar entry and taps the row with this text. */
    private static void choose(Activity screen, int barId, int listId, int rowTextId, String row) {
        // The bar entry has to be clicked first, because getLatestDialog returns whichever dialog
        // was shown most recently.
        screen.findViewById(barId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(listId);
        // The rows are read only once the dialog's list has an adapter.
        assertTrue(Harness.waitFor(() -> list.getAdapter() != null));
        // The row is found by its text, not by a fixed index, so a change in the dialog's row
        // order does not change which row is tapped.
        tapRow(list, texts(list, rowTextId).indexOf(row));
        // Tapping a row must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Taps the filter button and waits for the grid to show these names, or the tip when there are none. */
    private static void filterShows(Activity screen, int buttonId, int gridId, int nameId, int tipId,
            List<String> names) {
        GridView grid = screen.findViewById(gridId);
        View tip = screen.findViewById(tipId);
        // The adapter is captured before the click; requiring a new one afterwards stops the wait
        // from passing on the old grid when it happens to show the same names.
        Object before = grid.getAdapter();
        screen.findViewById(buttonId).performClick();
        // An empty expected list means no match: the tip must show and the grid be GONE. Otherwise
        // the grid is VISIBLE and the tip GONE.
        if (names.isEmpty()) {
            assertTrue(Harness.waitFor(() -> tip.getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, grid.getVisibility());
        } else {
            assertTrue(Harness.waitFor(() -> grid.getAdapter() != before && texts(grid, nameId).equals(names)));
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(View.GONE, tip.getVisibility());
        }
    }

    @Test
    public void K1_microCourseFiltersNarrowTheListAndAllRowsClearThem() {
        Course vko = Harness.start(Course.class, null);
        GridView grid = vko.findViewById(R.id.vko_grids);
        assertTrue(Harness.waitFor(() -> texts(grid, R.id.vko_grids_txt).equals(VKO)));

        // Stage 初中 alone keeps the two 初中 courses; adding grade 初二 narrows them to one, and
        // subject 语文 then leaves none.
        choose(vko, R.id.learn_layout, R.id.leanrlist, R.id.learn_tv, "初中");
        assertEquals("初中", text(vko, R.id.lerans_txt));
        filterShows(vko, R.id.layout_getvko, R.id.vko_grids, R.id.vko_grids_txt, R.id.vko_noSearch_tv,
                Arrays.asList("初中英语：一般现在时", "初中物理：光的反射"));

        choose(vko, R.id.grade_layout, R.id.gradelist, R.id.grade_tv, "初二");
        assertEquals("初二", text(vko, R.id.grade_txt));
        filterShows(vko, R.id.layout_getvko, R.id.vko_grids, R.id.vko_grids_txt, R.id.vko_noSearch_tv,
                Arrays.asList("初中物理：光的反射"));

        choose(vko, R.id.subject_layout, R.id.subjectlist, R.id.subject_tv, "语文");
        assertEquals("语文", text(vko, R.id.subject_txt));
        filterShows(vko, R.id.layout_getvko, R.id.vko_grids, R.id.vko_grids_txt, R.id.vko_noSearch_tv,
                Arrays.<String>asList());

        // Setting the stage back to 全部学段 also resets the grade label to 全部年级, while 语文 stays, so
        // only the one 语文 course is found.
        choose(vko, R.id.learn_layout, R.id.leanrlist, R.id.learn_tv, "全部学段");
        assertEquals("全部年级", text(vko, R.id.grade_txt));
        filterShows(vko, R.id.layout_getvko, R.id.vko_grids, R.id.vko_grids_txt, R.id.vko_noSearch_tv,
                Arrays.asList("小学语文：古诗两首"));

        // Clearing the subject last brings back the full list, which shows that no filter is left.
        choose(vko, R.id.subject_layout, R.id.subjectlist, R.id.subject_tv, "全部学科");
        filterShows(vko, R.id.layout_getvko, R.id.vko_grids, R.id.vko_grids_txt, R.id.vko_noSearch_tv, VKO);
    }

    @Test
    public void K2_qualityCourseFiltersNarrowTheListAndAllRowsClearThem() {
        Ecourse eko = Harness.start(Ecourse.class, null);
        GridView grid = eko.findViewById(R.id.eko_grids);
        assertTrue(Harness.waitFor(() -> texts(grid, R.id.course_grids_txt).equals(JPKC)));

        // Here the grade is chosen first; choosing stage 小学 afterwards resets the grade to 全部年级.
        choose(eko, R.id.eko_grade_layout, R.id.gradelist, R.id.grade_tv, "高一");
        assertEquals("高一", text(eko, R.id.eko_grade_txt));
        filterShows(eko, R.id.eko_layout_getvko, R.id.eko_grids, R.id.course_grids_txt, R.id.eko_noSearch_tv,
                Arrays.asList("高中物理：牛顿运动定律"));

        choose(eko, R.id.eko_learn_layout, R.id.leanrlist, R.id.learn_tv, "小学");
        assertEquals("全部年级", text(eko, R.id.eko_grade_txt));
        filterShows(eko, R.id.eko_layout_getvko, R.id.eko_grids, R.id.course_grids_txt, R.id.eko_noSearch_tv,
                Arrays.asList("小学英语：字母歌"));

        // Stage 小学 together with subject 数学 matches no quality course.
        choose(eko, R.id.eko_subject_layout, R.id.subjectlist, R.id.subject_tv, "数学");
        filterShows(eko, R.id.eko_layout_getvko, R.id.eko_grids, R.id.course_grids_txt, R.id.eko_noSearch_tv,
                Arrays.<String>asList());

        // With the stage cleared, only 数学 still applies, which leaves the two maths courses in
        // JPKC order.
        choose(eko, R.id.eko_learn_layout, R.id.leanrlist, R.id.learn_tv, "全部学段");
        filterShows(eko, R.id.eko_layout_getvko, R.id.eko_grids, R.id.course_grids_txt, R.id.eko_noSearch_tv,
                Arrays.asList("高等数学：极限与连续", "初中数学：一元二次方程"));

        choose(eko, R.id.eko_subject_layout, R.id.subjectlist, R.id.subject_tv, "全部学科");
        assertEquals("全部学科", text(eko, R.id.eko_subject_txt));
        filterShows(eko, R.id.eko_layout_getvko, R.id.eko_grids, R.id.course_grids_txt, R.id.eko_noSearch_tv, JPKC);
    }

    @Test
    public void K3_courseTapOpensThePlayerWithThatCourse() {
        Course vko = Harness.start(Course.class, null);
        GridView vkoGrid = vko.findViewById(R.id.vko_grids);
        assertTrue(Harness.waitFor(() -> texts(vkoGrid, R.id.vko_grids_txt).equals(VKO)));
        // Position 2 is the third course, so the intent must carry course ID 103.
        tapRow(vkoGrid, 2);
        assertPlayer(shadowOf(vko).getNextStartedActivity(), "103", "初中英语：一般现在时");

        // Course is still running when Ecourse starts; each activity's own shadow returns the
        // intent that activity started.
        Ecourse eko = Harness.start(Ecourse.class, null);
        GridView ekoGrid = eko.findViewById(R.id.eko_grids);
        assertTrue(Harness.waitFor(() -> texts(ekoGrid, R.id.course_grids_txt).equals(JPKC)));
        tapRow(ekoGrid, 1);
        assertPlayer(shadowOf(eko).getNextStartedActivity(), "202", "高中物理：牛顿运动定律");
    }

    @Test
    public void K2_gradesThatFailToLoadLeaveAllGrades() {
        Course vko = Harness.start(Course.class, null);
        // After a stage is chosen, the server address is pointed at port 1 on the local host,
        // which the grade request cannot reach; the grade dialog must still offer 全部年级 and leave
        // the label on it.
        choose(vko, R.id.learn_layout, R.id.leanrlist, R.id.learn_tv, "小学");
        ((App) vko.getApplication()).setIPAdress("http://127.0.0.1:1/oauth2/");
        choose(vko, R.id.grade_layout, R.id.gradelist, R.id.grade_tv, "全部年级");
        assertEquals("全部年级", text(vko, R.id.grade_txt));
    }

    @Test
    public void K3_tapWhileAFilterLoadsOpensTheCourseShown() {
        Ecourse eko = Harness.start(Ecourse.class, null);
        GridView grid = eko.findViewById(R.id.eko_grids);
        assertTrue(Harness.waitFor(() -> texts(grid, R.id.course_grids_txt).equals(JPKC)));
        // The search click and the tap both happen while this test holds the Harness.SERVER
        // monitor, so a server that answers under that lock cannot answer until the block ends.
        // The tap must open the course the grid shows at that moment, ID 202.
        synchronized (Harness.SERVER) {
            eko.findViewById(R.id.eko_layout_getvko).performClick();
            Harness.settle(1000);
            tapRow(grid, 1);
            assertPlayer(shadowOf(eko).getNextStartedActivity(), "202", "高中物理：牛顿运动定律");
        }
    }

    /**
     * Course taps carry VideoType "1", where channel taps in ChannelTest carry "0", together with
     * the tapped course's ID and name.
     */
    private static void assertPlayer(Intent intent, String courseId, String name) {
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("VideoType"));
        assertEquals(courseId, intent.getStringExtra("CourseID"));
        assertEquals(name, intent.getStringExtra("courseName"));
    }
}
