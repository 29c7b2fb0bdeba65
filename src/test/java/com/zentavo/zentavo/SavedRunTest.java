/*
 * Robolectric tests for opening saved runs and distances from the activity log, and for the
 * local-database debug screens. saveRun writes a GPS run with its points into the in-process
 * server's runs table. openOnlyRow goes through the log's single row to the screen that row
 * starts, and confirmDelete drives the delete dialog until that screen finishes. The tests combine
 * these helpers with checks on the store. The GPS-run test also rebuilds the screen through
 * recreate and follows the split-interval button through the purchase screens.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zentavo.zentavo.helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A saved GPS run opened from the log, its split interval behind the premium gate,
 * deleted; a distance without GPS points opened and deleted; the local-DB debug
 * screens.
 */
public class SavedRunTest extends AppTest {

    /** A run as the app's sync uploads it (GpsApi's header), with its points. */
    static JsonObject saveRun(JsonObject user, String charityId, String miles, int points) {
        JsonObject r = new JsonObject();
        // As in SavedActivityTest.saveActivity, the id is taken and the row inserted under the
        // store's lock, so the two happen together.
        synchronized (server.store) {
            r.addProperty("id", server.store.nextId("runs"));
            r.addProperty("user_id", Store.str(user, "id"));
            r.addProperty("activity_id", "102");
            r.addProperty("name", "Running");
            r.addProperty("act_type", "self");
            r.addProperty("distance", miles);
            // duration is in seconds. 900 seconds is a quarter hour, giving the 00:15:00 the GPS
            // test reads and, over 1.5 miles, the 6.00 it expects: 1.5 divided by 0.25.
            r.addProperty("duration", "900");
            r.addProperty("calories", "150");
            r.addProperty("start_time", "1709539200");
            r.addProperty("date", "2024-03-04");
            // The goal fields are what the saved screen compares the run against. Calories of 150
            // stay below their goal of 200.
            r.addProperty("goal_distance", "2");
            r.addProperty("goal_duration", "20");
            r.addProperty("goal_calories", "200");
            r.addProperty("charity_id", charityId);
            JsonArray locs = new JsonArray();
            // Each point lies 0.01 degree further north and covers 0.5 miles, and its duration and
            // calories grow by 300 and 50 per point. With three points the last one reads 900 and
            // 150 and the distances add up to 1.5, matching the run's totals.
            for (int i = 0; i < points; i++) {
                JsonObject l = new JsonObject();
                l.addProperty("lat", String.valueOf(40.0 + i * 0.01));
                l.addProperty("long", "-74.0");
                l.addProperty("distance", "0.5");
                l.addProperty("duration", String.valueOf(300 * (i + 1)));
                l.addProperty("calories", String.valueOf(50 * (i + 1)));
                locs.add(l);
            }
            r.add("locations", locs);
            server.store.table("runs").add(r);
        }
        // The stored object is returned, so tests can look it up in the table later.
        return r;
    }

