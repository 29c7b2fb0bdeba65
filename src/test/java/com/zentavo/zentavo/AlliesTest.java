/*
 * Exercises the community features under Robolectric: ally requests, the leaderboard, health
 * sharing, relations, get-well and motivation messages, invitations with a map venue, and replies
 * to them. Tests seed server.store tables (allies, activities, biomarkers, invitations) directly,
 * act as one user, then call signIn with the other user to check that side, so the most recent
 * signIn decides whose screens open. The helpers open ActivityInviteShare afresh on a given tab,
 * find that tab's fragment, tap popup menu items by title and read row texts. Tests wait on a
 * list's child count before reading rows, because rows load asynchronously.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlliesTest extends AppTest {

    /** Makes a and b allies on the server, as an accepted request leaves them. */
    static void allies(JsonObject a, JsonObject b) {
        // One row with user_id a, ally_id b and status "A"; the tests below show each user then
        // lists the other.
        JsonObject p = new JsonObject();
        p.addProperty("user_id", Store.str(a, "id"));
        p.addProperty("ally_id", Store.str(b, "id"));
        p.addProperty("status", "A");
        server.store.table("allies").add(p);
    }

    /** A saved activity of the user today, as the activity areas store it. */
    static void saved(JsonObject u, String calories) {
        JsonObject a = new JsonObject();
        a.addProperty("user_id", Store.str(u, "id"));
        a.addProperty("calories", calories);
        // Dated today, formatted yyyy-MM-dd in the default time zone.
        a.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        server.store.table("activities").add(a);
    }

    /** Taps tab n of a tabbed screen and gives its fragment. */
    static <T extends Fragment> T tab(AppCompatActivity a, int n, Class<T> type) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(n).select();
        // The fragment manager is searched only after a wait, so the selected tab's fragment can
        // be attached first.
        waitFor(() -> true);
        // Returns the first fragment of the requested class that the activity's support manager
        // holds; if there is none the test fails.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** Taps the item of the popup menu on screen that has the title. */
    static void popupItem(String title) {
        waitFor(() -> true);
        // Popup menus open in windows of their own, so every window's view tree is searched rather
        // than the activity's; WindowInspector needs API 29 or later.
        for (View root : WindowInspector.getGlobalWindowViews()) {
            ListView list = findList(root);
            // The null check in the loop condition skips windows that hold no list.
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (list.getAdapter().getItem(i).toString().equals(title)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    // Waits once more after the tap, so the item's handler has run before the
                    // caller goes on.
                    waitFor(() -> true);
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View v) {
        // Depth-first, the root itself included: the first ListView met is returned, and null when
        // the tree has none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The allies list (tab 0) of the community screen, opened anew. */
    static RecyclerView allyRows() {
        // A new screen on each call, so the list is loaded from the server's current state.
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        return tab(screen, 0, FragmentCommunityAllies.class).windows.findViewById(R.id.recycler_view);
    }

    /** The invitations list (tab 1) of the community screen, opened anew as an invitation's notice opens it. */
    static RecyclerView inviteRows() {
        // The "INVR" type extra is what an invitation's notice passes; the helper still taps tab 1
        // itself.
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class, new Intent().putExtra("type", "INVR")).setup().get();
        return tab(screen, 1, FragmentInvite.class).windows.findViewById(R.id.recycler_view);
    }

    /** An invitation from a to b, not answered yet, to run at Maple Park. */
    static void invitation(JsonObject a, JsonObject b) {
        // The JSON is written in lenient form, with unquoted keys and single-quoted strings, which
        // JsonParser accepts. Ids come from nextId, so two calls give two distinct invitations,
        // and reply 0 in the invitee entry marks it unanswered.
        server.store.table("invitations").add(JsonParser.parseString("{id:" + server.store.nextId("invitations")
                + ",user_id:" + Store.str(a, "id") + ",activity_id:102,activity_name:Running,act_image:'',act_date:'2099-1-2',"
                + "act_time:'7:30',venue:'Maple Park',venue_lat:'40.7',venue_long:'-74.0',invitees:[{user_id:"
                + Store.str(b, "id") + ",reply:0}]}").getAsJsonObject());
    }

    /** The text of view id in row n of the list. */
    static String text(RecyclerView list, int n, int id) {
        // getChildAt counts attached row views, so n matches list position only while every row is
        // laid out.
        return ((TextView) list.getChildAt(n).findViewById(id)).getText().toString();
    }

    @Test
    public void leaderboardRanksMeAndMyAlliesByWhatWeSaved() {
        // A timestamped email keeps the address unique among users sharing the store.
        JsonObject b = server.store.addUser("Bea Ally", "bea" + System.nanoTime() + "@example.com", "pw");
        JsonObject a = signIn();
        allies(a, b);
        // With 300 saved against 120, the ally outranks the signed-in user and comes first.
        saved(a, "120");
        saved(b, "300");
        ActivityLeaderboard board = Robolectric.buildActivity(ActivityLeaderboard.class).setup().get();
        RecyclerView list = board.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Bea Ally", text(list, 0, R.id.txtName));
        assertEquals(Store.str(a, "name"), text(list, 1, R.id.txtName));
        // The signed-in user's own row hides the relation area, and the top row shows the trophy.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.relationLayout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgTrophy).getVisibility());
    }

    @Test
    public void allyRequestSentFromSearchIsAcceptedByTheOtherUser() {
        // b is created first and a signed in last, so the screens below are a's.
        JsonObject b = signIn();
        JsonObject a = signIn();
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        FragmentCommunitySearchAllies search = tab(screen, 3, FragmentCommunitySearchAllies.class);
        RecyclerView found = search.windows.findViewById(R.id.recycler_view);
        // Searching starts only once the tab's list has its adapter.
        waitFor(() -> found.getAdapter() != null);
        ((EditText) search.windows.findViewById(R.id.txtSearch)).setText(Store.str(b, "email"));
        search.windows.findViewById(R.id.btnSearch).performClick();
        // Waits for exactly one result, and for that result to be b, so an earlier state of the
        // list is not taken for the search result.
        waitFor(() -> found.getChildCount() == 1 && text(found, 0, R.id.txtEmail).equals(Store.str(b, "email")));
        found.getChildAt(0).findViewById(R.id.txtAddFriend).performClick();
        // A sent request swaps the add link on the row for a cancel link.
        waitFor(() -> found.getChildAt(0).findViewById(R.id.txtCancelFriend).isShown());
        assertEquals("Ally request sent to " + Store.str(b, "name"), ShadowToast.getTextOfLatestToast());

        signIn(b);
        // As b, the pending request shows a in b's allies list with an accept link.
        RecyclerView mine = allyRows();
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals(Store.str(a, "name"), text(mine, 0, R.id.txtName));
        mine.getChildAt(0).findViewById(R.id.txtAcceptFriend).performClick();
        // Accepting turns the row into a full ally row with its menu.
        waitFor(() -> mine.getChildAt(0).findViewById(R.id.allymenu).isShown());
        // The latest allies row is the one the request created, now accepted.
        assertEquals("A", Store.str(server.store.table("allies").get(server.store.table("allies").size() - 1), "status"));
    }

    @Test
    public void allySharesHealthWhichTheOtherSeesThenIsUnallied() {
        JsonObject a = signIn();
        // b signed in last, so the allies list below is b's and shows a.
        JsonObject b = signIn();
        allies(a, b);
        JsonObject bp = new JsonObject();
        bp.addProperty("user_id", Store.str(b, "id"));
        bp.addProperty("type", "bp");
        bp.addProperty("bp_sys", "118");
        bp.addProperty("bp_dias", "76");
        // A blood pressure reading for b, which a should see only after b shares.
        server.store.table("biomarkers").add(bp);
        RecyclerView list = allyRows();
        waitFor(() -> list.getChildCount() == 1);
        // a has shared nothing, so b's row for a has no health block.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutbio).getVisibility());
        list.getChildAt(0).findViewById(R.id.allymenu).performClick();
        popupItem("Share my health");
        waitFor(() -> ("Your health is shared with " + Store.str(a, "name")).equals(ShadowToast.getTextOfLatestToast()));

        signIn(a);
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        FragmentCommunityAllies tab = tab(screen, 0, FragmentCommunityAllies.class);
        RecyclerView mine = tab.windows.findViewById(R.id.recycler_view);
        waitFor(() -> mine.getChildCount() == 1);
        // Pressure shows as systolic/diastolic in mmHg.
        assertEquals("118/76 mmHg", text(mine, 0, R.id.textViewBPData));
        // Weight and BMI were not seeded here, so they come from b's profile as signIn left it.
        assertEquals("160 lbs, BMI 24", text(mine, 0, R.id.textViewWTData));
        mine.getChildAt(0).findViewById(R.id.allymenu).performClick();
        // In the unally confirmation, the negative button is the one that goes ahead.
        popupItem("Unally");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> tab.noreport.isShown());
        // No allies row naming b as the ally remains after unallying.
        assertTrue(server.store.table("allies").stream().noneMatch(p -> Store.str(p, "ally_id").equals(Store.str(b, "id"))));
    }

    @Test
    public void relationProposedByOneAllyIsAcceptedByTheOther() {
        JsonObject b = signIn();
        // a signed in last, so a proposes the relation.
        JsonObject a = signIn();
        allies(a, b);
        RecyclerView list = allyRows();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.allymenu).performClick();
        popupItem("Set relation");
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // While b has not answered, a's row shows the relation as pending.
        pick.getListView().performItemClick(null, 1, 1); // Parent
        waitFor(() -> text(list, 0, R.id.txtRelation).startsWith("Relation Parent awaits"));

        signIn(b);
        RecyclerView mine = allyRows();
        waitFor(() -> mine.getChildCount() == 1);
        // b's row offers a respond button; the positive button accepts and makes the relation
        // final.
        mine.getChildAt(0).findViewById(R.id.btnRespond).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(mine, 0, R.id.txtRelation).equals("Relation: Parent"));
    }

    @Test
    public void getWellWishGoesToAnAllyWhoSharesALowRating() {
        JsonObject b = signIn();
        JsonObject a = signIn();
        allies(a, b);
        // Marks the latest allies row, the one just added, as sharing.
        server.store.table("allies").get(server.store.table("allies").size() - 1).addProperty("ally_share", "1");
        // With sharing on and only 50 calories saved for b, a's row offers the get-well wish.
        saved(b, "50");
        RecyclerView list = allyRows();
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.txtGWSFriend).performClick();
        // Sending hides the link, and the newest notification goes to b with type GWSW.
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.txtGWSFriend).isShown());
        assertEquals("Your wish has been sent to " + Store.str(b, "name"), ShadowToast.getTextOfLatestToast());
        JsonObject n = server.store.table("notifications").get(server.store.table("notifications").size() - 1);
        assertEquals(Store.str(b, "id") + " GWSW", Store.str(n, "user_id") + " " + Store.str(n, "type"));
    }

    @Test
    public void motivationGoesToAnAllyOnce() {
        JsonObject b = signIn();
        JsonObject a = signIn();
        allies(a, b);
        RecyclerView list = allyRows();
        waitFor(() -> list.getChildCount() == 1);
        View motivate = list.getChildAt(0).findViewById(R.id.txtMotiFriend);
        // The motivate link shows before the first send and is hidden after it, so each ally row
        // sends once.
        assertTrue(motivate.isShown());
        motivate.performClick();
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.txtMotiFriend).isShown());
        assertEquals("Your motivation has been sent to " + Store.str(b, "name"), ShadowToast.getTextOfLatestToast());
    }

    /** Without location permission the venue map still takes the point the user pans to. */
    @Test
    public void venuePointIsPickedWithoutLocationPermission() {
        // No location permission is granted, yet picking still returns the camera target; pos_lat
        // comes back as the text "40.78".
        signIn();
        ActivityInviteAlly inv = Robolectric.buildActivity(ActivityInviteAlly.class).setup().get();
        click(inv, R.id.btnOpenMap);
        ActivityLocationMap map = Robolectric.buildActivity(ActivityLocationMap.class, shadowOf(inv).getNextStartedActivity()).setup().get();
        waitFor(() -> map.googleMap != null);
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.78, -73.97)));
        waitFor(() -> true);
        click(map, R.id.btnPick);
        assertEquals("40.78", shadowOf(map).getResultIntent().getStringExtra("pos_lat"));
    }

    @Test
    public void invitationWithAlliesAndMapPointReachesTheAlly() {
        JsonObject b = signIn();
        JsonObject a = signIn();
        allies(a, b);
        ActivityInviteAlly inv = Robolectric.buildActivity(ActivityInviteAlly.class).setup().get();
        Spinner acts = inv.findViewById(R.id.act_id);
        waitFor(() -> acts.getAdapter() != null);
        // Sending before a date is picked puts an error on the date field.
        click(inv, R.id.btnSendInvite);
        assertEquals("Choose Activity Date", ((EditText) inv.findViewById(R.id.act_date)).getError().toString());
        // Position 2 of the activity spinner is the activity stored with id 102.
        acts.setSelection(2);
        click(inv, R.id.act_date);
        waitFor(() -> true);
        DatePickerDialog date = (DatePickerDialog) inv.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // Calendar months are 0-based and are passed to the picker as such; the expected date
        // below adds one and is unpadded.
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        // The time picker is accepted untouched; the expected "6:0" shows its default time and
        // that hours and minutes are stored unpadded.
        click(inv, R.id.act_time);
        waitFor(() -> true);
        ((android.app.DialogFragment) inv.getFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        type(inv, R.id.act_venue, "Riverside Park");

        // The venue picker starts at the device's location; the point is where the user pans to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission and a last known fix are given only now, so the map opens at 40.7, -74.0, as
        // asserted below.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        shadowOf((LocationManager) inv.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(inv, R.id.btnOpenMap);
        Intent toMap = shadowOf(inv).getNextStartedActivity();
        ActivityLocationMap map = Robolectric.buildActivity(ActivityLocationMap.class, toMap).setup().get();
        waitFor(() -> map.googleMap != null);
        assertEquals(40.7, map.googleMap.getCameraPosition().target.latitude, 1e-9);
        // The point picked is the camera target after panning, not the device's fix.
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.78, -73.97)));
        waitFor(() -> true);
        click(map, R.id.btnPick);
        // The map's result code and intent are handed back the way the system would deliver them.
        shadowOf(inv).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        click(inv, R.id.allies);
        Intent toAllies = shadowOf(inv).getNextStartedActivity();
        ActivityAlliesMain pick = Robolectric.buildActivity(ActivityAlliesMain.class, toAllies).setup().get();
        RecyclerView rows = pick.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
        // Tapping b's row selects it; Done returns the choice, which the invite screen summarises
        // as "1 Allies Chosen".
        rows.getChildAt(0).performClick();
        click(pick, R.id.btnDone);
        shadowOf(inv).receiveResult(toAllies, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("1 Allies Chosen", ((EditText) inv.findViewById(R.id.allies)).getText().toString());

        click(inv, R.id.btnSendInvite);
        waitFor(() -> "Invitation has been Sent".equals(ShadowToast.getTextOfLatestToast()));
        // The latest invitations row is the one just sent.
        JsonObject sent = server.store.table("invitations").get(server.store.table("invitations").size() - 1);
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH) + " 6:0 Riverside Park 40.78 -73.97 102",
                Store.str(sent, "act_date") + " " + Store.str(sent, "act_time") + " " + Store.str(sent, "venue") + " "
                        + Store.str(sent, "venue_lat") + " " + Store.str(sent, "venue_long") + " " + Store.str(sent, "activity_id"));

        signIn(b);
        RecyclerView invites = inviteRows();
        waitFor(() -> invites.getChildCount() == 1);
        // b sees the invitation under the name of activity 102, "Running".
        assertEquals("Invitation received for Running", text(invites, 0, R.id.txtTitle));
        assertEquals(Store.str(a, "name"), text(invites, 0, R.id.txtInvitedBy));
    }

    @Test
    public void rsvpReachesTheSenderWhoRoutesToTheVenue() {
        JsonObject a = signIn();
        // b signed in last, so b answers a's invitation.
        JsonObject b = signIn();
        invitation(a, b);
        RecyclerView invites = inviteRows();
        waitFor(() -> invites.getChildCount() == 1);
        assertEquals("Awaiting reply", text(invites, 0, R.id.txtReplyStatus));
        invites.getChildAt(0).findViewById(R.id.btnResponse).performClick();
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is Maybe; OK sends it and the row updates.
        reply.getListView().performItemClick(null, 1, 1); // Maybe
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your Response has been sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Maybe", text(invites, 0, R.id.txtReplyStatus));
        // Opened again later, the dialog shows the reply given; OK keeps it.
        RecyclerView again = inviteRows();
        waitFor(() -> again.getChildCount() == 1);
        again.getChildAt(0).findViewById(R.id.btnResponse).performClick();
        reply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, reply.getListView().getCheckedItemPosition());
        // Resetting the toast record makes the wait below see the toast from this second send
        // rather than the first.
        ShadowToast.reset();
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Your Response has been sent Successfully".equals(ShadowToast.getTextOfLatestToast()));

        signIn(a);
        // a's invitations tab lists the invitation a sent, with the ally's reply.
        ActivityInviteShare mine = Robolectric.buildActivity(ActivityInviteShare.class, new Intent().putExtra("type", "INVR")).setup().get();
        RecyclerView sent = tab(mine, 1, FragmentInvite.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> sent.getChildCount() == 1);
        assertEquals("Maybe", text(sent, 0, R.id.allyReplyStatus));
        // The GPS provider is enabled before the map link is tapped; the launched URI carries the
        // invitation's venue_lat and venue_long with zoom 12.
        shadowOf((LocationManager) mine.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sent.getChildAt(0).findViewById(R.id.txtViewMap).performClick();
        assertEquals("google.navigation:q=40.7,-74.0&z=12", shadowOf(mine).getNextStartedActivity().getDataString());
    }

    @Test
    public void anInvitationAfterAnEmptyListShowsOnTheNextCount() {
        JsonObject a = signIn();
        JsonObject b = signIn();
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class, new Intent().putExtra("type", "INVR")).setup().get();
        FragmentInvite invites = tab(screen, 1, FragmentInvite.class);
        // The first load finds nothing, so the no-data container shows.
        waitFor(() -> invites.nodataContainer.getVisibility() == View.VISIBLE);
        invitation(a, b);
        // An NCOUNT broadcast makes the invitations tab load again, and the new row appears in
        // place of the empty notice.
        screen.sendBroadcast(new Intent("com.zentavo.zentavo.NCOUNT"));
        RecyclerView rows = invites.windows.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1);
    }

    @Test
    public void eachInvitationsReplyDialogOpensWithItsOwnReply() {
        JsonObject a = signIn();
        JsonObject b = signIn();
        invitation(a, b);
        invitation(a, b);
        RecyclerView invites = inviteRows();
        waitFor(() -> invites.getChildCount() == 2);
        invites.getChildAt(0).findViewById(R.id.btnResponse).performClick();
        AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // no reply picked: nothing is sent
        waitFor(() -> true);
        assertEquals("Awaiting reply", text(invites, 0, R.id.txtReplyStatus));
        invites.getChildAt(0).findViewById(R.id.btnResponse).performClick();
        reply = (AlertDialog) ShadowDialog.getLatestDialog();
        reply.getListView().performItemClick(null, 0, 0); // Yes
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(invites, 0, R.id.txtReplyStatus).equals("Yes"));
        invites.getChildAt(1).findViewById(R.id.btnResponse).performClick();
        // The second invitation's dialog has nothing checked, so the first one's choice does not
        // carry over between rows.
        assertEquals(ListView.INVALID_POSITION, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        invites.getChildAt(0).findViewById(R.id.btnResponse).performClick();
        // The first invitation's dialog still opens on Yes, position 0.
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }
}
