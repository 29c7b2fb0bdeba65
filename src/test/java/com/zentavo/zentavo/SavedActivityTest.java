/*
 * Robolectric tests that put rows straight into the in-process server's store and then drive the
 * saved-activity log, its detail and delete screens, the allies' shared list, and the log's wait
 * for a local run to sync. saveActivity adds rows while holding the store's lock. Each test builds
 * screens with Robolectric.buildActivity and uses waitFor until the asynchronous load has filled
 * itemiList. list then lays out the RecyclerView so that view holders exist before rows are read
 * or clicked. A delete is checked twice: by the finished screen's result code and by the row being
 * gone from the store.
 */
package com.zentavo.zentavo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zentavo.zentavo.helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The activity log, its paging and its wait for the sync of local runs; a saved non-GPS
 * activity opened and deleted from it; allies' shared activities.
 */
public class SavedActivityTest extends AppTest {

    /** A planned exercise the user recorded, as activity.php's save stores it. */
    static JsonObject saveActivity(JsonObject user, String date, String exeId, String name, String kind, String minutes) {
        // The record is built and added inside one block synchronized on the store. This keeps the
        // id taken from nextId and the insert from interleaving with other code that locks the
        // store.
        JsonObject a = new JsonObject();
        synchronized (server.store) {
            a.addProperty("id", server.store.nextId("activities"));
            a.addProperty("user_id", Store.str(user, "id"));
            a.addProperty("date", date);
            a.addProperty("time", "08:00:00");
            a.addProperty("source", "SELF");
            a.addProperty("kind", kind);
            a.addProperty("exe_id", exeId);
            a.addProperty("name", name);
            // duration holds the minutes as given. Calories are 120 for every seeded row.
            a.addProperty("duration", minutes);
            a.addProperty("calories", "120");
            server.store.table("activities").add(a);
        }
        // The stored object itself is returned, so callers can add properties after seeding, as
        // the ally and distance tests do.
        return a;
    }

    static RecyclerView list(Activity a) {
        // Looks the list up from the window's decor view, so it works for any activity whose
        // layout has R.id.recycler_view.
        return list(a.getWindow().getDecorView());
    }

