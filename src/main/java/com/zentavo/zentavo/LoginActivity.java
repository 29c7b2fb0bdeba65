/*
 * Signs a user in or up, skipping the form entirely when a reg_id is already stored. Sign-in and
 * sign-up share hasErrors for validation, requestData for the common fields and send for the
 * request; sign-up adds the name. After a successful sign-in the profile is saved before gotoNext
 * runs, and gotoNext chooses the wizard or the dashboard by the stored rgs_age.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import appconfig.API;

import com.zentavo.zentavo.helper.UserHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * The launcher: signs a user in or up. A stored reg_id means the user is signed in already.
 */
public class LoginActivity extends AppCompatActivity {

    EditText mNameView;
    EditText mEmailView;
    EditText mPasswordView;
    TLHelper hlp;
    TLStorage sto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hlp = new TLHelper(this);
        sto = new TLStorage(this);
        // The check runs before setContentView, and the return skips the view lookups, so the form
        // is never shown to a signed-in user.
        if (!sto.getValueString("reg_id").equals("")) {
            gotoNext();
            return;
        }
        setContentView(R.layout.activity_login);
        mNameView = (EditText) findViewById(R.id.name);
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
    }

    public void attemptLogin(View v) {
        if (!hasErrors(false)) {
            send(API.URL_LOGIN, requestData(), false);
        }
    }

    public void attemptRegister(View v) {
        if (!hasErrors(true)) {
            HashMap<String, String> req_data = requestData();
            req_data.put("name", mNameView.getText().toString());
            send(API.URL_REGISTRATION, req_data, true);
        }
    }

    /**
     * A signed-up user goes to SuccessActivity to sign in; a signed-in one has the profile stored
     * and goes on. A refusal shows the server's message.
     */
    private void send(String url, HashMap<String, String> req_data, final boolean register) {
        hlp.showLoader("Please Wait...");
        new TLHTTPRequest(url, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any status other than "1" is a refusal. errormsg is shown if present,
                    // otherwise msg, so {"status":"0","msg":"Wrong password"} shows "Wrong
                    // password".
                    if (!jObj.getString("status").equals("1")) {
                        hlp.showToast(jObj.optString("errormsg", jObj.optString("msg")));
                    } else if (register) {
                        Intent i = new Intent(LoginActivity.this, SuccessActivity.class);
                        i.putExtra("title", "Sign up");
                        i.putExtra("message", jObj.getString("msg"));
                        startActivity(i);
                        // Closing the form keeps Back from returning to it after sign-up.
                        finish();
                    } else {
                        new UserHelper(LoginActivity.this).saveUserProfile(jObj.getJSONObject("data"));
                        gotoNext();
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.hideLoader();
                hlp.noConnection();
            }
        }).execute();
    }

    public void forgotPassword(View v) {
        startActivityForResult(new Intent(this, ActivityForgotPassword.class), 1);
    }

    /**
     * Old errors are cleared first, then password, email and name are checked in that order. Each
     * failure overwrites focusView, so focus lands on the last failing field: an empty email with
     * an empty password focuses email. The method returns true when any check failed.
     */
    private boolean hasErrors(boolean register) {
        View focusView = null;
        String email = mEmailView.getText().toString();
        mNameView.setError(null);
        mEmailView.setError(null);
        mPasswordView.setError(null);
        if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
        }
        if (register && TextUtils.isEmpty(mNameView.getText().toString())) {
            mNameView.setError(getString(R.string.error_field_required));
            focusView = mNameView;
        }
        if (focusView != null) {
            focusView.requestFocus();
        }
        return focusView != null;
    }

    private HashMap<String, String> requestData() {
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        // The stored push id is sent with every sign-in and sign-up.
        req_data.put("gcm_id", sto.getValueString("GCM_ID"));
        req_data.put("email", mEmailView.getText().toString());
        req_data.put("password", mPasswordView.getText().toString());
        return req_data;
    }

    /**
     * A profile without a birth date has not been through the wizard yet.
     */
    private void gotoNext() {
        Intent i;
        // An empty rgs_age sends the user to the wizard, without clearing the task.
        if (sto.getValueString("rgs_age").equals("")) {
            i = new Intent(this, ActivityBeforeWizard.class);
        } else {
            i = new Intent(this, DashboardActivity.class);
            // CLEAR_TASK with NEW_TASK leaves the dashboard as the only activity in the task, so
            // Back from it leaves the app.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(i);
        finish();
    }
}
