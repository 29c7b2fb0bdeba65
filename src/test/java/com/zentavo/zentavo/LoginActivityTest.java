/*
 * Drives the sign-up, sign-in and forgot-password screens under Robolectric against the test
 * server's store. Each test builds fresh activities, fills fields by view id and clicks buttons.
 * It then checks the next started intent, the field errors, the latest toast, the values kept in
 * TLStorage or the rows the server wrote.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import toplogic.TLStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LoginActivityTest extends AppTest {

    @Test
    public void signUpThenSignInOpensTheWizard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.name, "Ann Lee");
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "pw1");
        click(login, R.id.btnRegister);
        // Registering does not sign in: it ends on SuccessActivity with a message extra, and the
        // new user's row is then read back from the store by email.
        Intent success = nextStarted(login);
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertNotNull(success.getStringExtra("message"));
        JsonObject user = server.store.userByEmail("ann@example.com");
        assertEquals("Ann Lee", Store.str(user, "name"));

        // Signing in uses a fresh LoginActivity. Success opens ActivityBeforeWizard and keeps the
        // user's server reg_id and name locally, the name under the key rgs_name.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "pw1");
        click(login, R.id.btnLogin);
        assertEquals(ActivityBeforeWizard.class.getName(), nextStarted(login).getComponent().getClassName());
        TLStorage sto = new TLStorage(login);
        assertEquals(Store.str(user, "reg_id"), sto.getValueString("reg_id"));
        assertEquals("Ann Lee", sto.getValueString("rgs_name"));
    }

    @Test
    public void signedInUserGoesStraightToTheDashboard() {
        signIn();
        // Because signIn() has already run, the screen forwards to the dashboard as soon as it is
        // set up, with no field typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndBadFieldsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A malformed email with empty password and name flags all three fields at once. The email
        // gets the invalid-email message and the other two get the required-field message.
        type(login, R.id.email, "not-an-email");
        click(login, R.id.btnRegister);
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.name)).getError().toString());

        // The account exists with password "right", so "wrong" reaches the server and is refused
        // there, not by the field checks.
        server.store.addUser("Bo", "bo@example.com", "right");
        type(login, R.id.email, "bo@example.com");
        type(login, R.id.password, "wrong");
        click(login, R.id.btnLogin);
        // The refusal toast only appears once the server has answered, so the test waits for any
        // toast before comparing its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        // A refused sign-in starts no screen and leaves reg_id as the empty string.
        assertEquals("", new TLStorage(login).getValueString("reg_id"));
    }

    @Test
    public void forgotPasswordSendsTheResetAndShowsTheAnswer() {
        server.store.addUser("Cy", "cy@example.com", "pw");
        ActivityForgotPassword screen = Robolectric.buildActivity(ActivityForgotPassword.class).setup().get();
        // Sending with an empty email is stopped locally with the required-field error. The second
        // send reaches the server and stores a password_resets row holding that email.
        click(screen, R.id.btnSend);
        assertEquals(screen.getString(R.string.error_field_required), ((EditText) screen.findViewById(R.id.email)).getError().toString());
        type(screen, R.id.email, "cy@example.com");
        click(screen, R.id.btnSend);
        waitFor(() -> ((TextView) screen.findViewById(R.id.errorText)).getText().length() > 0);
        assertEquals("cy@example.com", Store.str(server.store.table("password_resets").get(0), "email"));
    }
}