    /** The list under root, laid out so its rows exist. */
    static RecyclerView list(View root) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        // A measure and layout pass at a fixed 480 by 800 makes the RecyclerView bind holders for
        // the rows that fit. Without it, findViewHolderForAdapterPosition can return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    static String row(RecyclerView rv, int pos, int id) {
        // The row at pos must have been laid out and bound. Otherwise the holder is null and this
        // throws a NullPointerException.
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsByDateThenOpensAndDeletesOne() {
        JsonObject user = signIn();
        // The walk is dated a day before the plank. A newest-first log therefore puts the plank at
        // row 0 and the walk at row 1.
        JsonObject walk = saveActivity(user, "2024-03-04", "101", "Brisk walking", "Duration", "30");
        saveActivity(user, "2024-03-05", "203", "Plank", "Duration", "5");

        SavedActivity log = Robolectric.buildActivity(SavedActivity.class).setup().get();
        // Both rows must arrive from the server before the list is laid out.
        waitFor(() -> log.itemiList.size() == 2);
        RecyclerView rv = list(log);
        assertEquals("Plank", row(rv, 0, R.id.txtTitle));
        // act_date holds the stored date reformatted with weekday, month name, day and year.
        assertEquals("Tuesday, March 5, 2024", log.itemiList.get(0).act_date);
        assertEquals("Brisk walking", row(rv, 1, R.id.txtTitle));

        // The click records the started intent instead of launching anything, so the test builds
        // the detail screen from that intent.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(log).getNextStartedActivity();
        assertEquals(ActivityDetailsActivity.class.getName(), open.getComponent().getClassName());
        ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class, open).setup().get();
        waitFor(() -> details.jData != null);
        assertEquals("Brisk walking", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        // The delete controls are visible because the activity belongs to the signed-in user. The
        // ally test checks that they are hidden for another user's activity.
        assertEquals(View.VISIBLE, details.findViewById(R.id.deleteContainer).getVisibility());

        // Delete first asks for confirmation in an AlertDialog, and its positive button confirms.
        click(details, R.id.btnDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        // Result code 200 comes back once the screen finishes. The store check then shows the row
        // was really removed on the server.
        assertEquals(200, shadowOf(details).getResultCode());
        assertFalse(server.store.table("activities").contains(walk));

        // A freshly built log loads from the server again, so the deleted row is not merely hidden
        // in the old list.
        SavedActivity again = Robolectric.buildActivity(SavedActivity.class).setup().get();
        waitFor(() -> again.itemiList.size() == 1);
        assertEquals("Plank", row(list(again), 0, R.id.txtTitle));
    }

    @Test
    public void pagesThroughEverythingStoredAndStops() {
        JsonObject user = signIn();
        // This seeds twelve walks on consecutive days: a first page of ten plus two, so a second,
        // short page is needed.
        for (int d = 10; d < 22; d++) {
            saveActivity(user, "2024-01-" + d, "101", "Walk " + d, "Duration", "20");
        }
        SavedActivity log = Robolectric.buildActivity(SavedActivity.class).setup().get();
        // The first load brings ten rows.
        waitFor(() -> log.itemiList.size() == 10);
        RecyclerView rv = list(log);
        // Scrolling far past the end triggers the append load, which brings the last two walks.
        rv.scrollBy(0, 100000);
        waitFor(() -> log.itemiList.size() == 12);
        // Newest first, the earliest walk ends up last, at index 11 of twelve.
        assertEquals("Walk 10", log.itemiList.get(11).name);

        // Another scroll to the end finds nothing new and shows a toast. Resetting the toasts
        // afterwards makes the direct call below the only source of the next one.
        ShadowToast.reset();
        list(log).scrollBy(0, 100000);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ShadowToast.reset();
        log.LoadReport("append"); // what the next scroll to the end calls
        assertEquals("No more activities Available", ShadowToast.getTextOfLatestToast());
        // Running out of rows leaves the list at the twelve already loaded.
        assertEquals(12, log.itemiList.size());
    }

    @Test
    public void alliesSharedActivitiesPageAndOpen() {
        // The ally is a second stored user. The pair row links the ally's user_id to the signed-in
        // user as ally_id, with status "A".
        JsonObject me = signIn(), ann = server.store.addUser("Ann Ally", "ann.ally@example.com", "pw");
        JsonObject pair = new JsonObject();
        pair.addProperty("user_id", Store.str(ann, "id"));
        pair.addProperty("ally_id", Store.str(me, "id"));
        pair.addProperty("status", "A");
        server.store.table("allies").add(pair);
        // This seeds eleven activities shared with the signed-in user through ally_ids: one page
        // of ten plus one more.
        for (int d = 10; d < 21; d++) {
            saveActivity(ann, "2024-02-" + d, "101", "Walk " + d, "Duration", "20").addProperty("ally_ids", Store.str(me, "id"));
        }
        // This row has no ally_ids, so it must not show up. The list stopping at eleven checks
        // that.
        saveActivity(ann, "2024-02-22", "101", "Not shared", "Duration", "20");

        ActivityInviteShare tabs = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        ((ViewPager) tabs.findViewById(R.id.container)).setCurrentItem(2);
        // Idling the main looper after selecting the third tab attaches its fragment before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        // The share fragment is found by its type among the attached fragments, not by its
        // position.
        FragmentShare share = (FragmentShare) tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentShare).findFirst().get();
        waitFor(() -> share.itemiList.size() == 10);
        list(share.windows).scrollBy(0, 100000);
        // The scroll to the end loads the eleventh, last shared activity.
        waitFor(() -> share.itemiList.size() == 11);
        assertEquals("Walk 20", share.itemiList.get(0).name);
        // Newest first, the latest shared walk leads and carries the ally's name as username.
        assertEquals("Ann Ally", share.itemiList.get(0).username);

        // Position 10, the oldest walk, is scrolled into view so its holder is bound before the
        // click.
        list(share.windows).scrollToPosition(10);
        list(share.windows).findViewHolderForAdapterPosition(10).itemView.performClick();
        // The fragment starts the detail screen, but the intent is recorded on its host activity.
        Intent open = shadowOf(tabs).getNextStartedActivity();
        ActivityDetailsActivity details = Robolectric.buildActivity(ActivityDetailsActivity.class, open).setup().get();
        waitFor(() -> details.jData != null);
        assertEquals("Ann Ally", ((TextView) details.findViewById(R.id.txtUserName)).getText().toString());
        // The delete controls are gone for an activity owned by another user.
        assertEquals(View.GONE, details.findViewById(R.id.deleteContainer).getVisibility());
    }

    @Test
    public void waitsForTheSyncOfALocalRunThenLists() {
        JsonObject user = signIn();
        // A local activity row with sync 0 stands for a run not yet uploaded. Its presence is what
        // keeps the sync loader showing.
        ContentValues local = new ContentValues();
        local.put("sync", 0);
        new DBHelper(RuntimeEnvironment.getApplication()).insert("activity", local);
        SavedActivity log = Robolectric.buildActivity(SavedActivity.class).setup().get();
        assertEquals(View.VISIBLE, log.findViewById(R.id.syncLoader).getVisibility());

        // What SyncService does once the server took the run: the local row goes, a broadcast follows.
        SavedRunTest.saveRun(user, "", "1.2", 2);
        // Deleting the sync '0' rows before the broadcast lets the log find nothing pending and go
        // on to load from the server.
        new DBHelper(RuntimeEnvironment.getApplication()).delete("activity", "sync='0'");
        log.sendBroadcast(new Intent("com.zentavo.zentavo.SYNCBROADCAST"));
        waitFor(() -> log.itemiList.size() == 1);
        // The run's distance of 1.2 is shown with two decimals.
        assertEquals("1.20", log.itemiList.get(0).ach_distance_miles);
        assertEquals(View.GONE, log.findViewById(R.id.syncLoader).getVisibility());
    }
}
