/*
 * Tests the coach screens against the test server's catalogue of coaches. Setup happens in one of
 * two ways: posting a request to the server as the user's app would, or writing storage values
 * before a screen opens. Each screen is built, and the tests wait for its asynchronous load, tap
 * views found by their visible text, and carry started intents and results between screens by
 * hand, since Robolectric only records them. The outcome is then checked in the screen's views,
 * the latest toast or dialog, or the server's coach_connections and coach_services rows for the
 * signed-in user. The tall screen qualifier matters because the name and row helpers only see
 * children the RecyclerView has laid out.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coaches (catalogue): 1001 Dana Lee accepts at once, 1002 Marcus Hill answers later, 1003 Sofia
 * Ramirez asks every user to connect, 1004/1005 are official coaches behind the subscription.
 * A tall screen, so that every row of a list is laid out.
 */
@Config(qualifiers = "h1500dp")
public class CoachTest extends AppTest {
    /**
     * The signed-in user's record. Its id and reg_id identify the user in every request and store
     * lookup.
     */
    JsonObject me;

    @Before
    public void signedIn() {
        me = signIn();
    }

    /** A request the user's app sends, here to set up a connection before the screen opens. */
    void request(String coach, String type, String wa, String diet) throws Exception {
        // The req_ha and req_bm flags are always "0" here; only the wa and diet flags vary between
        // tests.
        post("coach.php?action=manage_connect_status", "device_id", "test-device", "reg_id", Store.str(me, "reg_id"),
                "coach_id", coach, "req_type", type, "req_ha", "0", "req_wa", wa, "req_diet", diet, "req_bm", "0", "reason", "");
    }

