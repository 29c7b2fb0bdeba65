/*
 * Drives the workout-plan, weekly-schedule, coach-goal and meal-plate screens through their UI,
 * then checks both the views and the rows the app sends to the server store. Shared helpers set up
 * a premium user's template screen, add a plan through the date dialog, and pick dates in the
 * DatePickerDialog fragment. Other helpers move sliders through their listener and build or filter
 * store rows per user. Dates are compared with ymd(), the unpadded form the app sends, so computed
 * end dates match stored end_date values. Tests that fake a refused request overwrite reg_id in
 * TLStorage with a value the server does not recognise.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Workout plan, templates, weekly schedule, coach goals and the meal plate. */
public class PlanTest extends AppTest {

    /** A premium user's template screen with the first template chosen. */
    static ActivityTemplateActivity firstTemplate() {
        // Setting featured_status to "1" locally makes the user premium before the home screen
        // loads.
        new TLStorage(RuntimeEnvironment.getApplication()).setValueString("featured_status", "1");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.templateBlock.getVisibility() == View.VISIBLE);
        click(home, R.id.btnChooseTemplate);
        // The template screen is built from the intent that home just started, so it gets the same
        // extras a real tap would pass.
        ActivityTemplateActivity t = Robolectric.buildActivity(ActivityTemplateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> t.workout_template.getAdapter() != null);
        // Selection index 1 leads to template 1 ("Active Starter", wt_id "1"), which the plan
        // tests expect.
        t.workout_template.setSelection(1);
        waitFor(() -> t.workout_content.getVisibility() == View.VISIBLE);
        return t;
    }

    /** ADD WORKOUT PLAN from today to in 30 days, confirmed; returns the end day. */
    static Calendar addPlan(ActivityTemplateActivity t) {
        click(t, R.id.btnAddWorkoutPlan);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        dates.findViewById(R.id.txtStartDate).performClick();
        // Each date field opens its own picker, and pickDate must close it before the next field
        // is clicked.
        pickDate(t, start);
        dates.findViewById(R.id.txtEndDate).performClick();
        pickDate(t, end);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return end;
    }

    @Test
    public void followingATemplateMakesItTodaysPlanAndTheWeeklySchedule() {
        JsonObject user = signIn();
        ActivityTemplateActivity t = firstTemplate();
        Calendar end = addPlan(t);
        // After a plan is saved, the template screen starts today's activity screen, which must
        // name the followed template.
        ActivityActivity today = Robolectric.buildActivity(ActivityActivity.class, nextStarted(t)).setup().get();
        waitFor(() -> ((TextView) today.findViewById(R.id.txtSelfPlan)).getText().toString().equals("Plan: Active Starter"));
        JsonObject plan = mine("workout_plans", user).get(0);
        assertEquals("1", Store.str(plan, "wt_id"));
        // The saved end_date has the unpadded ymd form of the day picked 30 days ahead.
        assertEquals(ymd(end), Store.str(plan, "end_date"));

        ActivityHome again = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> again.workoutBlock.getVisibility() == View.VISIBLE);
        // Home built again now shows the plan block with the current plan's title instead of the
        // template chooser.
        assertEquals("Current Plan: Active Starter", again.txtTitle.getText().toString());
        click(again, R.id.btnWeeklySchedule);
        ActivityWeeklySchedule week = Robolectric.buildActivity(ActivityWeeklySchedule.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        waitFor(() -> week.workout_content.getVisibility() == View.VISIBLE);
        // Template 1: brisk walking 30 min and step aerobics 20 min daily; push-ups daily.
        assertEquals("Total 350 minutes Cardio & 7 days Muscle Strengthening", week.txtTotalDuration.getText().toString());
        assertEquals(7, ((RecyclerView) week.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** A plan the server refuses, here for a sign-in it no longer knows, is not reported as saved. */
    @Test
    public void aRefusedPlanIsNotReportedAsSaved() {
        signIn();
        ActivityTemplateActivity t = firstTemplate();
        // The reg_id is overwritten only after the template screen has loaded, so only the save
        // request is refused.
        new TLStorage(t).setValueString("reg_id", "signed-out");
        addPlan(t);
        // The test waits for the progress dialog to close, which marks the end of the failed
        // request, before checking that no screen was started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void improvementsAreTheWeeklyTotalsOfSavedActivitiesAndRuns() {
        JsonObject user = signIn();
        String today = ymd(Calendar.getInstance());
        JsonObject a = record(user, today);
        a.addProperty("duration", "30");
        a.addProperty("calories", "200");
        a.addProperty("dist_km", "5");
        server.store.table("activities").add(a);
        JsonObject r = record(user, today);
        r.addProperty("distance", "2");
        r.addProperty("duration", "1800");
        r.addProperty("calories", "150");
        // A run's start_time is in epoch seconds, so the millisecond clock is divided by 1000.
        r.addProperty("start_time", String.valueOf(System.currentTimeMillis() / 1000));
        server.store.table("runs").add(r);

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        BarChart chart = (BarChart) home.findViewById(R.id.chart);
        waitFor(() -> chart.getData() != null);
        List<BarEntry> weeks = chart.getData().getDataSets().get(0).getEntries();
        // The default view has 4 weekly bars, and this week's records fall in the last one at
        // index 3.
        assertEquals(4, weeks.size());
        // The activity's 5 km are multiplied by the kilometre-to-mile factor, while the run's
        // distance 2 is added as it stands: 3.106855 + 2 ≈ 5.107.
        assertEquals(5 * 0.621371 + 2, weeks.get(3).getVal(), 0.01);
        ((TabLayout) home.findViewById(R.id.txtTabs)).getTabAt(1).select();
        // Tab 1 shows minutes: the activity's 30 plus the run's 1800 seconds, which is 30 minutes,
        // gives 60.
        waitFor(() -> chart.getData().getDataSets().get(0).getEntries().get(3).getVal() == 60f);
        click(home, R.id.btn3month);
        // The three-month range shows 12 weekly bars.
        assertEquals(12, chart.getData().getDataSets().get(0).getEntries().size());
    }

    @Test
    public void unfollowingRemovesThePlan() {
        JsonObject user = signIn();
        server.store.table("workout_plans").add(plan(user, "1"));
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.workoutBlock.getVisibility() == View.VISIBLE);
        click(home, R.id.btnPlanOptions);
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 1 of the plan options popup is the unfollow entry, and its confirmation dialog is
        // accepted next.
        options.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.templateBlock.getVisibility() == View.VISIBLE);
        // Unfollowing deletes the plan row and brings back the template chooser.
        assertTrue(mine("workout_plans", user).isEmpty());
    }

    @Test
    public void upgradingAPlanTakesTheTemplatesNewVersion() {
        JsonObject user = signIn();
        // A plan stored at version "0" makes home show the upgrade banner for template 1.
        JsonObject p = plan(user, "0");
        server.store.table("workout_plans").add(p);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.upgradeLayout.getVisibility() == View.VISIBLE);
        // refused first, for a sign-in the server no longer knows: the banner stays
        new TLStorage(home).setValueString("reg_id", "signed-out");
        click(home, R.id.btnUpgrade);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A refused upgrade leaves the banner in place. The real reg_id is restored before the
        // second attempt.
        assertEquals(View.VISIBLE, home.upgradeLayout.getVisibility());
        new TLStorage(home).setValueString("reg_id", Store.str(user, "reg_id"));
        click(home, R.id.btnUpgrade);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.upgradeLayout.getVisibility() == View.GONE);
        // The upgrade updates the existing row in place to version "1", not a new row.
        assertEquals("1", Store.str(p, "version"));
    }

    @Test
    public void changingTheEndDateSavesIt() {
        JsonObject user = signIn();
        JsonObject p = plan(user, "1");
        server.store.table("workout_plans").add(p);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        waitFor(() -> home.workoutBlock.getVisibility() == View.VISIBLE);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 90);
        // A date picked and then cancelled with the negative button must not carry over to the
        // next opening of the dialog.
        endDatePicked(home, later).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        click(home, R.id.btnEditEndDate);
        // no date picked, the cancelled one dropped: nothing to send
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This toast appears even on the path where nothing is sent.
        assertEquals("Workout Date has been updated", ShadowToast.getTextOfLatestToast());
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 60);
        endDatePicked(home, end).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server writes end_date to the plan row later, so the test waits for the ymd form of
        // the day 60 days ahead.
        waitFor(() -> ymd(end).equals(Store.str(p, "end_date")));
    }

    /** Opens the home screen's end date dialog and picks the day in it. */
    static AlertDialog endDatePicked(ActivityHome home, Calendar day) {
        click(home, R.id.btnEditEndDate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtEndDate).performClick();
        pickDate(home, day);
        return dialog;
    }

    @Test
    public void todaysCoachGoalIsSavedWithItsTasks() {
        JsonObject user = signIn();
        ActivityAssociated screen = Robolectric.buildActivity(ActivityAssociated.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        EditText value = (EditText) row.findViewById(R.id.txtBoxData);
        // Saving an empty value is stopped locally: focus moves to the value box and no record is
        // stored.
        assertTrue(row.findViewById(R.id.txtSaveData).performClick());
        assertTrue(value.hasFocus());
        assertTrue(mine("associated_records", user).isEmpty());
        value.setText("9000");
        ((RadioButton) row.findViewById(R.id.layoutTaskContainer).findViewById(R.id.radioCompleted)).setChecked(true);
        row.findViewById(R.id.txtSaveData).performClick();
        waitFor(() -> !mine("associated_records", user).isEmpty());
        JsonObject rec = mine("associated_records", user).get(0);
        assertEquals("9000", Store.str(rec, "val"));
        assertEquals("[{\"id\":\"1\",\"val\":\"Yes\"},{\"id\":\"2\",\"val\":\"No\"}]", rec.get("tasks").toString());
    }

    @Test
    public void mealPlateKeepsEachGroupAtItsMinimumAndThePlateAtMostFull() {
        JsonObject user = signIn();
        JsonObject unfollowed = new JsonObject();
        unfollowed.addProperty("user_id", Store.str(user, "id"));
        unfollowed.addProperty("title", "Green Week");
        unfollowed.addProperty("status", "U");
        // The end date lies far ahead, so the plan counts as current but unfollowed (status "U").
        unfollowed.addProperty("end_date", "2999-01-01");
        server.store.table("diet_plans").add(unfollowed);
        ActivityIPMain main = Robolectric.buildActivity(ActivityIPMain.class).setup().get();
        // Idling lets the pager's fragments attach before adapter item 0, the plate saved with
        // meal "bf", is read.
        ShadowLooper.idleMainLooper();
        FragmentIP bf = (FragmentIP) main.adapter.getItem(0);
        waitFor(() -> bf.lblFR.getText().toString().equals("Fruits (10%)"));
        assertEquals(View.GONE, bf.windows.findViewById(R.id.txtMetricPlan).getVisibility());  // unfollowed: no plan now
        drag(bf.sb_fr, 0);   // breakfast fruit: at least 10
        assertEquals(10, bf.sb_fr.getProgress());
        drag(bf.sb_vg, 90);  // whole grain, protein and fruit hold 30 of the plate
        assertEquals("Plate is full", ShadowToast.getTextOfLatestToast());
        // The drag to 90 is clamped to 100 − 30 = 70, and the plate-full toast is shown.
        assertEquals(70, bf.sb_vg.getProgress());
        click(main, R.id.btn_save_ip);
        waitFor(() -> !mine("plates", user).isEmpty());
        JsonObject plate = mine("plates", user).get(0);
        assertEquals("bf", Store.str(plate, "meal"));
        assertEquals("70", Store.str(plate, "vg"));
        assertEquals("10", Store.str(plate, "fr"));
    }

    @Test
    public void aPlateBelowAGroupsMinimumIsShownAndSavedAtTheMinimum() {
        JsonObject user = signIn();
        JsonObject plate = record(user, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        // Both wg and fr are stored at 0, below their minimum.
        for (String[] kv : new String[][]{{"meal", "bf"}, {"wg", "0"}, {"rg", "5"}, {"pr", "20"}, {"vg", "10"}, {"fr", "0"}}) {
            plate.addProperty(kv[0], kv[1]);
        }
        server.store.table("plates").add(plate);
        ActivityIPMain main = Robolectric.buildActivity(ActivityIPMain.class).setup().get();
        ShadowLooper.idleMainLooper();
        FragmentIP bf = (FragmentIP) main.adapter.getItem(0);
        waitFor(() -> bf.lblFR.getText().toString().equals("Fruits (10%)"));
        // Groups below their minimum are shown at 10%, and saving writes wg as "10".
        assertEquals("Whole Grain (10%)", bf.lblWG.getText().toString());
        click(main, R.id.btn_save_ip);
        waitFor(() -> "10".equals(Store.str(mine("plates", user).get(0), "wg")));
    }

    /** Taps the day in the date picker the screen just opened, then OK. */
    static void pickDate(Activity a, Calendar day) {
        // DatePickerDialog is a fragment whose transaction commits on the main looper, so the
        // looper is idled before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.ok).performClick();
        // Idling again runs the listener the OK tap triggers, so the caller sees the picked date.
        ShadowLooper.idleMainLooper();
    }

    /** Moves a slider as a user's drag does. */
    static void drag(SeekBar bar, int to) {
        // Wraps setProgress in the listener's start and stop callbacks, the sequence a touch drag
        // produces, so logic tied to those callbacks also runs.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(to);
        l.onStopTrackingTouch(bar);
    }

    /** The user's plan of template 1 as following it leaves it, ending in 30 days. */
    static JsonObject plan(JsonObject user, String version) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 30);
        // The row's date, start_date and end_date are derived from the clock when this is called.
        JsonObject p = record(user, ymd(Calendar.getInstance()));
        for (String[] kv : new String[][]{{"wt_id", "1"}, {"wt_source_id", "1"}, {"title", "Active Starter"},
                {"type", "self"}, {"coach", ""}, {"start_date", ymd(Calendar.getInstance())}, {"end_date", ymd(end)},
                {"version", version}}) {
            p.addProperty(kv[0], kv[1]);
        }
        return p;
    }

    /** The user's records of a server table. */
    static List<JsonObject> mine(String table, JsonObject user) {
        synchronized (server.store) {
            // Rows are matched on the user_id string. The result is a new list of the matching
            // rows, built under the store's lock.
            return server.store.table(table).stream().filter(r -> Store.str(r, "user_id").equals(Store.str(user, "id")))
                    .collect(Collectors.toList());
        }
    }

    static JsonObject record(JsonObject user, String date) {
        // A base row with only user_id and date, which callers extend with table-specific fields.
        JsonObject o = new JsonObject();
        o.addProperty("user_id", Store.str(user, "id"));
        o.addProperty("date", date);
        return o;
    }

    /** "Y-M-D" without zero padding, as the app sends dates. */
    static String ymd(Calendar c) {
        // Calendar months are zero-based, so 1 is added. For example, day 5 of the third month
        // gives "<year>-3-5", with no padding.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
