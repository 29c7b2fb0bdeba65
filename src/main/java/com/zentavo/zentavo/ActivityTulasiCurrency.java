/*
 * Shows the user's tulasi balances and subscription plan, and lets them activate or renew it.
 * getTulasiData posts device and registration data, stores the reply's "data" object in jData and
 * calls renderData. renderData fills the text views, records plan_id and chooses between the
 * active and inactive plan panels. saveData sends plan_id and the checkbox-driven
 * pkg_renew_status; when a response arrives it sets "featured_status" to "1" in storage and
 * fetches the details again. If either request fails, the reload panel is shown, and its
 * reloadContent handler repeats getTulasiData.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityTulasiCurrency extends AppCompatActivity {
    LinearLayout activePlanLayout,inactivePlanLayout;
    CheckBox pkg_renew;
    /**
     * plan_id stays empty until renderData reads it from a reply. pkg_renew_status holds "1" or
     * "0" as set by the checkbox's click listener.
     */
    String plan_id = "",pkg_renew_status = "0";
    /**
     * The latest "data" object from the details request, read by renderData.
     */
    JSONObject jData;
    TLHelper hlp;
    TLStorage sto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tulasi_currency);
        sto = new TLStorage(ActivityTulasiCurrency.this);
        hlp = new TLHelper(ActivityTulasiCurrency.this);
        pkg_renew = (CheckBox) findViewById(R.id.pkg_renew);

        activePlanLayout = (LinearLayout) findViewById(R.id.activePlanLayout);
        inactivePlanLayout = (LinearLayout) findViewById(R.id.inactivePlanLayout);

        pkg_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    pkg_renew_status = "1";
                } else {
                    pkg_renew_status = "0";
                }
            }
        });

        getTulasiData();
    }

    private void getTulasiData()
    {
        // Hides the main content behind the loader until either callback calls hideLoader.
        showLoader();
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_TULASI_CURRENCY_DETAILS, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hideLoader();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "data" key and any JSONException thrown inside renderData both end
                    // in the toast below.
                    jData = jObj.getJSONObject("data");
                    renderData();
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response",response);
                    e.printStackTrace();
                }
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Called from the layout with the tapped view. It sends whatever plan_id the last renderData
     * stored, which is empty if no details have loaded yet.
     */
    public void saveData(View v)
    {
        hlp.showLoader("Please Wait...");
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("plan_id", plan_id);
        req_data.put("pkg_renew_status", pkg_renew_status);
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_SAVE_SUBSCRIPTION, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hlp.hideLoader();
                Log.e("Response", response);
                // The response body is not inspected: any completed response sets this flag and
                // reloads the details from the server.
                sto.setValueString("featured_status","1");
                getTulasiData();
            }
            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.hideLoader();
                // On failure the helper's dialog loader is hidden and the reload panel replaces
                // the content.
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * "valid" and "tulasi" must hold integer strings for parseInt. Every other key read here must
     * exist, or a JSONException is thrown.
     */
    public void renderData() throws JSONException {
        int redem_tulasi = Integer.parseInt(jData.getString("valid"));
        int tulasi_required = Integer.parseInt(jData.getString("tulasi"));

        ((TextView) findViewById(R.id.txtEarnedTulasi)).setText(jData.getString("tot_earned"));
        ((TextView) findViewById(R.id.txtBalanceTulasi)).setText(jData.getString("balance"));
        ((TextView) findViewById(R.id.txtRedTulasi)).setText(jData.getString("valid"));
        ((TextView) findViewById(R.id.txtNonRedTulasi)).setText(jData.getString("non_valid"));
        ((TextView) findViewById(R.id.txtRedeemedTulasi)).setText(jData.getString("redem"));
        ((TextView) findViewById(R.id.txtPlanDuration)).setText(jData.getString("duration")+" month");
        ((TextView) findViewById(R.id.txtPlanTulasi)).setText(jData.getString("tulasi"));
        ((TextView) findViewById(R.id.txtPlanEndDate)).setText(jData.getString("end_date"));
        Log.e("Currencies",redem_tulasi +"--"+tulasi_required);
        plan_id = jData.getString("plan_id");
        // Only plan_status "1" shows the active panel; any other value shows the activation panel.
        if(jData.getString("plan_status").toString().equalsIgnoreCase("1"))
        {
            // Show Active Plan Details
            activePlanLayout.setVisibility(View.VISIBLE);
            inactivePlanLayout.setVisibility(View.GONE);
        }
        else
        {
            // Show activation
            activePlanLayout.setVisibility(View.GONE);
            inactivePlanLayout.setVisibility(View.VISIBLE);

            // Example: valid 120 with tulasi 100 shows btn_save, and valid 80 shows txtNoTulasi
            // instead. Equal values also allow activation.
            if(redem_tulasi>=tulasi_required)
            {
                // Allow activation of Subscription
                findViewById(R.id.txtNoTulasi).setVisibility(View.GONE);
                findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
            }
            else
            {
                // Show message that user didnt have mininum tulasi
                findViewById(R.id.txtNoTulasi).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_save).setVisibility(View.GONE);
            }
        }
        // The checkbox is set to match the server's pkg_renew_status.
        if(jData.getString("pkg_renew_status").toString().equalsIgnoreCase("1"))
        {
            pkg_renew.setChecked(true);
        }
        else
        {
            pkg_renew.setChecked(false);
        }

        if(jData.getString("sub_status").toString().equalsIgnoreCase("1"))
        {
            ((TextView) findViewById(R.id.txtTitle)).setText("Renew your Subscription");

        }
        else
        {
            // When sub_status is not "1", the checkbox is unchecked even if pkg_renew_status set
            // it above.
            pkg_renew.setChecked(false);
            ((TextView) findViewById(R.id.txtTitle)).setText("Activate Tulasi Premium Subscription");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        menu.findItem(R.id.action_home);
        menu.findItem(R.id.action_notification);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bTrue = true;
        int id = item.getItemId();
        // The up arrow closes this screen, the notification item is consumed without action, and
        // home restarts the dashboard as the root of a new task.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (id == R.id.action_notification) {
            // Notification item is consumed without action here
        }
        else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        } else {
            bTrue = super.onOptionsItemSelected(item);
        }

        return bTrue;
    }

    public void reloadContent(View v)
    {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        // Hides the reload panel and shows the content before requesting the details again.
        getTulasiData();
    }

    public void showReload()
    {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * The loader and main containers are toggled opposite each other.
     */
    private void hideLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader()
    {
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
