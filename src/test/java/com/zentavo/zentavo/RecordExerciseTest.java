/*
 * Robolectric tests for recording an exercise from the user's plan, plus static helpers that the
 * other screen tests import. A test signs in, follows a plan, taps a plan row to get the starting
 * intent, and opens the screen with open, which waits for its loader to hide. After filling fields
 * and saving, saved polls the test server's activities table until the user's records reach the
 * expected count. kcal recomputes the expected calories and error reads a field's error text.
 * addPhoto, pick and tagAlly replay the gallery, cropper and allies-picker round trips by handing
 * each started screen's result back to the recording screen.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Store;

import static com.zentavo.zentavo.TodayPlanTest.follow;
import static com.zentavo.zentavo.TodayPlanTest.openPlan;
import static com.zentavo.zentavo.TodayPlanTest.tapRow;
import static com.zentavo.zentavo.TodayPlanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordExerciseTest extends AppTest {

    /** The recording screen the plan row starts, once its details have come. */
    static <T extends Activity> T open(Class<T> screen, Intent row) {
        // setup() takes the activity through create, start and resume. Its fields are driven only
        // after the loader container turns GONE.
        T s = Robolectric.buildActivity(screen, row).setup().get();
        waitFor(() -> s.findViewById(R.id.loaderContainer).getVisibility() == View.GONE);
        return s;
    }

    /** The user's saved activities, once there are n. */
    static List<JsonObject> saved(JsonObject user, int n) {
        List<JsonObject> mine = new ArrayList<>();
        waitFor(() -> {
            // The list is cleared on every poll so that a rescan never counts a record twice. The
            // table is iterated while holding server.store's monitor, and the wait ends only when
            // exactly n records belong to the user.
            mine.clear();
            synchronized (server.store) {
                for (JsonObject a : server.store.table("activities")) {
                    if (Store.str(a, "user_id").equals(Store.str(user, "id"))) {
                        mine.add(a);
                    }
                }
            }
            return mine.size() == n;
        });
        return mine;
    }

    static String kcal(double met, double minutes) {
        // Computes MET × weight in kg × hours. For example, kcal(3.5, 45) is 3.5 × 72.57 × 0.75 ≈
        // 190.5, which rounds to 191.
        return String.valueOf(Math.round(met * 160 * 0.453592 * minutes / 60)); // signIn's weight: 160 lbs
    }

    static String error(Activity s, int id) {
        // String.valueOf turns a missing error into the text "null", so a field with no error
        // never equals an expected message.
        return String.valueOf(((EditText) s.findViewById(id)).getError());
    }

    /** Adds a 30x20 picture as the user does: the gallery pick, then the cropper. */
    static void addPhoto(Activity s) throws Exception {
        // The PNG is written to the activity's cache directory and handed to pick as if it were a
        // gallery choice.
        File f = new File(s.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(s, f);
        // The cropper is the next screen started after the pick. Its second content child is
        // clicked, and the cropper's result is delivered back as RESULT_OK; the photo test shows
        // this arrives as a 20×20 image.
        Intent crop = nextStarted(s);
        TLCropperActivity c = Robolectric.buildActivity(TLCropperActivity.class, crop).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getChildAt(1).performClick());
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, shadowOf(c).getResultIntent());
    }

    /** Taps the add-picture button and picks the file from the gallery. */
    static void pick(Activity s, File f) {
        click(s, R.id.addImage);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick());
        // The activity started by the gallery button gets a RESULT_OK reply whose data is the
        // file's Uri. The file need not exist, which the unreadable-picture test relies on.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Tags the user's first ally through the allies picker. */
    static void tagAlly(Activity s) {
        click(s, R.id.allies);
        Intent pick = shadowOf(s).getNextStartedActivity();
        ActivityAlliesMain a = Robolectric.buildActivity(ActivityAlliesMain.class, pick).setup().get();
        RecyclerView rows = a.findViewById(R.id.recycler_view);
        // The picker's rows appear once its list loads. Tapping the first row must count one
        // chosen ally before Done, and the picker's result intent is then handed back to the
        // recording screen with result code 1.
        waitFor(() -> rows.getChildCount() > 0);
        assertTrue(rows.getChildAt(0).performClick());
        assertEquals("1 Allies Chosen", text(a, R.id.txtAllies));
        click(a, R.id.btnDone);
        shadowOf(s).receiveResult(pick, 1, shadowOf(a).getResultIntent());
    }

    @Test
    public void repsOnTheMusclePlanAreSavedWithTheWeightInBothUnits() throws Exception {
        JsonObject user = signIn();
        follow(user, "1");
        ActivityRepetitionsActivity s = open(ActivityRepetitionsActivity.class, tapRow(openPlan(1), 1, "Push-ups"));
        assertEquals("Goal: 12 Repetitions", text(s, R.id.goal_reps));
        // Saving the empty form first must leave an error on the reps field.
        click(s, R.id.btnSave);
        assertEquals("Enter Repetitions", error(s, R.id.act_reps));
        type(s, R.id.act_duration, "8");
        type(s, R.id.act_reps, "12");
        type(s, R.id.act_sets, "3");
        s.findViewById(R.id.act_weight_lbs).requestFocus();
        type(s, R.id.act_weight_lbs, "22");
        // Typing 22 in the lbs field fills the kg field with 10 (22 × 0.4536 ≈ 9.98).
        assertEquals("10", text(s, R.id.act_weight_kg));
        type(s, R.id.act_rest, "60");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("201", Store.str(a, "exe_id"));
        assertEquals("12 3 22 10 60", Store.str(a, "reps") + " " + Store.str(a, "sets") + " " + Store.str(a, "weight")
                + " " + Store.str(a, "weight_kg") + " " + Store.str(a, "rest"));
        assertEquals(kcal(3.8, 8), Store.str(a, "calories"));
        assertEquals("Data Saved Successfully ", ShadowToast.getTextOfLatestToast());
        // A successful save shows the confirmation toast and empties the reps field.
        assertEquals("", text(s, R.id.act_reps));
    }

    @Test
    public void countOnTodaysPlanIsSavedWithTheCaloriesOfItsMet() throws Exception {
        JsonObject user = signIn();
        follow(user, "2");
        ActivityCountActivity s = open(ActivityCountActivity.class, tapRow(openPlan(0), 0, "Step aerobics"));
        assertEquals("Goal: 500 Steps", text(s, R.id.goal_steps));
        click(s, R.id.btnSave);
        assertEquals("Enter Steps", error(s, R.id.act_steps));
        type(s, R.id.act_duration, "30");
        type(s, R.id.act_steps, "480");
        type(s, R.id.act_asteps, "150");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("103 480 150 30", Store.str(a, "exe_id") + " " + Store.str(a, "steps") + " "
                + Store.str(a, "asteps") + " " + Store.str(a, "duration"));
        // Calories use MET 7.0 over 30 minutes: 7.0 × 72.57 × 0.5 ≈ 254.0, which rounds to 254.
        assertEquals(kcal(7.0, 30), Store.str(a, "calories"));
        assertEquals("", text(s, R.id.act_steps));
    }

    @Test
    public void pictureThatCannotBeReadOnTheCountScreenShowsAToast() throws Exception {
        follow(signIn(), "2");
        ActivityCountActivity s = open(ActivityCountActivity.class, tapRow(openPlan(0), 0, "Step aerobics"));
        // gone.png is never written, so the pick hands back a Uri to a missing file; the screen
        // answers with a toast.
        pick(s, new File(s.getCacheDir(), "gone.png"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to add image", ShadowToast.getTextOfLatestToast());
        // act_images is a static field, checked here without an instance, and must still be empty.
        assertEquals(0, ActivityCountActivity.act_images.size());
    }

    @Test
    public void durationIsRequiredAndSaved() throws Exception {
        JsonObject user = signIn();
        follow(user, "2");
        ActivityDurationActivity s = open(ActivityDurationActivity.class, tapRow(openPlan(0), 0, "Brisk walking"));
        assertEquals("Walking shoes", text(s, R.id.txtEquipments));
        click(s, R.id.btnSave);
        assertEquals("Enter Duration", error(s, R.id.act_duration));
        type(s, R.id.act_duration, "45");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("101", Store.str(a, "exe_id"));
        assertEquals(kcal(3.5, 45), Store.str(a, "calories"));
    }

    @Test
    public void distanceLoggedByHandShowsItsCaloriesAndComesBackFilledIn() throws Exception {
        JsonObject user = signIn();
        follow(user, "2");
        // Nothing in the app starts this screen: it takes the extras of a distance row of the plan.
        Intent row = tapRow(openPlan(0), 0, "Running").setClass(RuntimeEnvironment.getApplication(), ActivityDistanceActivityNonGPS.class);
        ActivityDistanceActivityNonGPS s = Robolectric.buildActivity(ActivityDistanceActivityNonGPS.class, row).setup().get();
        // This screen is not opened through open, so the test waits instead for met_value to be
        // set.
        waitFor(() -> s.met_value != null);
        click(s, R.id.btnSave);
        assertEquals("Enter Distance", error(s, R.id.distance_km));
        s.findViewById(R.id.distance_km).requestFocus();
        type(s, R.id.distance_km, "5");
        type(s, R.id.act_duration, "30");
        // 5 km is mirrored as 3.11 miles (5 × 0.6214 ≈ 3.107).
        assertEquals("3.11", text(s, R.id.distance_miles));
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("5 3.11", Store.str(a, "dist_km") + " " + Store.str(a, "dist_mile"));
        assertEquals("Calorie Burned: " + kcal(8.0, 30) + " cal.", ShadowToast.getTextOfLatestToast());

        // A second screen built from the same intent comes back with the saved distance and
        // duration filled in.
        ActivityDistanceActivityNonGPS again = Robolectric.buildActivity(ActivityDistanceActivityNonGPS.class, row).setup().get();
        waitFor(() -> text(again, R.id.distance_km).equals("5"));
        assertEquals("30", text(again, R.id.act_duration));
    }

    @Test
    public void photoIsShownFullScreenSharedAndSentWithTheRecord() throws Exception {
        JsonObject user = signIn();
        follow(user, "2");
        ActivityDurationActivity s = open(ActivityDurationActivity.class, tapRow(openPlan(0), 0, "Brisk walking"));
        addPhoto(s);
        assertEquals("(1 of 4)", text(s, R.id.txtImageCount));
        GridView grid = s.findViewById(R.id.imageGrid);
        // Tapping the first grid cell starts the full-screen viewer, whose BitmapImage extra is a
        // path to a non-empty file; the viewer's close button finishes it.
        assertTrue(grid.getAdapter().getView(0, null, grid).performClick());
        Intent full = shadowOf(s).getNextStartedActivity();
        assertTrue(new File(full.getStringExtra("BitmapImage")).length() > 0);
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, full).setup().get();
        click(viewer, R.id.btnClose);
        assertTrue(viewer.isFinishing());

        s.findViewById(R.id.switch_facebook).performClick();
        GridView share = s.findViewById(R.id.imageGrid2);
        // With the Facebook switch on, the first cell of the share grid is chosen, after which
        // tickImageV is GONE.
        assertTrue(share.getAdapter().getView(0, null, share).performClick());
        assertEquals(View.GONE, s.findViewById(R.id.tickImageV).getVisibility());
        type(s, R.id.act_duration, "20");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals("1", Store.str(a, "images_count"));
        assertTrue(Store.str(a, "fb_share").endsWith("___1"));
        // The picture goes out as a Base64 JPEG, and decoding it shows that the 30×20 source
        // arrived as 20×20.
        byte[] jpeg = Base64.decode(a.getAsJsonArray("images").get(0).getAsString(), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals("20x20", sent.getWidth() + "x" + sent.getHeight());
        assertEquals("(0 of 4)", text(s, R.id.txtImageCount));
        type(s, R.id.act_duration, "25");
        click(s, R.id.btnSave);
        // After the first save the picture list is emptied ("(0 of 4)"). The first record's
        // fb_share ends with "___1", and the second, saved with no picture, ends with "___0".
        assertTrue(Store.str(saved(user, 2).get(1), "fb_share").endsWith("___0"));
    }

    @Test
    public void taggedAllyAndFacebookShareGoWithTheRecordTwitterWithoutTokenStaysEmpty() throws Exception {
        JsonObject user = signIn();
        // The ally's email embeds the user's id, so the address differs for each signed-in user.
        JsonObject ally = server.store.addUser("Ally Ann", "ally" + Store.str(user, "id") + "@example.com", "pw");
        JsonObject pair = new JsonObject();
        pair.addProperty("user_id", Store.str(user, "id"));
        pair.addProperty("ally_id", Store.str(ally, "id"));
        // An allies row with status "A" is added straight to the store to link the two users.
        pair.addProperty("status", "A");
        server.store.table("allies").add(pair);
        follow(user, "2");
        ActivityDurationActivity s = open(ActivityDurationActivity.class, tapRow(openPlan(0), 0, "Brisk walking"));
        tagAlly(s);
        assertEquals("1 Allies Chosen", text(s, R.id.allies));
        s.findViewById(R.id.switch_facebook).performClick();
        // Turning the Facebook switch on stores an fb_id, and the test waits for it before going
        // on.
        waitFor(() -> !new toplogic.TLStorage(s).getValueString("fb_id").isEmpty());
        // The Twitter switch is turned on without any stored Twitter data, and tw_share is
        // expected to stay empty.
        s.findViewById(R.id.switch_twitter).performClick();
        type(s, R.id.act_duration, "20");
        click(s, R.id.btnSave);
        JsonObject a = saved(user, 1).get(0);
        assertEquals(Store.str(ally, "id"), Store.str(a, "ally_ids"));
        assertEquals("fb-test-token___1000___0", Store.str(a, "fb_share"));
        assertEquals("", Store.str(a, "tw_share"));
    }

    @Test
    public void videoLinkOpensTheExerciseVideo() throws Exception {
        follow(signIn(), "2");
        ActivityRepetitionsActivity s = open(ActivityRepetitionsActivity.class, tapRow(openPlan(1), 1, "Push-ups"));
        click(s, R.id.layoutYT);
        Intent video = shadowOf(s).getNextStartedActivity();
        // The video link starts an ACTION_VIEW intent on a web search for the exercise.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/results?search_query=push+up+form", video.getDataString());
    }
}
