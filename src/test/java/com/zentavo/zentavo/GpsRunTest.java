/*
 * Robolectric tests of GPS runs end to end: choosing an activity and a charity, running on
 * simulated location fixes, reviewing the summary, saving, uploading and reading the run back.
 * Premium splits, live tracking and the GPS sampling screen are tested too. feed() pushes fixes
 * through the shadow LocationManager and keeps a static counter, so each fix's timestamp is later
 * than the one before, across all tests. Robolectric does not run the services the app starts, so
 * serve() drains them and runs SyncService and a single ActivityService, whose controller is kept
 * in a field for teardown.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import appconfig.API;
import server.Store;
import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPS runs: prepare, run on fed fixes, review and save, upload; the GPS sampling screen. */
public class GpsRunTest extends AppTest {
    /** Three fixes about 0.57 mile apart, each moving in both latitude and longitude. */
    static final double[][] ROUTE = {{51.500, -0.120}, {51.507, -0.113}, {51.514, -0.106}};
    /**
     * Number of fixes fed so far; it is static, so it keeps rising across tests and fix times
     * never go backwards.
     */
    static long fixes;
    /**
     * The single ActivityService controller of a test, created on the first start request and then
     * reused.
     */
    ServiceController<ActivityService> service;

    @Before
    public void location() {
        // Fine-location permission is granted before each test so the screens can ask for fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A run left going stops its once-a-second timer, as the summary's REMOVE_ACTION does. */
    @After
    public void stopService() {
        // REMOVE_ACTION goes to the same controller the run used; tests that never started the
        // service skip it.
        if (service != null) service.withIntent(new Intent(ActivityService.REMOVE_ACTION)).startCommand(0, 1);
    }

    /** The device reports fix i of ROUTE at running speed, a little over a second after the last. */
    static void feed(int i, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(ROUTE[i][0]);
        l.setLongitude(ROUTE[i][1]);
        l.setSpeed(3);
        l.setAccuracy(accuracy);
        // Fixes are spaced two seconds apart: the first one ever fed has 2,000,000,000 ns and the
        // next 4,000,000,000 ns.
        l.setElapsedRealtimeNanos(++fixes * 2000000000L);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // A wait whose condition is true at once; this file uses it after an action, before
        // reading the action's effect.
        waitFor(() -> true);
    }

    static double miles(int from, int to) {
        float[] m = new float[1];
        Location.distanceBetween(ROUTE[from][0], ROUTE[from][1], ROUTE[to][0], ROUTE[to][1], m);
        // distanceBetween fills m[0] in metres, and dividing by the metres in a mile converts it:
        // about 917 m between neighbouring ROUTE points gives about 0.57 mile.
        return m[0] / 1609.344;
    }

    static double number(Activity a, int id) {
        return Double.parseDouble(text(a, id));
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the screen an intent names (null: as the launcher would). */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        // When an intent is given it must name the expected class, so a wrong screen fails the
        // test before anything is built.
        if (i != null) assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** A screen's list once it has loaded, with its rows laid out. */
    static RecyclerView list(Activity a) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A measure and an explicit 1000 by 4000 layout create the row views, so getChildAt finds
        // them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static void tapFirstRow(Activity a) {
        list(a).getChildAt(0).performClick();
    }

    /** The map a screen's SupportMapFragment hands out. */
    static GoogleMap map(AppCompatActivity a) {
        // A one-element array lets the asynchronous callback hand the map out, and the wait covers
        // its delivery.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(g -> m[0] = g);
        waitFor(() -> m[0] != null);
        return m[0];
    }

    static void assertRoute(GoogleMap map, int points) {
        // The last polyline drawn is compared point by point with the first entries of ROUTE,
        // within 1e-9 degrees.
        List<LatLng> drawn = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        assertEquals(points, drawn.size());
        for (int i = 0; i < points; i++) {
            assertEquals(ROUTE[i][0], drawn.get(i).latitude, 1e-9);
            assertEquals(ROUTE[i][1], drawn.get(i).longitude, 1e-9);
        }
    }

    /** Hands the services the app started to Android's part: ActivityService and SyncService. */
    void serve() {
        Intent i;
        // Drains every service start queued so far; a start of any other service is taken off the
        // queue and ignored.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(SyncService.class.getName())) {
                // A new SyncService is built for each start request.
                Robolectric.buildService(SyncService.class, i).create().startCommand(0, 1);
            } else if (i.getComponent().getClassName().equals(ActivityService.class.getName())) {
                // ActivityService is created only once, so later commands reach the same running
                // instance.
                if (service == null) service = Robolectric.buildService(ActivityService.class, i).create();
                service.withIntent(i).startCommand(0, 1);
            }
        }
    }

    /** The Running row of the random activities (gps "1"), as FragmentRandCardio opens the distance screen. */
    static Intent runningRow() {
        ActivityRandomMain main = open(ActivityRandomMain.class, null);
        RecyclerView list = list(main);
        for (int c = 0; c < list.getChildCount(); c++) {
            // Clicks the row titled Running, which starts the distance screen.
            if (text(list.getChildAt(c), R.id.txtTitle).equals("Running")) list.getChildAt(c).performClick();
        }
        return nextStarted(main);
    }

    /** The distance screen reached by skipping the charity it asks for first. */
    static ActivityDistanceActivity distanceWithoutCharity() {
        // The first distance screen sends the user to the charity picker, and skipping from its
        // menu opens the distance screen again.
        ChooseCharityBefore before = open(ChooseCharityBefore.class, nextStarted(open(ActivityDistanceActivity.class, runningRow())));
        shadowOf(before).clickMenuItem(R.id.menu_skip);
        return open(ActivityDistanceActivity.class, nextStarted(before));
    }

    /** Few satellites, so the warning's CONTINUE starts the run; then the run's first fix comes in. */
    ActivityRunningActivity start(ActivityDistanceActivity d) {
        // The warning dialog's negative button carries on to the running screen.
        click(d, R.id.btnStartActivity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent toRunning = nextStarted(d);
        // Serving both before and after the running screen opens runs the start requests queued at
        // either point.
        serve();
        ActivityRunningActivity run = open(ActivityRunningActivity.class, toRunning);
        serve();
        // Fix 0 at 5 m accuracy becomes the run's first point.
        feed(0, 5);
        return run;
    }

    @Test
    public void charityChosenBeforeTheRunGoesWithIt() {
        signIn();
        ActivityDistanceActivity first = open(ActivityDistanceActivity.class, runningRow());
        // Without a chosen charity the first distance screen finishes at once and starts the
        // charity picker.
        assertTrue(first.isFinishing());
        ChooseCharityBefore before = open(ChooseCharityBefore.class, nextStarted(first));
        tapFirstRow(before);
        ChooseCharityDetails details = open(ChooseCharityDetails.class, nextStarted(before));
        assertEquals("Clean Water Fund", text(details, R.id.txtTitle));
        click(details, R.id.btnDonate);
        ActivityDistanceActivity d = open(ActivityDistanceActivity.class, nextStarted(details));
        assertEquals("Chosen Charity: Clean Water Fund", text(d, R.id.txtCharityName));
        assertEquals("Running", text(d, R.id.lblActivity));
        // A random activity's own goal: two steps of a mile.
        click(d, R.id.editGoal);
        AlertDialog goal = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each plus press on the distance control adds one step to the goal.
        goal.findViewById(R.id.txtDistance).findViewById(R.id.btnPlus).performClick();
        goal.findViewById(R.id.txtDistance).findViewById(R.id.btnPlus).performClick();
        goal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("2 mile", text(d, R.id.lblGoal));

        // Live tracking is premium: the switch opens the premium screen and turns back off.
        d.findViewById(R.id.track_switch).performClick();
        assertEquals(ActivityTulasiCurrency.class.getName(), nextStarted(d).getComponent().getClassName());
        assertFalse(((CompoundButton) d.findViewById(R.id.track_switch)).isChecked());

        // A fix before the start lets the distance screen's map centre on ROUTE[0].
        feed(0, 5);
        ActivityRunningActivity run = start(d);
        assertEquals(ROUTE[0][0], map(d).getCameraPosition().target.latitude, 1e-9);
        assertEquals("Running", text(run, R.id.txtActivityTitle));
        // ActivityService keeps the run's charity and goal in static fields, which are read here
        // directly.
        assertEquals("1", ActivityService.charityList.id);
        assertEquals("2", ActivityService.goal_distance_main);
        // The running screen's pager holds six pages.
        assertEquals(6, run.pager.getAdapter().getCount());
        // turned, the screen builds its pages again
        assertEquals(6, Robolectric.buildActivity(ActivityRunningActivity.class, run.getIntent()).setup().recreate().get().pager.getAdapter().getCount());
    }

    /** A coach profile looked at during a run adds nothing to the run's distance. */
    @Test
    public void aCoachProfileOpenedDuringARunLeavesItsDistanceAlone() {
        signIn();
        start(distanceWithoutCharity());
        CoachProfile coach = open(CoachProfile.class, new Intent(RuntimeEnvironment.getApplication(), CoachProfile.class).putExtra("coach_id", "1002"));
        // Waits until the coach's map has markers, so the profile's map is live while the run goes
        // on.
        waitFor(() -> coach.googleMap != null && !coach.googleMap.getMarkers().isEmpty());
        long shown = ActivityService.duration;
        waitFor(() -> ActivityService.duration >= shown + 5);  // the service records a point every 5 seconds
        assertEquals(0, ActivityService.rec_total_distance, 0);
    }

    @Test
    public void aKnownFixCentresThePreparedRunOnceConnected() {
        signIn();
        feed(2, 5);  // a fix from before the screen opens
        ActivityDistanceActivity d = distanceWithoutCharity();
        assertEquals("Running", text(d, R.id.lblActivity));
        // The map centres on the fix that arrived before the screen opened.
        assertEquals(ROUTE[2][0], map(d).getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void threeFixesRunIsSavedSyncedAndReadByTheLog() {
        JsonObject user = signIn();
        ActivityRunningActivity run = start(distanceWithoutCharity());
        feed(1, 5);
        // Waits until the live route has drawn its second point.
        waitFor(() -> run.googleMap != null && !run.googleMap.getPolylines().isEmpty()
                && run.googleMap.getPolylines().get(0).getPoints().size() == 2);
        assertRoute(run.googleMap, 2);
        // The distance shown is the leg from fix 0 to fix 1, within 0.01 mile.
        assertEquals(miles(0, 1), number(run, R.id.txtDistance), 0.01);
        // Custom splits are premium.
        run.findViewById(R.id.btnCustomSplit).performClick();
        assertEquals("Open Custom Split", ShadowToast.getTextOfLatestToast());
        feed(2, 5);
        click(run, R.id.btnActStop);
        // Stopping queues a service command, which is run here before the summary opens.
        serve();

        ActivitySummaryActivity sum = open(ActivitySummaryActivity.class, nextStarted(run));
        // The summary totals both legs of the three-fix route.
        double total = miles(0, 1) + miles(1, 2);
        assertEquals(total, number(sum, R.id.txtDistance), 0.01);
        assertRoute(map(sum), 3);
        // No charity before the run: its miles can still be donated.
        click(sum, R.id.btnChooseCharity);
        Intent pick = nextStarted(sum);
        ChooseCharityAfter after = open(ChooseCharityAfter.class, pick);
        tapFirstRow(after);
        click(after, R.id.btnDonate);
        // The chooser's result is handed to the summary here.
        shadowOf(sum).receiveResult(pick, shadowOf(after).getResultCode(), shadowOf(after).getResultIntent());
        assertEquals("Miles donated to: Clean Water Fund", text(sum, R.id.txtCharityName));
        // Kept to compare with the saved calories, which the server holds as a decimal that is cut
        // to an int below.
        String kcal = text(sum, R.id.txtCalories);
        click(sum, R.id.btnSave);

        // The log waits for the upload, then lists the run.
        // A charity run ends on the sponsor's ad, over the log.
        assertEquals(ActivityADSAfter.class.getName(), nextStarted(sum).getComponent().getClassName());
        SavedActivity log = open(SavedActivity.class, nextStarted(sum));
        // The sync loader shows until serve runs SyncService, which uploads the run.
        assertEquals(View.VISIBLE, log.findViewById(R.id.syncLoader).getVisibility());
        serve();
        tapFirstRow(log);
        // The last row of the runs table is this upload.
        JsonObject saved = server.store.table("runs").get(server.store.table("runs").size() - 1);
        assertEquals(Store.str(user, "id"), Store.str(saved, "user_id"));
        assertEquals(total, Double.parseDouble(Store.str(saved, "distance")), 0.01);
        assertEquals(kcal, String.valueOf((int) Double.parseDouble(Store.str(saved, "calories"))));
        assertEquals("1", Store.str(saved, "charity_id"));

        // The GPS detail the log's row opens reads the fed points back.
        Intent detail = nextStarted(log);
        assertEquals(ActivityRunningSavedActivity.class.getName(), detail.getComponent().getClassName());
        // Queries the GPS details endpoint directly, with the device fields, the user's reg_id,
        // and the id and source the log passed to the detail screen.
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("device_id", "test-device");
        p.put("device_type", "A");
        p.put("reg_id", Store.str(user, "reg_id"));
        p.put("id", detail.getStringExtra("id"));
        p.put("type", detail.getStringExtra("source"));
        String[] answer = new String[1];
        // The callback writes either the body or the error into answer, so the wait ends either
        // way.
        new TLHTTPRequest(API.URL_ACTIVITY_GPSDETAILS, p, new TLHTTPCallback() {
            public void processFinish(String output) { answer[0] = output; }
            public void processFailed(int code, String error) { answer[0] = error; }
        }).execute();
        waitFor(() -> answer[0] != null);
        JsonObject d = JsonParser.parseString(answer[0]).getAsJsonObject().getAsJsonObject("data");
        JsonArray gps = d.getAsJsonArray("gps_data");
        assertEquals(3, gps.size());
        // The latitude is stored as text equal to Java's string form of the fed double.
        assertEquals(String.valueOf(ROUTE[2][0]), Store.str(gps.get(2).getAsJsonObject(), "data_lat"));
        assertEquals(total, Double.parseDouble(Store.str(d, "total_dist_mile")), 0.01);
    }

    @Test
    public void featuredRunnerSetsHalfMileSplits() {
        signInPremium();
        ActivityRunningActivity run = start(distanceWithoutCharity());
        feed(1, 5);
        // Two points must be in the service's gpsdata before the split dialog opens.
        waitFor(() -> ActivityService.gpsdata.size() == 2);
        run.findViewById(R.id.btnCustomSplit).performClick();
        waitFor(() -> true);
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = picker(dlg.getWindow().getDecorView());
        // One step down and one back up; the value saved afterwards is checked as 0.5.
        turn(dlg, picker, KeyEvent.KEYCODE_DPAD_DOWN);
        turn(dlg, picker, KeyEvent.KEYCODE_DPAD_UP);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("0.5", new TLStorage(run).getValueString("split_val"));
        RecyclerView table = list(run);
        // The first row reads 0.5 mile and the second the whole leg's distance.
        assertEquals(2, table.getAdapter().getItemCount());
        assertEquals("0.5 mile", text(table.getChildAt(0), R.id.txtDistance));
        assertEquals(miles(0, 1), Double.parseDouble(text(table.getChildAt(1), R.id.txtDistance).split(" ")[0]), 0.01);
    }

    @Test
    public void splitOkWithoutTurningKeepsTheValueShown() {
        signInPremium();
        // A split of 0.5 is stored before the run; pressing OK without turning the picker must
        // keep it.
        new TLStorage(RuntimeEnvironment.getApplication()).setValueString("split_val", "0.5");
        ActivityRunningActivity run = start(distanceWithoutCharity());
        run.findViewById(R.id.btnCustomSplit).performClick();
        waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("0.5", new TLStorage(run).getValueString("split_val"));
    }

    /** One D-pad step on the picker, then the frames that scroll it to the next value. */
    static void turn(AlertDialog dlg, NumberPicker picker, int key) {
        // A down and an up event make one key press.
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = dlg.getWindow().getDecorView();
        // Drawing the decor into an offscreen bitmap the size of the dialog runs the drawing that
        // moves the picker's scroll on.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static NumberPicker picker(View v) {
        // Depth-first; returns the first NumberPicker found, or null.
        if (v instanceof NumberPicker) return (NumberPicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void featuredRunnerSharesTheRunLive() {
        JsonObject user = signInPremium();
        ActivityDistanceActivity d = distanceWithoutCharity();
        // For a premium user the switch turns live tracking on instead of opening the premium
        // screen.
        d.findViewById(R.id.track_switch).performClick();
        ActivityRunningActivity run = start(d);
        feed(1, 5);
        JsonObject[] mine = new JsonObject[1];
        waitFor(() -> {
            for (JsonObject t : server.store.table("tracks")) {
                // Keeps the last of this user's track rows in table order.
                mine[0] = Store.str(t, "user_id").equals(Store.str(user, "id")) ? t : mine[0];
            }
            // Two points once fix 1 has been shared.
            return mine[0] != null && mine[0].getAsJsonArray("points").size() == 2;
        });
        JsonObject track = mine[0];
        assertEquals("Running", Store.str(track, "act_name"));
        assertEquals(ROUTE[1][0], track.getAsJsonArray("points").get(1).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        // Status 1 while the run goes on; after saving and serving, the test waits for 2.
        assertEquals("1", Store.str(track, "status"));

        click(run, R.id.btnActStop);
        serve();
        click(open(ActivitySummaryActivity.class, nextStarted(run)), R.id.btnSave);
        serve();
        waitFor(() -> Store.str(track, "status").equals("2"));
    }

    @Test
    public void aClosedSpeedTestStopsCounting() {
        // The screen is opened and destroyed before any fix arrives.
        Robolectric.buildActivity(SpeedActivity.class).setup().destroy();
        feed(0, 5);
        // A fix fed after the close must leave the stored total at 0.
        assertEquals("0", new TLStorage(RuntimeEnvironment.getApplication()).getValueString("total_pos"));
    }

    @Test
    public void speedTestCountsFixesAndUploadsThem() {
        SpeedActivity s = open(SpeedActivity.class, null);
        feed(0, 5);
        // Two fixes at 5 m and 40 m accuracy, of which only one is counted as accurate below.
        feed(1, 40);
        click(s, R.id.btnCount);
        assertEquals("Accurate Data: 1", text(s, R.id.acc_pos));
        assertEquals("Total Data: 2", text(s, R.id.total_pos));
        click(s, R.id.btnSave);
        waitFor(() -> "Data Saved".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> saved = server.store.table("positions");
        // pos_data holds the fixes as a JSON array inside a string.
        JsonArray pos = JsonParser.parseString(Store.str(saved.get(saved.size() - 1), "pos_data")).getAsJsonArray();
        assertEquals(2, pos.size());
        assertEquals(ROUTE[1][0], pos.get(1).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
    }
}
