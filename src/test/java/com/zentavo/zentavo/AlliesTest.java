package com.zentavo.zentavo;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inspector.WindowInspector;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.Store;

import static org.junit.Assert.assertEquals;

public class AlliesTest extends AppTest {

    /** Makes a and b allies on the server, as an accepted request leaves them. */
    static void allies(JsonObject a, JsonObject b) {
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
        a.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        server.store.table("activities").add(a);
    }

    /** Taps tab n of a tabbed screen and gives its fragment. */
    static <T extends Fragment> T tab(AppCompatActivity a, int n, Class<T> type) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(n).select();
        waitFor(() -> true);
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
        for (View root : WindowInspector.getGlobalWindowViews()) {
            if (root instanceof android.view.ViewGroup && root.findViewById(android.R.id.list) == null) {
                ListView list = findList(root);
                for (int i = 0; list != null && i < list.getCount(); i++) {
                    if (list.getAdapter().getItem(i).toString().equals(title)) {
                        list.performItemClick(list.getChildAt(i), i, i);
                        waitFor(() -> true);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The text of view id in row n of the list. */
    static String text(RecyclerView list, int n, int id) {
        return ((TextView) list.getChildAt(n).findViewById(id)).getText().toString();
    }

    @Test
    public void leaderboardRanksMeAndMyAlliesByWhatWeSaved() {
        JsonObject b = server.store.addUser("Bea Ally", "bea" + System.nanoTime() + "@example.com", "pw");
        JsonObject a = signIn();
        allies(a, b);
        saved(a, "120");
        saved(b, "300");
        ActivityLeaderboard board = Robolectric.buildActivity(ActivityLeaderboard.class).setup().get();
        RecyclerView list = board.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Bea Ally", text(list, 0, R.id.txtName));
        assertEquals(Store.str(a, "name"), text(list, 1, R.id.txtName));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.relationLayout).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgTrophy).getVisibility());
    }

    @Test
    public void allyRequestSentFromSearchIsAcceptedByTheOtherUser() {
        JsonObject b = signIn();
        JsonObject a = signIn();
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        FragmentCommunitySearchAllies search = tab(screen, 3, FragmentCommunitySearchAllies.class);
        RecyclerView found = search.windows.findViewById(R.id.recycler_view);
        waitFor(() -> found.getAdapter() != null);
        ((EditText) search.windows.findViewById(R.id.txtSearch)).setText(Store.str(b, "email"));
        search.windows.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> found.getChildCount() == 1 && text(found, 0, R.id.txtEmail).equals(Store.str(b, "email")));
        found.getChildAt(0).findViewById(R.id.txtAddFriend).performClick();
        waitFor(() -> found.getChildAt(0).findViewById(R.id.txtCancelFriend).isShown());
        assertEquals("Ally request sent to " + Store.str(b, "name"), ShadowToast.getTextOfLatestToast());

        signIn(b);
        screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        RecyclerView mine = tab(screen, 0, FragmentCommunityAllies.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals(Store.str(a, "name"), text(mine, 0, R.id.txtName));
        mine.getChildAt(0).findViewById(R.id.txtAcceptFriend).performClick();
        waitFor(() -> mine.getChildAt(0).findViewById(R.id.allymenu).isShown());
        assertEquals("A", Store.str(server.store.table("allies").get(server.store.table("allies").size() - 1), "status"));
    }

    @Test
    public void allySharesHealthWhichTheOtherSeesThenIsUnallied() {
        JsonObject a = signIn();
        JsonObject b = signIn();
        allies(a, b);
        JsonObject bp = new JsonObject();
        bp.addProperty("user_id", Store.str(b, "id"));
        bp.addProperty("type", "bp");
        bp.addProperty("bp_sys", "118");
        bp.addProperty("bp_dias", "76");
        server.store.table("biomarkers").add(bp);
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        RecyclerView list = tab(screen, 0, FragmentCommunityAllies.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layoutbio).getVisibility());
        list.getChildAt(0).findViewById(R.id.allymenu).performClick();
        popupItem("Share my health");
        waitFor(() -> ("Your health is shared with " + Store.str(a, "name")).equals(ShadowToast.getTextOfLatestToast()));

        signIn(a);
        screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        FragmentCommunityAllies tab = tab(screen, 0, FragmentCommunityAllies.class);
        RecyclerView mine = tab.windows.findViewById(R.id.recycler_view);
        waitFor(() -> mine.getChildCount() == 1);
        assertEquals("118/76 mmHg", text(mine, 0, R.id.textViewBPData));
        assertEquals("160 lbs, BMI 24", text(mine, 0, R.id.textViewWTData));
        mine.getChildAt(0).findViewById(R.id.allymenu).performClick();
        popupItem("Unally");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> tab.noreport.isShown());
        assertEquals(null, server.store.table("allies").stream().filter(p -> Store.str(p, "ally_id").equals(Store.str(b, "id"))).findFirst().orElse(null));
    }

    @Test
    public void relationProposedByOneAllyIsAcceptedByTheOther() {
        JsonObject b = signIn();
        JsonObject a = signIn();
        allies(a, b);
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        RecyclerView list = tab(screen, 0, FragmentCommunityAllies.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.allymenu).performClick();
        popupItem("Set relation");
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        pick.getListView().performItemClick(null, 1, 1); // Parent
        waitFor(() -> text(list, 0, R.id.txtRelation).startsWith("Relation Parent awaits"));

        signIn(b);
        screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        RecyclerView mine = tab(screen, 0, FragmentCommunityAllies.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> mine.getChildCount() == 1);
        mine.getChildAt(0).findViewById(R.id.btnRespond).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(mine, 0, R.id.txtRelation).equals("Relation: Parent"));
    }

    @Test
    public void getWellWishGoesToAnAllyWhoSharesALowRating() {
        JsonObject b = signIn();
        JsonObject a = signIn();
        allies(a, b);
        server.store.table("allies").get(server.store.table("allies").size() - 1).addProperty("ally_share", "1");
        saved(b, "50");
        ActivityInviteShare screen = Robolectric.buildActivity(ActivityInviteShare.class).setup().get();
        RecyclerView list = tab(screen, 0, FragmentCommunityAllies.class).windows.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.txtGWSFriend).performClick();
        waitFor(() -> !list.getChildAt(0).findViewById(R.id.txtGWSFriend).isShown());
        assertEquals("Your wish has been sent to " + Store.str(b, "name"), ShadowToast.getTextOfLatestToast());
        JsonObject n = server.store.table("notifications").get(server.store.table("notifications").size() - 1);
        assertEquals(Store.str(b, "id") + " GWSW", Store.str(n, "user_id") + " " + Store.str(n, "type"));
    }
}