    /** Opens the log's only row and builds the screen it starts. */
    static <T extends Activity> T openOnlyRow(Class<T> screen) {
        SavedActivity log = Robolectric.buildActivity(SavedActivity.class).setup().get();
        // Exactly one row is expected, so every caller seeds a single activity or run for the
        // signed-in user.
        waitFor(() -> log.itemiList.size() == 1);
        // SavedActivityTest.list lays the list out so that position 0 has a view holder to click.
        SavedActivityTest.list(log).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(log).getNextStartedActivity();
        // This fails if the row's click starts a screen other than the requested class.
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    /**
     * Shared by both delete tests: press delete, confirm in the dialog, wait until the screen
     * finishes, and check result code 200.
     */
    static void confirmDelete(Activity screen) {
        click(screen, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(200, shadowOf(screen).getResultCode());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAGpsRunKeepsSplitsPremiumAndDeletesIt() {
        JsonObject user = signIn();
        // Three points of 0.5 miles each match the run's 1.5 miles.
        JsonObject run = saveRun(user, "", "1.5", 3);
        ActivityRunningSavedActivity screen = openOnlyRow(ActivityRunningSavedActivity.class);
        // The texts are read only after mapdata_init is set, once the run's data has been loaded.
        waitFor(() -> screen.mapdata_init);
        assertEquals("Running", text(screen, R.id.txtActivityTitle));
        assertEquals("1.50", text(screen, R.id.txtDistance));
        assertEquals("00:15:00", text(screen, R.id.txtDuration));
        assertEquals("6.00", text(screen, R.id.txtPace));
        // 150 of the 200 calories aimed at
        assertEquals(R.drawable.square_box_orange, shadowOf(screen.layout.findViewById(R.id.achCaloriesBlock).getBackground()).getCreatedFromResId());
        // turned, the screen builds its pages again
        ActivityRunningSavedActivity turned = Robolectric.buildActivity(ActivityRunningSavedActivity.class, screen.getIntent()).setup().recreate().get();
        // The screen recreated from the same intent must reach mapdata_init again.
        waitFor(() -> turned.mapdata_init);

        // Not premium: the split interval leads to the purchase screen, which leads to premium.
        click(screen, R.id.btnCustomSplit);
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityFeaturesBuy.class.getName(), buy.getComponent().getClassName());
        ActivityFeaturesBuy features = Robolectric.buildActivity(ActivityFeaturesBuy.class, buy).setup().get();
        // The premium button on the features screen leads on to the currency screen.
        click(features, R.id.btnGetPremium);
        assertEquals(ActivityTulasiCurrency.class.getName(), shadowOf(features).getNextStartedActivity().getComponent().getClassName());

        // The delete is done on the first screen, not the recreated one. The store check then
        // shows the run row is gone.
        confirmDelete(screen);
        assertFalse(server.store.table("runs").contains(run));
    }

    @Test
    public void opensADistanceWithoutPointsAndDeletesIt() {
        JsonObject user = signIn();
        // This seeds a Distance-kind activity, and dist_mile is added after seeding. Having no
        // points, it opens in the no-GPS screen.
        JsonObject a = SavedActivityTest.saveActivity(user, "2024-03-06", "102", "Running", "Distance", "25");
        a.addProperty("dist_mile", "2.5");
        ActivityRunningSavedNoGPSActivity screen = openOnlyRow(ActivityRunningSavedNoGPSActivity.class);
        waitFor(() -> screen.jData != null);
        assertEquals("Running", text(screen, R.id.txtTitle));
        // 2.5 miles is shown with two decimals.
        assertEquals("2.50", text(screen, R.id.txtDistance));
        confirmDelete(screen);
        assertFalse(server.store.table("activities").contains(a));
    }

    @Test
    public void localDebugListOpensARunsRoute() {
        // The test writes straight into the app's local tables and needs no sign-in. It adds one
        // activity row and two location rows tied to it.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        ContentValues a = new ContentValues();
        a.put("activity_id", 102);
        a.put("name", "Running");
        a.put("sync", 0);
        // The value insert returns is stored in each location's activity_table_id to link the
        // points to this activity.
        long row = db.insert("activity", a);
        for (String lat : new String[]{"40.0", "40.01"}) {
            ContentValues l = new ContentValues();
            l.put("activity_table_id", row);
            l.put("lat", lat);
            l.put("long", "-74.0");
            db.insert("locations", l);
        }
        SQLSavedActivity list = Robolectric.buildActivity(SQLSavedActivity.class).setup().get();
        // The debug list shows the single local row at position 0.
        SavedActivityTest.list(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        SQLSavedDetailsActivity route = Robolectric.buildActivity(SQLSavedDetailsActivity.class, open).setup().get();
        // getMapAsync hands the map to a callback. The one-element array lets the lambda store it,
        // and idling the main looper runs the callback before the read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) route.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        // Both stored locations end up in one polyline of two points.
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
    }
}
