/*
 * Drives the account screens end to end under Robolectric against the test server, whose store is
 * seeded and checked directly. It covers signup through the wizard, logout, the dashboard photo
 * upload, profile display and editing, settings, drawer and body navigation, and tell-a-friend. A
 * flow moves between screens by building each activity from the intent the previous one started,
 * and it waits on visible effects or stored values because replies arrive asynchronously. State is
 * shared through the preferences file, read with TLStorage, and through server.store, so tests
 * assert on both.
 */
package com.zentavo.zentavo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import com.zentavo.zentavo.helper.DBHelper;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wizard, log out, profile photo, profile, settings and tell-a-friend. */
public class AccountTest extends AppTest {

    @Test
    public void newUserSignsUpAnswersTheWizardAndReachesTheDashboard() {
        // Registering lands on SuccessActivity, which leads back to login; the wizard is reached
        // only through the login that follows, by way of ActivityBeforeWizard.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "Di Ray");
        type(login, R.id.email, "di@example.com");
        type(login, R.id.password, "pw");
        click(login, R.id.btnRegister);
        // Each screen is built from the intent the previous one started, so it receives the same
        // extras it would get in the app.
        SuccessActivity success = Robolectric.buildActivity(SuccessActivity.class, nextStarted(login)).setup().get();
        clickOn(success, "goToLogin");
        login = Robolectric.buildActivity(LoginActivity.class, nextStarted(success)).setup().get();
        // Forgot password is checked only for opening its screen; the test carries on in the same
        // login activity.
        clickOn(login, "forgotPassword");
        assertOpened(login, ActivityForgotPassword.class);
        // The store object is fetched before the wizard runs and read again after it finishes, so
        // the final assertions rely on the server updating this same object in place.
        JsonObject u = server.store.userByEmail("di@example.com");
        type(login, R.id.email, "di@example.com");
        type(login, R.id.password, "pw");
        click(login, R.id.btnLogin);
        ActivityBeforeWizard before = Robolectric.buildActivity(ActivityBeforeWizard.class, nextStarted(login)).setup().get();
        clickOn(before, "actionContinue");
        WizardActivity w = Robolectric.buildActivity(WizardActivity.class, nextStarted(before)).setup().get();
        // Reads the preferences file the wizard writes its answers to, so the test can poll for
        // each page's save.
        TLStorage sto = new TLStorage(w);

        // Moving on with no date chosen puts an error on the field instead of advancing.
        clickOn(w, "moveNextDOB");
        assertEquals("Please enter Date of birth", ((EditText) w.findViewById(R.id.registration_dob)).getError().toString());
        clickOn(w, "addListenerOnButton");
        waitFor(() -> w.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog dpd = (DatePickerDialog) w.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker's month is 0-based as in Calendar, so 1 is February; the stored "1990-2-14"
        // shows the wizard adds one and does not zero-pad.
        dpd.onDayOfMonthSelected(1990, 1, 14);
        dpd.getDialog().findViewById(R.id.ok).performClick();
        clickOn(w, "moveNextDOB");
        waitFor(() -> sto.getValueString("rgs_age").equals("1990-2-14"));

        type(w, R.id.wizard_weight_lbs, "150");
        clickOn(w, "moveNextWeight");
        w.findViewById(R.id.wizard_height).requestFocus();
        // A lone dot typed before the real value must leave no trace, as the stored and shown
        // "175" confirm.
        type(w, R.id.wizard_height, ".");  // a lone dot is ignored
        type(w, R.id.wizard_height, "175");
        // The weight is saved asynchronously while the height page is already being filled; once
        // it lands, the next assertion checks that the save did not reset the height just typed.
        waitFor(() -> sto.getValueString("rgs_wt").equals("150"));
        // the weight page's answer leaves the height just typed
        assertEquals("175", ((EditText) w.findViewById(R.id.wizard_height)).getText().toString());
        clickOn(w, "moveNextHeight");
        waitFor(() -> sto.getValueString("rgs_ht").equals("175"));

        type(w, R.id.wizard_waist_inch, "32");
        clickOn(w, "moveNextWaist");
        waitFor(() -> sto.getValueString("rgs_waist").equals("32"));

        // The vegetarian choice is what the server later holds as rgs_foodtype "1".
        w.findViewById(R.id.wizard_diet_veg).performClick();
        clickOn(w, "finishWizard");
        ActivityAfterWizard after = Robolectric.buildActivity(ActivityAfterWizard.class, nextStarted(w)).setup().get();
        assertEquals("1", Store.str(u, "rgs_foodtype"));
        assertEquals("1", Store.str(u, "wizard_done"));
        // All four answers are compared as one string, so a mismatch shows every value at once.
        assertEquals("1990-2-14 150 175 32", Store.str(u, "rgs_age") + " " + Store.str(u, "rgs_wt") + " "
                + Store.str(u, "rgs_ht") + " " + Store.str(u, "rgs_waist"));
        clickOn(after, "actionContinue");
        Intent dash = nextStarted(after);
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
    }

    /** The dashboard, once its profile refresh (getProfileData) has answered. */
    static DashboardActivity dashboard() {
        // share_text is cleared first so the wait below can tell the dashboard's fresh reply from
        // a value left by an earlier test.
        TLStorage sto = new TLStorage(RuntimeEnvironment.getApplication());
        sto.setValueString("share_text", "");
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> !sto.getValueString("share_text").isEmpty());
        return d;
    }

