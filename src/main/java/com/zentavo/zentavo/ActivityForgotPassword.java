/*
 * Shows a dimmed, dialog-sized form that checks an email address and posts it with device details
 * to the forgot-password endpoint. ValidateEmail rejects empty or badly formed input on the field
 * itself, then sends only when NetworkUtil reports a connection. sendPasswordData shows a loader
 * and, on any JSON reply, displays the server's msg text in the error view, whatever the outcome.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import appconfig.API;

import com.zentavo.zentavo.helper.NetworkUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * A dialog screen that requests a password reset for an email address.
 */
public class ActivityForgotPassword extends AppCompatActivity  {

    // UI references.
    EditText mEmailView;
    TLHelper hlp;
    String unit;
    int width;
    int height;

    JSONArray jData;
    TLStorage sto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window setup comes before super.onCreate; the window is 90% of the display width by
        // 80% of its height, so a 720 by 1280 display gives 648 by 1024.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        this.getWindow().setAttributes(params);
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        width = (int)(width*0.9);
        height = size.y;
        height = (int)(height*0.8);
        this.getWindow().setLayout(width, height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        hlp = new TLHelper(this);

        sto = new TLStorage(getApplicationContext());
        mEmailView = (EditText) findViewById(R.id.email);
    }

    public void ValidateEmail(View v) {
        // Reset errors.
        String email = mEmailView.getText().toString();
        mEmailView.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }
        // Validation checks the required field before the pattern, so an empty field reports only
        // the required error; the request goes out only when no error was set and the connectivity
        // status is above zero.
        if (cancel) {
            // There was an error; don't send the request and focus the
            // field with the error.
            focusView.requestFocus();
        } else if (NetworkUtil.getConnectivityStatus(this) > 0) {
            HashMap<String, String> req_data = new HashMap<String, String>();
            req_data.put("device_id",   hlp.getDeviceID());
            req_data.put("device_type", "A");
            req_data.put("reg_id", sto.getValueString("reg_id"));
            req_data.put("email",   email);
            ActivityForgotPassword.this.sendPasswordData(req_data);
        }
        else{
            hlp.noConnection();
        }
    }

    private boolean isEmailValid(String email) {
        // Uses the platform EMAIL_ADDRESS pattern, which must match the whole string, so an
        // address with surrounding spaces fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void sendPasswordData(HashMap<String, String> req_data) {
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_FORGOT_PASSWORD,
                req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hlp.hideLoader();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply's msg is shown for success and failure alike, since status is
                    // never read; a reply without msg throws and falls to the Unknown Response
                    // toast.
                    findViewById(R.id.errorView).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.errorText)).setText(jObj.getString("msg"));

                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    hlp.hideLoader();
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed",Integer.toString(responseCode) + " - " + output);
                // A failed request only hides the loader and logs, and nothing is shown on screen.
                hlp.hideLoader();
            }
        });
        requestHttp.execute();
    }

    public void closeActivity(View v) {
        finish();
    }

    public void gotoInvite(View v) {

        Intent intent = new Intent();

        // The result code is the literal 1 with an empty intent, so a caller learns only that this
        // button was used.
        setResult(1, intent);
        finish();
    }


}
