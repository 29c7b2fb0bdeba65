/*
 * Robolectric tests of the events screens: the per-tab event lists, signing up alone or with
 * chosen allies, and the details screen's participant count and route button. Tabs are reached
 * through AlliesTest.tab and rows are read through AlliesTest.text. Each sign-up is confirmed
 * through the latest alert dialog and then checked in the server's event_participants table.
 * Results between screens built separately are passed on by hand with receiveResult.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

import static com.zentavo.zentavo.AlliesTest.tab;
import static com.zentavo.zentavo.AlliesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that a tab's whole list of events is laid out at once. */
@Config(qualifiers = "h1600dp")
public class EventsTest extends AppTest {

    /** Whether the user is on the event's participant list on the server. */
    static boolean signedUp(String eventId, JsonObject user) {
        // Linear scan that matches both the event id and the user's id as strings, and is true as
        // soon as one row matches.
        return server.store.table("event_participants").stream().anyMatch(p -> Store.str(p, "event_id").equals(eventId)
                && Store.str(p, "user_id").equals(Store.str(user, "id")));
    }

    /**
     * Presses the positive button of the dialog Robolectric saw last, which is the sign-up
     * confirmation in these tests.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openEventsOpenTheirDetailsAndMyEventsAreTheOnesIPosted() {
        // A new user, whose single posted event is then expected under the posted tab.
        signIn(server.store.addUser("Eve Owner", "events.owner@example.com", "pw"));
        ActivityEventMain main = Robolectric.buildActivity(ActivityEventMain.class).setup().get();
        RecyclerView open = tab(main, 0, FragmentEventsOpen.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> open.getChildCount() == 3);
        assertEquals("City Spring 5K", text(open, 0, R.id.txtTitle));
        open.getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        // Event id and type are joined so that one assertion checks both extras of the details
        // intent.
        assertEquals("1 E", details.getStringExtra("event_id") + " " + details.getStringExtra("type"));
        // Tab index 4 lists the events this user posted.
        RecyclerView mine = tab(main, 4, FragmentEventsPosted.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals("Neighbourhood Fun Run", text(mine, 0, R.id.txtTitle));
    }

    @Test
    public void signingUpPutsTheEventAmongMySignedEvents() {
        JsonObject me = signIn();
        ActivityEventMain main = Robolectric.buildActivity(ActivityEventMain.class).setup().get();
        RecyclerView open = tab(main, 0, FragmentEventsOpen.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> open.getChildCount() == 3);
        // Signs up for the second open event; its row then shows the signed-up label.
        open.getChildAt(1).findViewById(R.id.btnSignup).performClick();
        confirm();
        waitFor(() -> open.getChildAt(1).findViewById(R.id.txtSignedUp).isShown());
        assertTrue(signedUp("2", me));
        RecyclerView signed = tab(main, 3, FragmentEventsSigned.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> signed.getChildCount() == 1);
        assertEquals("Saturday Cycle Ride", text(signed, 0, R.id.txtTitle));
    }

    @Test
    public void familySignUpTakesTheChosenAllies() {
        // nanoTime makes the email differ on every run of the test.
        JsonObject ally = server.store.addUser("Kid Ally", "kid" + System.nanoTime() + "@example.com", "pw");
        JsonObject me = signIn();
        AlliesTest.allies(me, ally);
        ActivityEventMain main = Robolectric.buildActivity(ActivityEventMain.class).setup().get();
        RecyclerView employer = tab(main, 2, FragmentEventsEmployer.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> employer.getChildCount() == 2);
        employer.getChildAt(0).findViewById(R.id.btnFamilySignup).performClick();
        // The family screen is started for a result, which is passed back to the main screen
        // below.
        ShadowActivity.IntentForResult toFamily = shadowOf(main).getNextStartedActivityForResult();
        ActivityEventFamily family = Robolectric.buildActivity(ActivityEventFamily.class, toFamily.intent).setup().get();
        RecyclerView rows = family.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Kid Ally", text(rows, 0, R.id.allyName));
        // Tapping the ally's row chooses them before Done returns the choice.
        rows.getChildAt(0).performClick();
        click(family, R.id.btnDone);
        shadowOf(main).receiveResult(toFamily.intent, shadowOf(family).getResultCode(), shadowOf(family).getResultIntent());
        waitFor(() -> employer.getChildAt(0).findViewById(R.id.txtFamilySignedUp).isShown());
        // Both the user and the chosen ally must be on event 4's participant list.
        assertTrue(signedUp("4", me) && signedUp("4", ally));
    }

    @Test
    public void detailsCountTheParticipantAndRouteToTheVenue() {
        signIn();
        // The details screen is given only the event id and type extras.
        Intent toDetails = new Intent().putExtra("event_id", "3").putExtra("type", "C");
        ActivityEventDetails details = Robolectric.buildActivity(ActivityEventDetails.class, toDetails).setup().get();
        TextView count = details.findViewById(R.id.txtRegCount);
        waitFor(() -> count.getText().length() > 0);
        assertEquals("Westside Gym, Studio 2", ((TextView) details.findViewById(R.id.txtVenue)).getText().toString());
        // The count before signing up, read once it has loaded.
        int before = Integer.parseInt(count.getText().toString());
        click(details, R.id.btnSignup);
        confirm();
        waitFor(() -> details.findViewById(R.id.txtSignedUp).isShown());
        // A fresh screen reloads the count from the server, which must now be one higher.
        ActivityEventDetails again = Robolectric.buildActivity(ActivityEventDetails.class, toDetails).setup().get();
        TextView count2 = again.findViewById(R.id.txtRegCount);
        waitFor(() -> count2.getText().length() > 0);
        assertEquals(before + 1, Integer.parseInt(count2.getText().toString()));

        LocationManager lm = (LocationManager) again.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the route button starts nothing and shows a dialog instead.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(again, R.id.btnRoute);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(again, R.id.btnRoute);
        // With GPS on, it starts a navigation intent to the venue's coordinates at zoom 12.
        assertEquals("google.navigation:q=40.7580,-73.9855&z=12", shadowOf(again).getNextStartedActivity().getDataString());
    }
}
