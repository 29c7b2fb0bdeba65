/*
 * Robolectric tests of the random-activity screens: a row on the cardio or muscles tab, or on the
 * flat list, starts a screen chosen by the activity's target type. Each recording screen refuses
 * to save until its required fields are filled, then stores the record along with any goal the
 * user set. Each test signs in and reaches a screen through fromTabs or a tapped list row. It then
 * drives the screen with setGoal, type and click, and reads the stored record back through saved.
 * Helpers from RecordExerciseTest and TodayPlanTest are reused, and goals formats a record's goal
 * fields so they can be compared in one line.
 */
package com.zentavo.zentavo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Store;
import toplogic.TLStorage;

import static com.zentavo.zentavo.RecordExerciseTest.error;
import static com.zentavo.zentavo.RecordExerciseTest.kcal;
import static com.zentavo.zentavo.RecordExerciseTest.open;
import static com.zentavo.zentavo.RecordExerciseTest.saved;
import static com.zentavo.zentavo.TodayPlanTest.list;
import static com.zentavo.zentavo.TodayPlanTest.tapRow;
import static com.zentavo.zentavo.TodayPlanTest.text;
import static org.junit.Assert.assertEquals;

public class RandomActivityTest extends AppTest {

    /** The random activity row's screen, from the tabs (tab 0 cardio, 1 muscles). */
    static Intent fromTabs(int tab, String name) {
        // A fresh main screen is built on each call, and rows are only tapped once the chosen
        // tab's list has an adapter set.
        ActivityRandomMain main = Robolectric.buildActivity(ActivityRandomMain.class).setup().get();
        RecyclerView rows = list(main, tab);
        waitFor(() -> rows.getAdapter() != null);
        return tapRow(main, rows, name);
    }

