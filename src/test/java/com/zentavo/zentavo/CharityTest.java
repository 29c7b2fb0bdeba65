/*
 * Signs a user in, saves four runs for that user and opens the donated-miles screen, whose two
 * fragments load their data on their own. The test reads the rows of both lists, then taps a
 * charity row and builds the details screen from the intent that the tap started, because
 * Robolectric records started intents but does not launch them. A second test builds the
 * sponsor-ad screen from the first catalogue charity and closes it. The row and text helpers come
 * from the saved-activity and saved-run tests.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zentavo.zentavo.helper.TLCharityList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

import static com.zentavo.zentavo.SavedActivityTest.list;
import static com.zentavo.zentavo.SavedActivityTest.row;
import static com.zentavo.zentavo.SavedRunTest.saveRun;
import static com.zentavo.zentavo.SavedRunTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Donated miles by activity and by charity with a charity's details; the sponsor ad. */
public class CharityTest extends AppTest {

    /**
     * Scans the fragments the activity's support manager holds and returns the first one of the
     * requested class. If none is attached yet, it fails the test with that class's name rather
     * than returning null.
     */
    static <T extends Fragment> T page(ActivityDonatedMiles a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError(c.getName());
    }

    @Test
    public void donatedMilesByActivityAndByCharityThenACharitysDetails() {
        JsonObject user = signIn();
        saveRun(user, "1", "2.0", 0);
        saveRun(user, "2", "1.0", 0);
        // The four runs differ in activity id, distance and name (one has an empty activity id),
        // and the assertions below pin how the screens group them.
        saveRun(user, "1", "2.0", 0).addProperty("name", "Walking");
        saveRun(user, "", "5.0", 0);

        ActivityDonatedMiles screen = Robolectric.buildActivity(ActivityDonatedMiles.class).setup().get();
        FragmentActWiseMiles byActivity = page(screen, FragmentActWiseMiles.class);
        FragmentCharityWiseMiles byCharity = page(screen, FragmentCharityWiseMiles.class);
        // Both fragments fill jData asynchronously, so reading the lists before both are set would
        // see no rows.
        waitFor(() -> byActivity.jData != null && byCharity.jData != null);

        RecyclerView acts = list(byActivity.windows);
        assertEquals("Running", row(acts, 0, R.id.txtTitle));
        assertEquals("3.00 miles", row(acts, 0, R.id.txtMiles));
        assertEquals("$ 1.00", row(acts, 0, R.id.txtMoney));
        // The totals row is the sum of the rows above it: $1.00 + $0.50 = $1.50.
        assertEquals("$ 0.50", row(acts, 1, R.id.txtMoney));
        assertEquals("5.00 miles", row(acts, 1, R.id.txtTotalMiles));
        assertEquals("$ 1.50", row(acts, 1, R.id.txtTotalMoney));

        RecyclerView charities = list(byCharity.windows);
        assertEquals("Clean Water Fund", row(charities, 0, R.id.txtTitle));
        assertEquals("4.00 miles", row(charities, 0, R.id.txtMiles));
        assertEquals("$ 1.00", row(charities, 0, R.id.txtMoney));
        assertEquals("$ 0.50", row(charities, 1, R.id.txtMoney));

        // Only the charityLayout inside the second row takes the tap. The intent it starts is then
        // handed to a new ActivityCharityDetails by hand.
        charities.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.charityLayout).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        ActivityCharityDetails details = Robolectric.buildActivity(ActivityCharityDetails.class, open).setup().get();
        // The title stays empty until the details arrive, so an empty title means the screen is
        // still loading.
        waitFor(() -> text(details, R.id.txtTitle).length() > 0);
        assertEquals("Kids Sports Trust", text(details, R.id.txtTitle));
        assertEquals("Sponsored by: Bright Bank", text(details, R.id.txtPleasedBy));
        assertEquals("$0.50", text(details, R.id.txtPleasedAmount));
        click(details, R.id.btnClose);
        assertTrue(details.isFinishing());
    }

    @Test
    public void sponsorAdShowsAndCloses() throws Exception {
        // The catalogue entry is Gson, but TLCharityList takes an org.json object, so it is
        // carried across as a JSON string.
        JsonObject charity = Store.catalogue("charities").getAsJsonArray().get(0).getAsJsonObject();
        Intent i = new Intent().putExtra("charity_data", new TLCharityList(new JSONObject(charity.toString())));
        ActivityADSAfter ad = Robolectric.buildActivity(ActivityADSAfter.class, i).setup().get();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.layoutAds).getVisibility());
        click(ad, R.id.btnCloseAds);
        assertTrue(ad.isFinishing());
    }
}
