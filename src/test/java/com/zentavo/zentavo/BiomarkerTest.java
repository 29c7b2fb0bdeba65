/*
 * Drives the biomarker screens of a signed-in user against the in-process server. Readings go
 * straight into the server's "biomarkers" table with a back-dated rec_date, and the summary, the
 * history list and the trend graphs are then checked against them. Record dialogs are opened
 * through the summary's onClick handlers, and what they save is read back from that table. Goals
 * go through BMChallengeActivity: an out-of-range value brings up an alert dialog, and an accepted
 * one lands in "bm_challenges". Each helper that opens a screen polls until the field filled from
 * the server's answer is set.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.github.mikephil.charting.data.LineDataSet;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import server.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BiomarkerTest extends AppTest {

    /** A reading the user saved DAYS ago, as the server keeps it: type, then field/value pairs. */
    static void reading(JsonObject user, int days, String type, String... kv) {
        JsonObject r = new JsonObject();
        r.addProperty("id", server.store.nextId("biomarkers"));
        r.addProperty("user_id", Store.str(user, "id"));
        r.addProperty("type", type);
        // rec_date is today minus DAYS in ISO form, so 0 means today.
        r.addProperty("rec_date", LocalDate.now().minusDays(days).toString());
        // kv is read in pairs; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            r.addProperty(kv[i], kv[i + 1]);
        }
        server.store.table("biomarkers").add(r);
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Works on any view, such as a list row that is not an activity.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Null when the field shows no error.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static BiomarkerActivity summary() {
        BiomarkerActivity s = Robolectric.buildActivity(BiomarkerActivity.class).setup().get();
        waitFor(() -> s.bmdata != null);
        return s;
    }

    /** The record dialog the summary's handler opens, started with the intent it passes. */
    static <T extends Activity> T open(BiomarkerActivity s, String handler, Class<T> dialog) {
        // Robolectric records the started intent but does not launch it. The test therefore checks
        // the target class and builds the dialog itself from that intent.
        clickOn(s, handler);
        Intent i = nextStarted(s);
        assertEquals(dialog.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(dialog, i).setup().get();
    }

    /** Saves, waits for the dialog to close with result 1, then returns the saved record. */
    static JsonObject save(Activity dialog, String handler, JsonObject user) {
        // The record taken is the last one in the table. The user_id check confirms it is this
        // user's save and not another record.
        clickOn(dialog, handler);
        waitFor(dialog::isFinishing);
        assertEquals(1, shadowOf(dialog).getResultCode());
        List<JsonObject> all = server.store.table("biomarkers");
        JsonObject last = all.get(all.size() - 1);
        assertEquals(Store.str(user, "id"), Store.str(last, "user_id"));
        return last;
    }

    @Test
    public void summaryShowsLatestReadingsAgainstGoals() {
        JsonObject user = signIn();
        // Weight is 10 days old and cholesterol 2 days old. The weight is flagged overdue and the
        // cholesterol is not.
        reading(user, 10, "wt", "wt_lbs", "180");
        reading(user, 2, "ch", "ch_ldl", "130", "ch_hdl", "50", "ch_trig", "200");
        BiomarkerActivity s = summary();
        assertEquals("180 lbs", text(s, R.id.txtYourWeight));
        // the weight of BMI 22 at the stored 175 cm
        assertEquals("149 lbs", text(s, R.id.txtGoalWeight));
        assertEquals(View.VISIBLE, s.findViewById(R.id.overdueWeight).getVisibility());
        // The total is LDL + HDL + triglycerides / 5: 130 + 50 + 200 / 5 = 220.
        assertEquals("220 mg/dL", text(s, R.id.txtYourTotal));
        assertEquals(View.GONE, s.findViewById(R.id.overdueCH).getVisibility());
        // A type with no readings, here blood pressure, shows "No Record".
        assertEquals("No Record", text(s, R.id.txtYourSyst));
        clickOn(s, "openCHGraph");
        assertEquals(BMCHActivity.class.getName(), nextStarted(s).getComponent().getClassName());
    }

    @Test
    public void recordWeight() {
        JsonObject user = signIn();
        BiomarkerActivity s = summary();
        BMRecWeightActivity d = open(s, "openWeight", BMRecWeightActivity.class);
        // Saving with no input puts the error on the lbs field.
        clickOn(d, "saveWeightDataProcess");
        assertEquals("Enter Weight in lbs", error(d, R.id.act_weight_lbs));
        // The kg field takes focus before the text is set. The saved wt_lbs is 176, since 80 kg ×
        // 2.20462 ≈ 176.4 lbs.
        d.findViewById(R.id.act_weight_kg).requestFocus();
        type(d, R.id.act_weight_kg, "80");
        assertEquals("176", Store.str(save(d, "saveWeightDataProcess", user), "wt_lbs"));

        // The result is not delivered by Robolectric, so the test hands the summary result code 1
        // itself. The summary then shows the new weight.
        shadowOf(s).receiveResult(d.getIntent(), 1, new Intent());
        waitFor(() -> text(s, R.id.txtYourWeight).equals("176 lbs"));
        // The reopened dialog shows the last reading. 176 lbs ≈ 79.8 kg, and 79.8 / 1.75² ≈ 26.1.
        d = open(s, "openWeight", BMRecWeightActivity.class);
        // BMI from the weight and the stored height of 175 cm
        assertEquals("26.1", text(d, R.id.txtYourBMI));
        assertEquals("176", text(d, R.id.act_weight_lbs));
    }

    @Test
    public void recordBloodPressure() {
        JsonObject user = signIn();
        BMRecBPActivity d = open(summary(), "openBP", BMRecBPActivity.class);
        type(d, R.id.act_bp_sys, "135");
        // With only systolic filled in, the save stops with an error on the diastolic field.
        clickOn(d, "saveBPDataProcess");
        assertEquals("Enter Diastolic", error(d, R.id.act_bp_dia));
        type(d, R.id.act_bp_dia, "88");
        JsonObject r = save(d, "saveBPDataProcess", user);
        // The server keeps the pair as bp_sys and bp_dias.
        assertEquals("135/88", Store.str(r, "bp_sys") + "/" + Store.str(r, "bp_dias"));
    }

    @Test
    public void recordBloodGlucose() {
        JsonObject user = signIn();
        BMRecBGActivity d = open(summary(), "openBG", BMRecBGActivity.class);
        clickOn(d, "showBGRecording");
        type(d, R.id.act_bg_post, "150");
        clickOn(d, "saveBGDataProcess");
        assertEquals("Enter Fasting", error(d, R.id.act_bg_fast));
        type(d, R.id.act_bg_fast, "105");
        JsonObject r = save(d, "saveBGDataProcess", user);
        // The fasting field is stored as bg_bm and act_bg_post as bg_am.
        assertEquals("105/150", Store.str(r, "bg_bm") + "/" + Store.str(r, "bg_am"));
    }

    @Test
    public void recordA1C() {
        JsonObject user = signIn();
        BMRecBGActivity d = open(summary(), "openBG", BMRecBGActivity.class);
        clickOn(d, "saveA1CDataProcess");
        assertEquals("Enter A1C%", error(d, R.id.act_bg_a1c));
        type(d, R.id.act_bg_a1c, "6.8");
        assertEquals("6.8", Store.str(save(d, "saveA1CDataProcess", user), "bg_a1c"));
        // A newly opened summary shows the saved A1C with a percent sign.
        BiomarkerActivity s = summary();
        assertEquals("6.8%", text(s, R.id.txtYoura1c));
    }

    @Test
    public void recordCholesterol() {
        JsonObject user = signIn();
        BMRecCHActivity d = open(summary(), "openCH", BMRecCHActivity.class);
        type(d, R.id.act_ch_ldl, "130");
        type(d, R.id.act_ch_hdl, "50");
        clickOn(d, "saveCHDataProcess");
        assertEquals("Enter Triglycerides", error(d, R.id.act_ch_trg));
        type(d, R.id.act_ch_trg, "200");
        JsonObject r = save(d, "saveCHDataProcess", user);
        assertEquals("130/50/200", Store.str(r, "ch_ldl") + "/" + Store.str(r, "ch_hdl") + "/" + Store.str(r, "ch_trig"));
    }

    @Test
    public void historyPagesNewestFirst() {
        JsonObject user = signIn();
        // Gives 21 weight readings from 30 down to 10 days ago, at 200 down to 180 lbs, plus
        // today's pressure: 22 records in all.
        for (int i = 0; i < 21; i++) {
            reading(user, 30 - i, "wt", "wt_lbs", String.valueOf(200 - i));
        }
        reading(user, 0, "bp", "bp_sys", "125", "bp_dias", "82");
        BMSavedActivity a = Robolectric.buildActivity(BMSavedActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // Idles the main looper for a second so the rows get laid out before they are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first page holds 20 of the 22 records.
        assertEquals(20, list.getAdapter().getItemCount());
        // Newest first: today's pressure comes first, then the weight from 10 days ago, which is
        // 180 lbs. 180 lbs ≈ 81.6 kg, and 81.6 / 1.75² ≈ 26.7.
        assertEquals("Blood Pressure", text(list.getChildAt(0), R.id.txtTitle));
        assertEquals("82", text(list.getChildAt(0), R.id.txtDiastolic));
        // BMI of 180 lbs at the stored 175 cm
        assertEquals("26.7", text(list.getChildAt(1), R.id.txtBMI));
        // Scrolling to the end loads the next page, which brings the count to all 22.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void trendGraphShowsTheReadings() {
        JsonObject user = signIn();
        reading(user, 3, "bp", "bp_sys", "140", "bp_dias", "90");
        reading(user, 1, "bp", "bp_sys", "130", "bp_dias", "85");
        BMBPActivity g = Robolectric.buildActivity(BMBPActivity.class).setup().get();
        waitFor(() -> g.chart.getData() != null);
        // Data set 0 holds systolic values in date order, so entry 1 is the later reading of 130.
        LineDataSet sys = g.chart.getData().getDataSets().get(0);
        assertEquals(130f, sys.getEntries().get(1).getVal(), 0);
        // With no challenge set, the goal line shows the ideal value.
        assertEquals("Goal: 120/80 mmHg, the ideal value", text(g, R.id.txtGoal));
    }

    @Test
    public void theA1CGoalLiesBetweenTheIdealAndTheLastReading() {
        JsonObject user = signIn();
        reading(user, 1, "a1c", "bg_a1c", "8.6");
        BMBGActivity g = Robolectric.buildActivity(BMBGActivity.class).setup().get();
        clickOn(g, "setGoal");
        BMChallengeActivity c = Robolectric.buildActivity(BMChallengeActivity.class, nextStarted(g)).setup().get();
        // action_type is empty until the challenge screen has loaded. The first OK then moves it
        // to the A1C entry, where action_type becomes "bg".
        waitFor(() -> !c.action_type.isEmpty());
        clickOn(c, "actionOK");
        waitFor(() -> "bg".equals(c.action_type));
        // A goal of 5 lies outside the range the alert names, so nothing is saved. A goal of 7
        // lies inside it, so the screen saves and finishes.
        type(c, R.id.act_bg_a1c, "5");
        clickOn(c, "actionOK");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("between 6% and 8%"));
        type(c, R.id.act_bg_a1c, "7");
        clickOn(c, "actionOK");
        waitFor(c::isFinishing);
        assertTrue(server.store.table("bm_challenges").stream().anyMatch(x -> Store.str(x, "user_id").equals(Store.str(user, "id"))
                && Store.str(x, "goal_a1c").equals("7")));
    }

    @Test
    public void anEmptyPressureFieldDoesNotExemptTheNextGoalFromItsRange() {
        JsonObject user = signIn();
        reading(user, 1, "bp", "bp_sys", "140", "bp_dias", "90");
        BMBPActivity g = Robolectric.buildActivity(BMBPActivity.class).setup().get();
        clickOn(g, "setGoal");
        BMChallengeActivity c = Robolectric.buildActivity(BMChallengeActivity.class, nextStarted(g)).setup().get();
        waitFor(() -> !c.action_type.isEmpty());
        clickOn(c, "actionOK");
        waitFor(() -> "bp".equals(c.action_type));
        // The systolic goal is left empty while the diastolic goal is given as 70.
        type(c, R.id.act_bp_sys, "");
        type(c, R.id.act_bp_dia, "70");
        clickOn(c, "actionOK");
        // yes, the empty systolic goal is to be the ideal one
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition holds at once, so this only idles the main looper to process the dialog
        // click.
        waitFor(() -> true);
        // With the last reading 140/90 and the ideal 120/80 that the trend screen shows, 70 lies
        // outside the diastolic span.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Diastolic"));
        // A systolic goal of 100 lies below the ideal of 120. The earlier empty field must not
        // exempt it, so the alert names Systolic.
        type(c, R.id.act_bp_sys, "100");
        type(c, R.id.act_bp_dia, "85");
        clickOn(c, "actionOK");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Systolic"));
    }

    @Test
    public void selfChallengeSetsTheWeightGoal() {
        JsonObject user = signIn();
        reading(user, 1, "wt", "wt_lbs", "180");
        BMWeightActivity g = Robolectric.buildActivity(BMWeightActivity.class).setup().get();
        clickOn(g, "setGoal");
        Intent i = nextStarted(g);
        BMChallengeActivity c = Robolectric.buildActivity(BMChallengeActivity.class, i).setup().get();
        waitFor(() -> !c.action_type.isEmpty());
        clickOn(c, "actionOK");
        waitFor(() -> "wt".equals(c.action_type));
        // 190 is above the last reading of 180.
        type(c, R.id.act_weight_lbs, "190");
        clickOn(c, "actionOK");
        // outside last 180 .. ideal 149: the range is shown, nothing is saved
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("between 149.0 lbs and 180.0 lbs"));
        // 165 lies inside 149 to 180, so it is saved.
        type(c, R.id.act_weight_lbs, "165");
        clickOn(c, "actionOK");
        waitFor(c::isFinishing);
        JsonObject ch = server.store.table("bm_challenges").stream()
                .filter(x -> Store.str(x, "user_id").equals(Store.str(user, "id"))).findFirst().get();
        assertEquals("165", Store.str(ch, "goal_lbs"));
        // The weight screen gets the challenge's result intent by hand. It then shows the
        // self-challenge goal.
        shadowOf(g).receiveResult(i, 1, shadowOf(c).getResultIntent());
        waitFor(() -> text(g, R.id.txtGoal).equals("Goal: 165 lbs, as per your Self Challenge"));
    }
}