    /** Opens the goal dialog, taps + on the dialog's spinners as often as given, and sets it. */
    static void setGoal(android.app.Activity s, int[] spinners, int[] taps) {
        click(s, R.id.btnSetGoal);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog used is the latest one shown, the one btnSetGoal just opened. spinners and
        // taps are parallel arrays, so taps needs at least as many entries as spinners. Each
        // spinner id names a container whose own btnPlus is clicked; for example, {5, 2} on steps
        // and laps gives goals of 5 and 2.
        for (int i = 0; i < spinners.length; i++) {
            for (int t = 0; t < taps[i]; t++) {
                d.findViewById(spinners[i]).findViewById(R.id.btnPlus).performClick();
            }
        }
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the pending work from the positive button, so the goal text
        // is updated before callers read it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds space-separated "key=value" pairs from the record's string values. trim only drops
     * the final space, so a last key with an empty value still reads as "goal_calories=", which is
     * what durationWithMyGoalSavesTheGoal expects.
     */
    static String goals(JsonObject a, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            b.append(k).append('=').append(Store.str(a, k)).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void tabsOpenTheScreenOfEachTargetType() {
        signIn();
        assertEquals(ActivityDurationRandomActivity.class.getName(), fromTabs(0, "Brisk walking").getComponent().getClassName());
        Intent run = fromTabs(0, "Running");
        assertEquals(ActivityDistanceActivity.class.getName(), run.getComponent().getClassName());
        // Besides the screen class, the Running intent must carry act_type "R" and act_from
        // "Random", joined here into one string.
        assertEquals("R Random", run.getStringExtra("act_type") + " " + run.getStringExtra("act_from"));
        assertEquals(ActivityCountRandomActivity.class.getName(), fromTabs(0, "Swimming laps").getComponent().getClassName());
        assertEquals(ActivityRepetitionsRandomActivity.class.getName(), fromTabs(1, "Dumbbell curls").getComponent().getClassName());
        assertEquals(ActivityDurationRandomActivity.class.getName(), fromTabs(1, "Plank").getComponent().getClassName());
    }

    @Test
    public void flatListOpensTheRecordScreenOrTheGpsRun() {
        signIn();
        ActivityRandomActivity list = Robolectric.buildActivity(ActivityRandomActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null);
        // The flat list shows seven rows. Push-ups goes to the generic record screen, while
        // Running still goes to the distance screen.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals(ActivityRandomRecordActivity.class.getName(), tapRow(list, rows, "Push-ups").getComponent().getClassName());
        assertEquals(ActivityDistanceActivity.class.getName(), tapRow(list, rows, "Running").getComponent().getClassName());
    }

    @Test
    public void countWithMyStepGoalSavesTheGoalAndRequiresTheSteps() {
        JsonObject user = signIn();
        ActivityCountRandomActivity s = open(ActivityCountRandomActivity.class, fromTabs(0, "Step aerobics"));
        setGoal(s, new int[]{R.id.txtSteps, R.id.txtLaps}, new int[]{5, 2});
        assertEquals("Steps: 5", text(s, R.id.txtGoalSteps));
        type(s, R.id.act_steps, "6");
        click(s, R.id.btnSave);
        // Saving with only steps filled leaves an error on the laps field, and no record is stored
        // yet.
        assertEquals("Enter Lap Count", error(s, R.id.act_laps));
        type(s, R.id.act_laps, "2");
        type(s, R.id.act_duration, "10");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("RANDOM Count 6 2", Store.str(a, "source") + " " + Store.str(a, "kind") + " " + Store.str(a, "steps") + " " + Store.str(a, "laps"));
        // Goals that were never tapped, asteps and hops here, are stored as 0.
        assertEquals("goal_steps=5 goal_asteps=0 goal_hops=0 goal_laps=2", goals(a, "goal_steps", "goal_asteps", "goal_hops", "goal_laps"));
        // Calories use MET 7.0 over the 10 typed minutes: 7.0 × 160 × 0.453592 × 10 / 60 ≈ 84.67,
        // which rounds to 85.
        assertEquals(kcal(7.0, 10), Store.str(a, "calories"));
    }

    @Test
    public void durationWithMyGoalSavesTheGoal() {
        JsonObject user = signIn();
        ActivityDurationRandomActivity s = open(ActivityDurationRandomActivity.class, fromTabs(1, "Plank"));
        // Fifteen taps on the duration spinner give a 15-minute goal.
        setGoal(s, new int[]{R.id.txtDuration}, new int[]{15});
        assertEquals("Goal: 15 minutes", text(s, R.id.goal_duration));
        click(s, R.id.btnSave);
        assertEquals("Enter Duration", error(s, R.id.act_duration));
        type(s, R.id.act_duration, "12");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("203 Duration 12", Store.str(a, "exe_id") + " " + Store.str(a, "kind") + " " + Store.str(a, "duration"));
        assertEquals("goal_duration=15 goal_calories=", goals(a, "goal_duration", "goal_calories"));
        assertEquals(kcal(3.0, 12), Store.str(a, "calories"));
    }

    @Test
    public void repsWithMyKgGoalSaveTheWeightGoalInLbs() {
        JsonObject user = signIn();
        // The weight unit is stored as Kg before the screen opens, so its goal and weight fields
        // are shown in kg.
        new TLStorage(org.robolectric.RuntimeEnvironment.getApplication()).setValueString("unit_weight", "Kg");
        ActivityRepetitionsRandomActivity s = open(ActivityRepetitionsRandomActivity.class, fromTabs(1, "Dumbbell curls"));
        setGoal(s, new int[]{R.id.txtRepetitions, R.id.txtSets, R.id.txtWeight}, new int[]{10, 3, 5});
        assertEquals("Goal: 5 kg", text(s, R.id.goal_weight_kg));
        type(s, R.id.act_reps, "10");
        type(s, R.id.act_sets, "3");
        click(s, R.id.btnSave);
        assertEquals("Enter Weight in kg", error(s, R.id.act_weight_kg));
        s.findViewById(R.id.act_weight_kg).requestFocus();
        type(s, R.id.act_weight_kg, "5");
        type(s, R.id.act_duration, "10");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        // Both the weight and its goal are also saved in lbs: 5 kg goes out as weight 11 and
        // goal_weight 11, while weight_kg keeps 5.
        assertEquals("Repetitions 10 3 5 11", Store.str(a, "kind") + " " + Store.str(a, "reps") + " " + Store.str(a, "sets")
                + " " + Store.str(a, "weight_kg") + " " + Store.str(a, "weight"));
        assertEquals("goal_reps=10 goal_sets=3 goal_weight=11 goal_rest=0", goals(a, "goal_reps", "goal_sets", "goal_weight", "goal_rest"));
    }

    @Test
    public void otherRandomActivityIsRecordedByItsDuration() {
        JsonObject user = signIn();
        ActivityRandomActivity list = Robolectric.buildActivity(ActivityRandomActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null);
        ActivityRandomRecordActivity s = open(ActivityRandomRecordActivity.class, tapRow(list, rows, "Swimming laps"));
        click(s, R.id.btnSave);
        assertEquals("Enter Duration", error(s, R.id.act_duration));
        type(s, R.id.act_duration, "15");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("104 RANDOM Duration", Store.str(a, "exe_id") + " " + Store.str(a, "source") + " " + Store.str(a, "kind"));
        // Calories use MET 6.0 over 15 minutes: 6.0 × 72.57 × 0.25 ≈ 108.9, which rounds to 109.
        assertEquals(kcal(6.0, 15), Store.str(a, "calories"));
    }
}