    static void drawer(DashboardActivity d, int item) {
        // performIdentifierAction is true only when the menu has the item and handled it, so a
        // missing or unhandled drawer entry fails here.
        assertTrue(((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0));
    }

    static void grantAll() {
        // Grants storage, fine and coarse location and camera in one step, so screens that check
        // these permissions find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    static void assertOpened(Activity a, Class<?> screen) {
        // Takes the next launch off the shadow's queue, so successive calls check successive
        // launches in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // resolveActivity is null when no declared activity matches, so this also fails for a
        // screen missing from the manifest.
        assertNotNull(screen.getName(), a.getPackageManager().resolveActivity(i, 0));
    }

    @Test
    public void logOutFromTheDashboardAndTheWizardReturnsToLogin() {
        signIn();
        DashboardActivity d = dashboard();
        TLStorage sto = new TLStorage(d);
        // A push token is set before logout to show that it survives it.
        sto.setValueString("GCM_ID", "push-token");
        ContentValues row = new ContentValues();
        row.put("name", "Ally");
        // A local users row is added so that an empty table afterwards shows logout deleted rows.
        new DBHelper(d).insert("users", row);
        drawer(d, R.id.nav_logout);
        assertOpened(d, LoginActivity.class);
        // Logout must clear the session key reg_id, keep GCM_ID and empty the local users table.
        assertEquals("", sto.getValueString("reg_id"));
        assertEquals("push-token", sto.getValueString("GCM_ID"));
        assertEquals(0, new DBHelper(d).selectUsers("SELECT * FROM users").size());

        signIn();
        WizardActivity w = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // The wizard's options menu offers the same logout, checked the same way.
        shadowOf(w).clickMenuItem(R.id.menu_logout);
        assertOpened(w, LoginActivity.class);
        assertEquals("", sto.getValueString("reg_id"));
    }

    @Test
    public void dashboardPhotoIsCroppedAndUploaded() throws Exception {
        JsonObject u = signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DashboardActivity d = dashboard();
        File png = new File(d.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 300 x 200 PNG in the cache serves as the image picked from the gallery.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // updateImage opens a chooser dialog, and its gallery button starts an ACTION_PICK.
        clickOn(d, "updateImage");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the file URI makes the dashboard start the cropper next.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = nextStarted(d);
        TLCropperActivity cropper = Robolectric.buildActivity(TLCropperActivity.class, crop).setup().get();
        clickOn(cropper, "actionCrop");
        // The cropper's result carries the cropped bytes under "bitmapdata"; handing it back to
        // the dashboard starts the upload.
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(d).receiveResult(crop, Activity.RESULT_OK, cropped);
        waitFor(() -> "Profile image changed.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject pic = null;
        // Keeps the last profile_pics row of this user, since each later match overwrites pic.
        for (JsonObject row : server.store.table("profile_pics")) {
            pic = Store.str(row, "user_id").equals(Store.str(u, "id")) ? row : pic;
        }
        // The server must hold exactly the cropped bytes, Base64 encoded.
        assertArrayEquals(cropped.getByteArrayExtra("bitmapdata"), Base64.decode(Store.str(pic, "data"), Base64.DEFAULT));
        assertEquals(Store.str(u, "image"), new TLStorage(d).getValueString("image"));
    }

    @Test
    public void profileShowsTheStoredProfileAndEditsIt() {
        signIn();
        // signIn leaves the user's email in preferences under rgs_email, which finds the matching
        // server record.
        JsonObject u = server.store.userByEmail(new TLStorage(RuntimeEnvironment.getApplication()).getValueString("rgs_email"));
        ActivityProfile p = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        // These texts assume the profile signIn leaves: born 14 February 1990, non-vegetarian, 175
        // cm tall, a 32 inch waist and no ethnicity.
        assertEquals("Date of birth: 14 February, 1990", ((TextView) p.findViewById(R.id.txtDOB)).getText().toString());
        assertEquals("Non-Vegetarian", ((TextView) p.findViewById(R.id.txtDiet)).getText().toString());
        // 175 cm is 68.9 inches, rounded to 69, which is 5 feet 9 inches, as TLHelper.cmToFeetInch
        // works it out.
        assertEquals("175 cm (5 Feet 9 inches)", ((TextView) p.findViewById(R.id.txtHeight)).getText().toString());
        // 32 inches times 2.54 is 81.28; half-up rounding to one place adds 0.05 to get 81.33 and
        // truncates to 81.3, as TLHelper.inchToCm does.
        assertEquals("81.3 cm (32 inches)", ((TextView) p.findViewById(R.id.txtWaist)).getText().toString());
        assertEquals("Not Available", ((TextView) p.findViewById(R.id.txtEthnicity)).getText().toString());

        clickOn(p, "editHeight");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wizard_height)).setText("180");
        // The positive button saves the value typed into the dialog's centimetre field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) p.findViewById(R.id.txtHeight)).getText().toString().startsWith("180 cm"));
        // 180 cm is 70.87 inches, rounded to 71, or 5 feet 11 inches.
        assertEquals("180 cm (5 Feet 11 inches)", ((TextView) p.findViewById(R.id.txtHeight)).getText().toString());
        // The edit reaches the server, not only the screen.
        assertEquals("180", Store.str(u, "rgs_ht"));

        // Item 0 of the ethnicity list is the text expected on screen afterwards.
        clickOn(p, "editEthnicity");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> !((TextView) p.findViewById(R.id.txtEthnicity)).getText().toString().equals("Not Available"));
        assertEquals("American Indian or Alaska Native", ((TextView) p.findViewById(R.id.txtEthnicity)).getText().toString());
    }

