package com.zentavo.zentavo;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;

/** Wizard, log out, profile photo, profile, settings and tell-a-friend (jobs J4-J9, J11). */
public class AccountTest extends AppTest {

    @Test
    public void newUserAnswersTheWizardAndReachesTheDashboard() {
        JsonObject u = server.store.addUser("Di Ray", "di@example.com", "pw");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "di@example.com");
        type(login, R.id.password, "pw");
        click(login, R.id.btnLogin);
        ActivityBeforeWizard before = Robolectric.buildActivity(ActivityBeforeWizard.class, nextStarted(login)).setup().get();
        clickOn(before, "actionContinue");
        WizardActivity w = Robolectric.buildActivity(WizardActivity.class, nextStarted(before)).setup().get();
        TLStorage sto = new TLStorage(w);

        clickOn(w, "moveNextDOB");
        assertEquals("Please enter Date of birth", ((EditText) w.findViewById(R.id.registration_dob)).getError().toString());
        clickOn(w, "addListenerOnButton");
        waitFor(() -> w.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog dpd = (DatePickerDialog) w.getFragmentManager().findFragmentByTag("Datepickerdialog");
        dpd.onDayOfMonthSelected(1990, 1, 14);
        dpd.getDialog().findViewById(R.id.ok).performClick();
        clickOn(w, "moveNextDOB");
        waitFor(() -> sto.getValueString("rgs_age").equals("1990-2-14"));

        type(w, R.id.wizard_weight_lbs, "150");
        clickOn(w, "moveNextWeight");
        waitFor(() -> sto.getValueString("rgs_wt").equals("150"));

        w.findViewById(R.id.wizard_height).requestFocus();
        type(w, R.id.wizard_height, "175");
        clickOn(w, "moveNextHeight");
        waitFor(() -> sto.getValueString("rgs_ht").equals("175"));

        type(w, R.id.wizard_waist_inch, "32");
        clickOn(w, "moveNextWaist");
        waitFor(() -> sto.getValueString("rgs_waist").equals("32"));

        w.findViewById(R.id.wizard_diet_veg).performClick();
        clickOn(w, "finishWizard");
        ActivityAfterWizard after = Robolectric.buildActivity(ActivityAfterWizard.class, nextStarted(w)).setup().get();
        assertEquals("1", Store.str(u, "rgs_foodtype"));
        assertEquals("1", Store.str(u, "wizard_done"));
        assertEquals("1990-2-14 150 175 32", Store.str(u, "rgs_age") + " " + Store.str(u, "rgs_wt") + " "
                + Store.str(u, "rgs_ht") + " " + Store.str(u, "rgs_waist"));
        clickOn(after, "actionContinue");
        Intent dash = nextStarted(after);
        assertEquals(DashboardActivity.class.getName(), dash.getComponent().getClassName());
    }
}