    /**
     * Returns the first coach_connections row for this user and coach, or null when the pair has
     * never been linked.
     */
    JsonObject connection(String coach) {
        synchronized (server.store) {
            for (JsonObject c : server.store.table("coach_connections")) {
                if (Store.str(c, "user_id").equals(Store.str(me, "id")) && Store.str(c, "coach_id").equals(coach)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Reports "N" when no connection row exists, so a missing row can be compared like any other
     * status.
     */
    String status(String coach) {
        JsonObject c = connection(coach);
        return c == null ? "N" : Store.str(c, "status");
    }

    /**
     * The user's coach_services row. Its service columns (such as wa, diet, bm) hold the id of the
     * coach a service is allotted to, or an empty string.
     */
    JsonObject services() {
        synchronized (server.store) {
            for (JsonObject s : server.store.table("coach_services")) {
                if (Store.str(s, "user_id").equals(Store.str(me, "id"))) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The view showing this text (a button whose android:onClick names the handler). */
    static View byText(View root, String text) {
        // Matches only the exact full text of a TextView, and Buttons are matched too since they
        // are TextViews.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Searches depth first in child order and returns the first match, so a label repeated
        // deeper in the tree is never reached.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the text, that is the view around it that takes the tap. */
    static void clickText(Activity a, String text) {
        View v = byText(a.getWindow().getDecorView(), text);
        // Labels inside a row usually have no listener of their own, so the walk climbs to the
        // nearest ancestor that has one.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        // Only laid-out children are read, which is why the class asks for a tall screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    CoachProfile profile(String coach) {
        CoachProfile p = Robolectric.buildActivity(CoachProfile.class, new Intent().putExtra("coach_id", coach)).setup().get();
        // connect_status stays empty until the profile's load completes, so its being set marks
        // the screen as ready.
        waitFor(() -> !p.connect_status.isEmpty());
        return p;
    }

    /** CoachServices as the caller starts it, the rows with these labels tapped, then Save. */
    static void chooseServices(Activity caller, String... rows) {
        // Reads the caller's next started intent, so this must run right after the tap that opens
        // CoachServices. Any other start in between would be read instead.
        Intent open = nextStarted(caller);
        CoachServices s = Robolectric.buildActivity(CoachServices.class, open).setup().get();
        waitFor(() -> s.jData != null);
        for (String row : rows) {
            clickText(s, row);
        }
        clickText(s, "Save");
        // Hands CoachServices' result back to the caller, under the same intent, as the system
        // would on finishing.
        shadowOf(caller).receiveResult(open, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** The connected coach is listed; its row opens its dashboard, the button the coach search. */
    @Test
    public void connectedCoachesListed() throws Exception {
        // Coach 1001 accepts at once, so this request alone makes the coach show as connected.
        request("1001", "P", "1", "0");
        CoachConnectedActivity a = Robolectric.buildActivity(CoachConnectedActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("You are currently connected with 1 Fitness Expert(s)",
                ((TextView) a.findViewById(R.id.txtConnectedLabel)).getText().toString());
        assertEquals("[Dana Lee]", names(list).toString());
        list.getChildAt(0).performClick();
        Intent dash = shadowOf(a).getNextStartedActivity();
        assertEquals(CoachDashboard.class.getName(), dash.getComponent().getClassName());
        assertEquals("1001", dash.getStringExtra("id"));
        clickText(a, "Find a Coach");
        assertEquals(CoachAddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Self-employed coaches nearest the user first; a row opens that coach's profile. */
    @Test
    public void availableCoachesNearestFirst() {
        TLStorage sto = new TLStorage(RuntimeEnvironment.getApplication());
        // The stored position sets the distance order. Sofia Ramirez comes first, then Marcus
        // Hill, then Dana Lee.
        sto.setValueString("last_lat", "40.6936"); // Brooklyn
        sto.setValueString("last_long", "-73.9903");
        CoachAddActivity a = Robolectric.buildActivity(CoachAddActivity.class).setup().get();
        RecyclerView open = a.tabs[0].windows.findViewById(R.id.recycler_view);
        waitFor(() -> open.getChildCount() == 3);
        assertEquals("[Sofia Ramirez, Marcus Hill, Dana Lee]", names(open).toString());
        open.getChildAt(0).performClick();
        // The first row is Sofia Ramirez, so the profile started is coach 1003.
        assertEquals("1003", shadowOf(a).getNextStartedActivity().getStringExtra("coach_id"));
    }

    @Test
    public void aRecreatedCoachSearchStillListsTheCoaches() {
        // recreate() destroys the activity and builds it again, as a configuration change would.
        // The list must still fill after that.
        CoachAddActivity a = Robolectric.buildActivity(CoachAddActivity.class).setup().recreate().get();
        RecyclerView open = a.tabs[0].windows.findViewById(R.id.recycler_view);
        waitFor(() -> open.getChildCount() == 3);
    }

    /** The filter screen narrows both tabs to the chosen profession and city. */
    @Test
    public void filterByProfessionAndCity() {
        CoachAddActivity a = Robolectric.buildActivity(CoachAddActivity.class).setup().get();
        RecyclerView open = a.tabs[0].windows.findViewById(R.id.recycler_view);
        RecyclerView official = a.tabs[1].windows.findViewById(R.id.recycler_view);
        // Both tabs are waited for before filtering, so the smaller counts below come from the
        // filter and not from an unfinished load.
        waitFor(() -> open.getChildCount() == 3 && official.getChildCount() == 2);
        clickText(a, "Filter");
        Intent filterIntent = shadowOf(a).getNextStartedActivity();
        CoachFilterActivity f = Robolectric.buildActivity(CoachFilterActivity.class, filterIntent).setup().get();
        // The profession list must be loaded, all five of them, before the picker dialog can offer
        // Dietitian.
        waitFor(() -> f.prof_arr_name.length == 5);
        click(f, R.id.txtProfession);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, 1, 1); // Dietitian
        type(f, R.id.txtCity, "New York");
        clickText(f, "Apply");
        // Delivering the filter's result back makes the search screen reload both tabs.
        shadowOf(a).receiveResult(filterIntent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        waitFor(() -> open.getChildCount() == 1 && official.getChildCount() == 1);
        assertEquals("[Marcus Hill]", names(open).toString());
        assertEquals("[Omar Said]", names(official).toString());
        assertEquals("Dietitian", a.filter_prof_name);
    }

    /** The profile shows the coach, on the map too, and, not yet connected, the Connect button only. */
    @Test
    public void profileShowsCoach() {
        CoachProfile p = profile("1002");
        assertEquals("Marcus Hill", ((TextView) p.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Self Employed Coach", ((TextView) p.findViewById(R.id.txtCoachType)).getText().toString());
        assertEquals("[Dietitian]", p.professions.toString());
        assertEquals(View.VISIBLE, p.txtConnect.getVisibility());
        assertEquals(View.GONE, p.txtDisconnect.getVisibility());
        // no location permission is granted, and the map still shows where the coach is
        waitFor(() -> p.googleMap != null);
        // The text is LatLng's toString form, so the expected value keeps that format.
        assertEquals("lat/lng: (40.7376,-74.0006)", p.googleMap.getMarkers().get(0).getPosition().toString());
    }

    /** A request names the services chosen (none chosen is refused); the coach's own request accepted. */
    @Test
    public void requestAndAcceptConnection() {
        CoachProfile p = profile("1002");
        click(p, R.id.txtConnect);
        // Saving with no rows chosen is refused with a toast, and no request is sent.
        chooseServices(p);
        assertEquals("No Services chosen", ShadowToast.getTextOfLatestToast());
        click(p, R.id.txtConnect);
        chooseServices(p, "Health Assessment", "Diet Assessment");
        waitFor(() -> p.txtCancel.getVisibility() == View.VISIBLE);
        JsonObject c = connection("1002");
        assertEquals("P", Store.str(c, "status"));
        // Choosing Health and Diet sets the flags in ha/wa/diet/bm order to 1/0/1/0.
        assertEquals("1/0/1/0", Store.str(c, "req_ha") + "/" + Store.str(c, "req_wa") + "/" + Store.str(c, "req_diet") + "/" + Store.str(c, "req_bm"));

        CoachProfile s = profile("1003");
        // Coach 1003 has asked every user to connect, so its profile offers Accept instead of
        // Connect.
        assertEquals(View.VISIBLE, s.txtAccept.getVisibility());
        click(s, R.id.txtAccept);
        chooseServices(s, "Biomarker Assessment");
        waitFor(() -> s.txtDisconnect.getVisibility() == View.VISIBLE);
        assertEquals("A", status("1003"));
        // Accepting with Biomarker chosen writes the coach's id into the bm column of the user's
        // services row.
        assertEquals("1003", Store.str(services(), "bm"));
    }

    /** The user's own request cancelled and the coach's request denied, each after a confirm. */
    @Test
    public void cancelAndDenyRequests() throws Exception {
        request("1002", "P", "1", "0");
        CoachProfile p = profile("1002");
        click(p, R.id.txtCancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> p.txtConnect.getVisibility() == View.VISIBLE);
        // Cancelling and denying both leave the row at "R" and bring back the Connect button.
        assertEquals("R", status("1002"));

        CoachProfile s = profile("1003");
        click(s, R.id.txtDeny);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> s.txtConnect.getVisibility() == View.VISIBLE);
        assertEquals("R", status("1003"));
    }

    /** Disconnecting keeps the reason typed and frees the coach's services. */
    @Test
    public void disconnectCoach() throws Exception {
        // Allots workout and diet to coach 1001, which accepts at once, so the profile opens with
        // Disconnect shown.
        request("1001", "P", "1", "1");
        CoachProfile p = profile("1001");
        click(p, R.id.txtDisconnect);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtData)).setText("Moving away");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> p.txtConnect.getVisibility() == View.VISIBLE);
        assertEquals("R", status("1001"));
        assertEquals("Moving away", Store.str(connection("1001"), "reason"));
        // Disconnecting empties the coach's service columns, wa among them.
        assertEquals("", Store.str(services(), "wa"));
    }

    /**
     * An official coach needs the subscription; PayPal's stand-in answers unpaid, so none
     * starts; only an approved payment (set by the test) saves it.
     */
    @Test
    public void subscriptionStaysInactiveUnlessPaid() {
        CoachProfile g = profile("1004");
        click(g, R.id.txtConnect);
        assertEquals(CoachSubscription.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        // The profile finishes as it hands over to the subscription screen.
        assertTrue(g.isFinishing());

        // Built on its own rather than from the profile's intent, since it takes no extras here.
        CoachSubscription s = Robolectric.buildActivity(CoachSubscription.class).setup().get();
        GridView grid = s.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 3);
        // No current plan is shown while the user has no subscription.
        assertEquals(View.GONE, s.findViewById(R.id.currentSubPlan).getVisibility());
        pay(s, grid);
        // The payment screen answers as a cancelled payment unless testApproved is set, so the
        // subscription stays at "0".
        assertEquals("The user canceled.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Store.str(me, "subscription"));

        PaymentActivity.testApproved = true;
        try {
            pay(s, grid);
        } finally {
            // The flag is static, so the finally block resets it even if pay throws. Without that,
            // later tests would see payments approved.
            PaymentActivity.testApproved = false;
        }
        TextView msg = s.findViewById(R.id.planMsg);
        // The plan message changes only after an approved payment has been saved.
        waitFor(() -> msg.getText().toString().startsWith("Your Monthly subscription is active until"));
        assertEquals("1", Store.str(me, "subscription"));
    }

    /** Subscribe on the first plan (Monthly); the payment screen's answer comes back. */
    static void pay(CoachSubscription s, GridView grid) {
        // The first grid cell is the Monthly plan, whose button starts the payment screen.
        assertTrue(grid.getChildAt(0).findViewById(R.id.btnSub).performClick());
        Intent pay = shadowOf(s).getNextStartedActivity();
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        shadowOf(s).receiveResult(pay, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** The coach's program and plans; a plan opens only under a service allotted to the coach. */
    @Test
    public void wellnessProgramOpensAllottedPlans() throws Exception {
        // Allots only the workout service (wa 1, diet 0) to coach 1001. The diet plan below should
        // therefore be refused and the fitness plan opened.
        request("1001", "P", "1", "0");
        CoachDashboard d = Robolectric.buildActivity(CoachDashboard.class, new Intent().putExtra("id", "1001")).setup().get();
        ViewGroup plans = d.program.windows.findViewById(R.id.planContainer);
        // The program and its three plans load asynchronously, so the test waits until all three
        // are in the container.
        waitFor(() -> plans.getChildCount() == 3);
        assertEquals("Core Strength in 12 Weeks", ((TextView) d.program.windows.findViewById(R.id.txtWPTitle)).getText().toString());
        plans.getChildAt(1).performClick(); // diet: the diet service is not the coach's
        assertEquals("Service not alloted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        plans.getChildAt(0).performClick(); // fitness plan: the workout service is
        assertEquals(ActivityHome.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Opening a plan starts ActivityHome and finishes the dashboard.
        assertTrue(d.isFinishing());
    }

    /** The appointments of the coach, dated from the day the connection started. */
    @Test
    public void appointmentsListed() throws Exception {
        request("1001", "P", "1", "0");
        CoachDashboard d = Robolectric.buildActivity(CoachDashboard.class, new Intent().putExtra("id", "1001")).setup().get();
        RecyclerView list = d.appointment.windows.findViewById(R.id.recycler_view);
        // The expected date is computed from the test's own clock: with the connection started
        // today, the first appointment falls three days later at 10:00.
        waitFor(() -> list.getChildCount() == 2);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 10:00",
                ((TextView) list.getChildAt(0).findViewById(R.id.txtAptDate)).getText().toString());
        assertEquals("Fitness assessment", ((TextView) list.getChildAt(0).findViewById(R.id.txtAPurpose)).getText().toString());
    }

    /** The services allotted to a connected coach are changed from its dashboard. */
    @Test
    public void changeAllottedServices() throws Exception {
        request("1001", "P", "1", "0");
        CoachDashboard d = Robolectric.buildActivity(CoachDashboard.class, new Intent().putExtra("id", "1001")).setup().get();
        // The coach's name is set when the dashboard has loaded, and the saved-services toast
        // below uses it.
        waitFor(() -> d.coach_name.equals("Dana Lee"));
        clickText(d, "Services");
        chooseServices(d, "Workout Assessment", "Diet Assessment");
        waitFor(() -> "The services of Dana Lee are saved".equals(ShadowToast.getTextOfLatestToast()));
        // The request had already allotted workout, so tapping that row again leaves wa empty,
        // while the diet row now names 1001. Together they give "/1001".
        assertEquals("/1001", Store.str(services(), "wa") + "/" + Store.str(services(), "diet"));
    }
}