    @Test
    public void aLoneDotInAHeightFieldIsIgnored() {
        signIn();
        ActivityProfile p = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        clickOn(p, "editHeight");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // There is no assertion: the test passes as long as a lone dot in the centimetre, feet and
        // inch fields, each focused first as when a user types, throws nothing.
        for (int id : new int[]{R.id.wizard_height, R.id.wizard_height_feet, R.id.wizard_height_inch}) {
            EditText field = dialog.findViewById(id);
            field.requestFocus();
            field.setText(".");
        }
    }

    @Test
    public void settingsKeepVoiceAndUnits() {
        // Runs without signIn; as far as the test checks, these choices live in preferences only.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click turns voice off, stored as "N"; position 1 of the two unit spinners stores
        // "Km" and "Kg".
        s.findViewById(R.id.voice_switch).performClick();
        ((Spinner) s.findViewById(R.id.rgs_distance_unit)).setSelection(1);
        ((Spinner) s.findViewById(R.id.rgs_weight_unit)).setSelection(1);
        // Spinner selection listeners are called later rather than inside setSelection, so the
        // test yields once before reading the stored units.
        waitFor(() -> true);
        TLStorage sto = new TLStorage(s);
        assertEquals(Arrays.asList("N", "Km", "Kg"), Arrays.asList(sto.getValueString("voice"),
                sto.getValueString("UNIT"), sto.getValueString("unit_weight")));
        // A fresh SettingActivity must restore both choices from preferences.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.voice_switch)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.rgs_distance_unit)).getSelectedItemPosition());
    }

