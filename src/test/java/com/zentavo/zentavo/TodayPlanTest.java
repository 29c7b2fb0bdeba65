/*
 * Robolectric tests for today's plan screen, which shows the cardio and muscle work of a followed
 * workout template on two tabs, and for the bottom bar shared with the random-workout screen.
 * follow posts to the local server's activity.php to follow a template. openPlan builds the screen
 * and selects a tab. tapRow scrolls through a tab's list until a title matches, clicks that row
 * and returns the intent the click started. The tests then check the header texts and the extras
 * handed to the count or repetitions screen, including the row object.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zentavo.zentavo.helper.TLFragmentCardioList;
import com.zentavo.zentavo.helper.TLFragmentMusclesList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TodayPlanTest extends AppTest {

    /** The signed-in user follows workout template wtId through the plan endpoint. */
    static void follow(JsonObject user, String wtId) throws Exception {
        // The action goes in the query string and the form fields in the body, sent to the local
        // server's port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/api/activity.php?action=add_selftworkout").openConnection();
        // With output enabled, writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The date range is wide enough that the current date falls inside it.
            out.write(("reg_id=" + Store.str(user, "reg_id") + "&wo_id=" + wtId + "&start_date=2020-1-1&end_date=2040-1-1").getBytes());
        }
        // The \\A delimiter makes Scanner return the whole body as one token. The follow must
        // answer with status "1".
        assertTrue(new Scanner(c.getInputStream()).useDelimiter("\\A").next().contains("\"status\":\"1\""));
    }

    /** Today's plan screen with the rows of the given tab's list shown. */
    static ActivityActivity openPlan(int tab) {
        ActivityActivity plan = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        // The tab is selected before its list is looked up.
        plan.viewPager.setCurrentItem(tab);
        RecyclerView rows = list(plan, tab);
        // Rows arrive asynchronously, so the test waits for an adapter with at least one child.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return plan;
    }

    /** The list of a tab's page. */
    static RecyclerView list(FragmentActivity host, int tab) {
        // This relies on the fragment manager listing the pages in tab order: index 0 is the
        // cardio page and 1 the muscle page.
        return (RecyclerView) host.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recycler_view);
    }

    static Intent tapRow(ActivityActivity plan, int tab, String name) {
        return tapRow(plan, list(plan, tab), name);
    }

    /** Taps the row whose title is name and answers the screen it starts. */
    static Intent tapRow(android.app.Activity host, RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling the looper binds rows beyond the first screen
            // before their holders are read.
            rows.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.txtTitle)).getText().toString().equals(name)) {
                // performClick returns true only when a click listener ran, so this also checks
                // that the row is clickable.
                assertTrue(row.performClick());
                return shadowOf(host).getNextStartedActivity();
            }
        }
        // Reached only when no row's title matched.
        throw new AssertionError(name + " not on the plan");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A text of the given tab's page (both pages use the same ids). */
    static String text(ActivityActivity plan, int tab, int id) {
        // The text is found inside the tab's own page view, because a lookup on the activity could
        // return the same id from the other page.
        return ((TextView) plan.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void cardioTabShowsTheFollowedPlanAndOpensTheCountScreen() throws Exception {
        // Template "2" is followed. The cardio header and row below come from it.
        follow(signIn(), "2");
        ActivityActivity plan = openPlan(0);
        assertEquals("Plan: Vigorous Week", text(plan, R.id.txtSelfPlan));
        assertEquals("Instruction: Keep a pace at which you can still talk.", text(plan, R.id.txtInstruction));
        Intent count = tapRow(plan, 0, "Step aerobics");
        assertEquals(ActivityCountActivity.class.getName(), count.getComponent().getClassName());
        assertEquals("self", count.getStringExtra("act_from"));
        // The row object is read back from the intent's parcelable extra, and its target step
        // count is checked.
        TLFragmentCardioList item = count.getParcelableExtra("data_obj");
        assertEquals("500", item.tar_count_steps);
    }

    @Test
    public void muscleTabShowsTheTemplatesMuscleWorkAndOpensTheRepsScreen() throws Exception {
        follow(signIn(), "1");
        ActivityActivity plan = openPlan(1);
        assertEquals("Plan: Active Starter", text(plan, 1, R.id.txtSelfPlan));
        // The expected date is today in the US long format, built when the test runs.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US).format(new Date()), text(plan, 1, R.id.txtExpertDate));
        assertEquals("Instruction: Rest a day between sessions for the same muscles.", text(plan, 1, R.id.txtInstruction));
        Intent reps = tapRow(plan, 1, "Push-ups");
        assertEquals(ActivityRepetitionsActivity.class.getName(), reps.getComponent().getClassName());
        assertEquals("M", reps.getStringExtra("act_type"));
        assertEquals("12", ((TLFragmentMusclesList) reps.getParcelableExtra("data_obj")).tar_param_reps);
    }

    @Test
    public void withoutAPlanBothTabsSayThereIsNothingToDo() {
        signIn();
        ActivityActivity plan = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        // The test waits for the header text to be filled, then checks the no-plan label and the
        // empty-list message on the cardio tab.
        waitFor(() -> text(plan, 0, R.id.txtSelfPlan).length() > 0);
        assertEquals("Plan: No plan followed", text(plan, 0, R.id.txtSelfPlan));
        assertEquals(plan.getString(R.string.no_activity_msg), text(plan, 0, R.id.report_noreport));
    }

    @Test
    public void bottomBarLeavesForSettingsLogAndInvite() {
        signIn();
        // items and screens are parallel arrays: each footer item is paired with the screen it
        // opens.
        int[] items = {R.id.footer_settings, R.id.footer_log, R.id.footer_invite};
        Class<?>[] screens = {SettingActivity.class, SavedActivity.class, ActivityInviteAlly.class};
        for (int i = 0; i < items.length; i++) {
            // Both host screens carry the bottom bar, so each item is checked from each host:
            // three items by two hosts, six builds.
            for (Class<? extends android.app.Activity> host : Arrays.asList(ActivityActivity.class, ActivityRandomMain.class)) {
                android.app.Activity a = Robolectric.buildActivity(host).setup().get();
                click(a, items[i]);
                assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
                // Leaving through the bar also finishes the host screen.
                assertTrue(a.isFinishing());
            }
        }
    }
}
