/*
 * Robolectric tests for live tracking, routes built from saved runs, and the route location
 * picker, all against the in-process server. shareRun adds a second user and posts a live track
 * through tracking.php. run builds a saved GPS run whose first point is moved to a given place,
 * and last reads the newest row of a store table. map gets a map fragment's GoogleMap. Each test
 * opens the tracking list, the live track, the dashboard's route entry, a route view or the
 * picker. It then checks markers, polylines, the camera target, result extras or the screen
 * started next.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import java.time.LocalDate;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live tracking and routes and the route location picker. */
public class TrackingTest extends AppTest {
    /**
     * These two points are shared by the live track and every seeded run. The second point, 40.705
     * and -74.01, is what the polylines and camera targets are checked against.
     */
    private static final String POINTS = "[{\"lat\":\"40.7000\",\"long\":\"-74.0000\",\"duration\":\"0\",\"index\":\"1\"},"
            + "{\"lat\":\"40.7050\",\"long\":\"-74.0100\",\"duration\":\"300\",\"index\":\"2\"}]";

    @Before
    public void location() {
        // Runs before each test, so every screen below starts with fine location already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void aRunSharedLiveShowsInAnotherUsersList() throws Exception {
        // The run is shared by a different user before signing in, so the list shows someone
        // else's live run.
        shareRun();
        signIn();
        TrackingActivity list = Robolectric.buildActivity(TrackingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        waitFor(() -> !list.itemiList.isEmpty());
        int newest = list.itemiList.size() - 1;  // other tests' runners may still be live
        // The newest entry is scrolled into view, and the test waits until its holder is bound.
        rows.scrollToPosition(newest);
        waitFor(() -> rows.findViewHolderForAdapterPosition(newest) != null);
        View row = rows.findViewHolderForAdapterPosition(newest).itemView;
        assertEquals("Rita Runner", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Running", ((TextView) row.findViewById(R.id.txtSubTitle)).getText().toString());
        // The card's button, not the row itself, opens the live track.
        assertTrue(row.findViewById(R.id.btnCard).performClick());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TrackViewActivity.class.getName(), next.getComponent().getClassName());
        // The extra id is the id of the track row the share just stored.
        assertEquals(Store.str(last("tracks"), "id"), next.getStringExtra("id"));
        // No position stored yet (no GPS run since signing in): the track centres the map.
        ActivityController<TrackViewActivity> c = Robolectric.buildActivity(TrackViewActivity.class, next).setup();
        // The track info answers apart from the points: both are in before the screen closes.
        waitFor(() -> c.get().polyline != null && c.get().findViewById(R.id.trackLayout).getVisibility() == View.VISIBLE);
        // With no stored position, the camera ends on the track's second point.
        assertEquals("lat/lng: (40.705,-74.01)", c.get().googleMap.getCameraPosition().target.toString());
        // Destroying the controller tears the screen down at the end of the test.
        c.destroy();
    }

    @Test
    public void theLiveTrackShowsThePointsSentUntilTheRunStops() throws Exception {
        String regId = shareRun();
        signIn();
        // A user who ran before keeps the last position of that run.
        new TLStorage(RuntimeEnvironment.getApplication()).setValueString("last_lat", "40.7");
        new TLStorage(RuntimeEnvironment.getApplication()).setValueString("last_long", "-74.0");
        // The live track is opened directly by intent with the shared track's id, without going
        // through the list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TrackViewActivity.class)
                .putExtra("id", Store.str(last("tracks"), "id"));
        ActivityController<TrackViewActivity> c = Robolectric.buildActivity(TrackViewActivity.class, i).setup();
        TrackViewActivity view = c.get();
        waitFor(() -> view.polyline != null && view.findViewById(R.id.trackLayout).getVisibility() == View.VISIBLE);
        assertEquals("Rita Runner", ((TextView) view.findViewById(R.id.txtTitle)).getText().toString());
        // The shared distance of 1.5 is shown with two decimals.
        assertEquals("1.50", ((TextView) view.findViewById(R.id.txtDistance)).getText().toString());
        assertEquals("lat/lng: (40.705,-74.01)", view.polyline.getPoints().get(1).toString());
        // The two-point track shows two markers.
        assertEquals(2, view.googleMap.getMarkers().size());

        JsonObject track = last("tracks");
        // The track is stopped through the endpoint with the runner's device id and reg_id, while
        // the view is still open.
        post("tracking.php?action=stoptrack", "device_id", Store.str(track, "device_id"), "track_id", "1700000000", "stop_time", "1700000600",
                "reg_id", regId);
        // After the stop, the open view goes back to the tracking list and finishes.
        assertEquals(TrackingActivity.class.getName(), nextStarted(view).getComponent().getClassName());
        assertTrue(view.isFinishing());
        c.destroy();
    }

    @Test
    public void routesAreRefusedAgainOnceThePremiumPlanHasEnded() throws Exception {
        JsonObject user = signIn();
        // Five runs are stored before the subscription request below.
        for (int i = 0; i < 5; i++) {
            server.store.table("runs").add(run(user, "40.7", "-74.0"));  // 10 points each: the plan's price
        }
        // The subscription is bought through the endpoint with the catalogue plan's id, and the
        // request must answer status "1".
        assertEquals("1", Store.str(post("tulasi.php?action=save_subscription", "reg_id", Store.str(user, "reg_id"),
                "plan_id", Store.str(Store.catalogue("tulasi_plan").getAsJsonObject(), "plan_id")), "status"));
        // The stored end date is moved to the day before today, so the plan has already ended.
        last("tulasi_subscriptions").addProperty("end_date", LocalDate.now().minusDays(1).toString());
        // The user signs in again after the plan has ended.
        signIn(user);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The route item then opens the currency screen, not the route list.
        dash.onNavigationItemSelected(((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_route));
        assertEquals(ActivityTulasiCurrency.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routesNearMyPositionComeFromSavedRuns() {
        JsonObject user = signIn();
        JsonObject near = run(user, "40.7", "-74.0"), far = run(user, "41.5", "-74.0");  // 55 miles north
        // far is added before near, so near is the newer row and should lead the list.
        server.store.table("runs").add(far);
        server.store.table("runs").add(near);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and the remaining permissions granted before the dashboard
        // is built.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        MenuItem item = ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_route);
        dash.onNavigationItemSelected(item);
        // Without premium, the route item goes to the currency screen.
        assertEquals(ActivityTulasiCurrency.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        new TLStorage(dash).setValueString("featured_status", "1");  // premium, as activating it leaves it
        dash.onNavigationItemSelected(item);
        // The second selection starts the route screen, built from the intent the dashboard
        // recorded.
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        // The simulated fix is 0.01 degree north of near's start and far from far's.
        shadowOf(lm).simulateLocation(here);
        RecyclerView rows = (RecyclerView) routes.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(Store.str(near, "id"), routes.itemiList.get(0).metric_id);  // the newest run first
        assertTrue(routes.itemiList.stream().noneMatch(r -> r.metric_id.equals(Store.str(far, "id"))));
        assertEquals("1.50", ((TextView) rows.getChildAt(0).findViewById(R.id.txtDistance)).getText().toString());
        // The clicker view inside the row opens the route view, with the run's id as an extra.
        rows.getChildAt(0).findViewById(R.id.clicker).performClick();
        Intent next = shadowOf(routes).getNextStartedActivity();
        assertEquals(RouteViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Store.str(near, "id"), next.getStringExtra("id"));
    }

    @Test
    public void aRouteIsDrawnFromItsRunsPoints() {
        JsonObject user = signIn();
        JsonObject run = run(user, "40.7", "-74.0");
        server.store.table("runs").add(run);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RouteViewActivity.class)
                .putExtra("lat", "40.7").putExtra("long", "-74.0").putExtra("id", Store.str(run, "id")).putExtra("type", "Running");
        RouteViewActivity view = Robolectric.buildActivity(RouteViewActivity.class, i).setup().get();
        GoogleMap map = map(view, R.id.map);
        // The polyline is awaited after the map is obtained.
        waitFor(() -> !map.getPolylines().isEmpty());
        // The second polyline point is the second shared point, which run leaves unchanged.
        assertEquals("lat/lng: (40.705,-74.01)", map.getPolylines().get(0).getPoints().get(1).toString());
        // The route view shows two markers.
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void draggingTheMarkerPicksTheLocation() {
        signIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityLocationRoute.class)
                .putExtra("pos_lat", "40.7").putExtra("pos_long", "-74.0");
        ActivityLocationRoute pick = Robolectric.buildActivity(ActivityLocationRoute.class, i).setup().get();
        GoogleMap map = map(pick, R.id.googleMap);
        waitFor(() -> !map.getMarkers().isEmpty());
        // The marker is dragged through the shadow map to a new position, which the pick button
        // returns.
        map.dragMarker(map.getMarkers().get(0), new LatLng(40.75, -73.95));
        click(pick, R.id.btnPick);
        // The picker answers with result code 2 and the dragged coordinates as strings.
        assertEquals(2, shadowOf(pick).getResultCode());
        assertEquals("40.75", shadowOf(pick).getResultIntent().getStringExtra("pos_lat"));
        assertEquals("-73.95", shadowOf(pick).getResultIntent().getStringExtra("pos_long"));
    }

    /** A second user shares a run live, as the GPS run's service does; returns the runner's reg_id. */
    static String shareRun() throws Exception {
        // A fresh counter value makes the runner's email and device id differ each time a run is
        // shared.
        int n = server.store.nextId("runners");
        JsonObject runner = server.store.addUser("Rita Runner", "rita" + n + "@example.com", "pw");
        // newSession gives the runner a reg_id without signing the app in as that user.
        String regId = server.store.newSession(runner);
        // The track is posted as still open: stop_time is empty and data carries POINTS.
        post("tracking.php?action=savetrack", "reg_id", regId, "device_id", "rita-phone-" + n, "track_id", "1700000000", "act_id", "102",
                "act_name", "Running", "act_source", "A", "start_time", "1700000000", "stop_time", "", "duration", "600",
                "distance", "1.5", "calories", "120", "ads_data", "null", "data", POINTS);
        return regId;
    }

    static JsonObject last(String table) {
        // Returns the newest row of a table by insertion order. It fails on an empty table.
        return server.store.table(table).get(server.store.table(table).size() - 1);
    }

    /** A GPS run the user saved (GpsApi's "runs"), starting at the given point. */
    static JsonObject run(JsonObject user, String lat, String lng) {
        // Unlike SavedRunTest.saveRun, this only builds the run: the caller adds it to the table
        // and so decides the order.
        JsonObject r = new JsonObject();
        r.addProperty("id", server.store.nextId("runs"));
        r.addProperty("user_id", Store.str(user, "id"));
        r.addProperty("act_type", "Running");
        r.addProperty("date", "2024-05-01");
        r.addProperty("start_time", "1714550400");
        r.addProperty("distance", "1.5");
        // POINTS is parsed again for each run, so moving the first point changes neither the
        // constant nor other runs.
        JsonArray points = JsonParser.parseString(POINTS).getAsJsonArray();
        points.get(0).getAsJsonObject().addProperty("lat", lat);
        points.get(0).getAsJsonObject().addProperty("long", lng);
        r.add("locations", points);
        return r;
    }

    static GoogleMap map(AppCompatActivity a, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // Idling the main looper lets getMapAsync's callback run. Until it has run, the array slot
        // and the returned map are null.
        ShadowLooper.idleMainLooper();
        return map[0];
    }
}
