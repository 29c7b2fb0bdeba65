/*
 * Tests the water tab of the beverage intake screen against the in-process server. A signed-in
 * user's glass count changes with the add and reduce buttons, is saved to the server's "bi_intake"
 * table, and shows again on a newly opened screen. The voice reminder toggle is checked through
 * its toast and the "bi_voice" value in TLStorage. waterTab polls the fragments because a
 * fragment's intake data arrives from a request answered on another thread.
 */
package com.zentavo.zentavo;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BeverageTest extends AppTest {

    /** The water tab of a newly opened beverage screen, once today's intake has come. */
    static View waterTab() {
        ActivityBeverageIntake a = Robolectric.buildActivity(ActivityBeverageIntake.class).setup().get();
        View[] tab = new View[1];
        // Each poll rescans all fragments, and tab stays null until a FragmentBIWater has its
        // jData. The view returned therefore always belongs to a tab whose intake has loaded.
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentBIWater && ((FragmentBIWater) f).jData != null) {
                    tab[0] = ((FragmentBIWater) f).windows;
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    static String glasses(View tab) {
        return ((TextView) tab.findViewById(R.id.txtWaterGoal)).getText().toString();
    }

    @Test
    public void intakeSavedTodayShowsOnTheNextOpen() {
        JsonObject user = signIn();
        View tab = waterTab();
        // the target: half the weight of 160 lbs in ounces, in 8-ounce glasses
        assertEquals("0/10", glasses(tab));
        // At zero glasses the reduce button is not clickable.
        assertFalse(tab.findViewById(R.id.reduceWater).isClickable());
        // Three adds and then one reduce take the count from 0 to 3 and back to 2, giving "2/10".
        for (int i = 0; i < 3; i++) {
            tab.findViewById(R.id.addWater).performClick();
        }
        tab.findViewById(R.id.reduceWater).performClick();
        assertEquals("2/10", glasses(tab));
        tab.findViewById(R.id.btn_save_bi).performClick();
        // Saving is answered asynchronously, so waiting for the toast makes sure the server holds
        // the record before its table is read.
        waitFor(() -> "Water Intake Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Each signIn makes a new user, so this user's first record is the one just saved.
        JsonObject rec = server.store.table("bi_intake").stream()
                .filter(r -> Store.str(r, "user_id").equals(Store.str(user, "id"))).findFirst().get();
        assertEquals("2", Store.str(rec, "habi_water"));
        // A second call builds a new activity, and it must show the saved 2 glasses.
        assertEquals("2/10", glasses(waterTab()));
    }

    @Test
    public void voiceReminderToggles() {
        signIn();
        View tab = waterTab();
        // The first click turns the reminder off, which stores "N".
        tab.findViewById(R.id.biVolume).performClick();
        assertEquals("Voice Reminder has been disabled", ShadowToast.getTextOfLatestToast());
        assertEquals("N", new TLStorage(tab.getContext()).getValueString("bi_voice"));
        assertTrue(tab.findViewById(R.id.txtReminderMute).isShown());
        // The mute label turns the reminder back on, which stores "Y".
        tab.findViewById(R.id.txtReminderMute).performClick();
        assertEquals("Y", new TLStorage(tab.getContext()).getValueString("bi_voice"));
    }
}