    @Test
    public void drawerAndBodyOpenTheirScreens() {
        JsonObject u = signIn();
        grantAll();
        // Built directly rather than through dashboard(), since only launches are checked; the
        // user name shown must match the server record.
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals(Store.str(u, "name"), ((TextView) d.findViewById(R.id.userName)).getText().toString());
        // nav_route opens ActivityTulasiCurrency here, while featured_status is unset.
        Object[][] items = {{R.id.nav_notification, ActivityNotification.class}, {R.id.nav_leaderboard, ActivityLeaderboard.class},
                {R.id.donated_miles, ActivityDonatedMiles.class}, {R.id.nav_tips, ActivityTipOfDay.class},
                {R.id.nav_task, ActivityAssociated.class}, {R.id.nav_invite, ActivityInviteAlly.class},
                {R.id.saved_activity, SavedActivity.class}, {R.id.saved_biomarker, BMSavedActivity.class},
                {R.id.live_tracking, TrackingActivity.class}, {R.id.tulasi_currency, ActivityTulasiCurrency.class},
                {R.id.profile, ActivityProfile.class}, {R.id.nav_route, ActivityTulasiCurrency.class},
                {R.id.nav_subs, CoachSubscription.class}, {R.id.nav_manage, SettingActivity.class}};
        for (Object[] item : items) {
            drawer(d, (Integer) item[0]);
            assertOpened(d, (Class<?>) item[1]);
        }
        // With featured_status "1" the same route item opens RouteActivity instead.
        new TLStorage(d).setValueString("featured_status", "1");
        drawer(d, R.id.nav_route);
        assertOpened(d, RouteActivity.class);
        // Body handlers are invoked by method name through clickOn, each expected to launch its
        // own screen.
        Object[][] body = {{"gotoActivityList", ActivityHome.class}, {"gotoActivityLog", ActivityRandomActivity.class},
                {"gotoWorkoutTemplate", ActivityTemplateActivity.class}, {"gotoInviteShare", ActivityInviteShare.class},
                {"gotoBIActivity", ActivityBeverageIntake.class}, {"gotoChatUsers", ChatUsers.class},
                {"gotoBiomarker", BiomarkerActivity.class}, {"gotoEventActivity", ActivityEventMain.class},
                {"gotoIPActivity", ActivityDietHome.class}, {"gotoConnectedCoachList", CoachConnectedActivity.class},
                {"navigate", ActivityTemplateDiet.class}};
        for (Object[] handler : body) {
            clickOn(d, (String) handler[0]);
            assertOpened(d, (Class<?>) handler[1]);
        }
    }

    @Test
    public void tellAFriendSharesTheServersText() {
        signIn();
        DashboardActivity d = dashboard();
        drawer(d, R.id.nav_tell_a_friend);
        // The started intent is a chooser; the send intent itself sits in its EXTRA_INTENT extra.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fit Companion", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text shared is the server catalogue's share_text, the value the dashboard's profile
        // refresh stores.
        assertEquals(Store.catalogue("share_text").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
