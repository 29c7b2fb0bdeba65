/*
 * Lists the available coach subscription plans, shows the user's current plan, and takes payment
 * for a chosen plan through the PayPal SDK before recording it on the server. onCreate calls
 * getSubsData, whose response fills jData and jPlan for renderData to build the plan grid, and
 * starts the PayPal service that onDestroy stops. A plan's subscribe button copies that plan's id,
 * title, price and duration into activity fields and opens the SDK payment screen for plan_price
 * as a USD sale. onActivityResult hands the confirmation to paymentSuccess, which stores the
 * transaction id and calls updateSubscription, and that in turn reloads the plans. The plan fields
 * are the state shared by the whole purchase, from the click to the server update.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;
import appconfig.APP;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.zentavo.zentavo.helper.TLSubPlans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class CoachSubscription extends AppCompatActivity {
    TLHelper hlp;
    TLStorage sto;
    /**
     * Request codes that let onActivityResult tell a one-off payment result from a future-payment
     * authorization.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
    /**
     * Static, so a single configuration is shared by every instance and is rebuilt each time
     * initLibrary runs.
     */
    private static PayPalConfiguration config;

    /**
     * The environment and client id both go into the configuration that initLibrary passes to
     * PayPalService.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_SANDBOX;
    // note that these credentials will differ between live & sandbox environments.
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    /**
     * The payment built by PayPalButtonClick from plan_price and handed to the SDK payment screen.
     */
    PayPalPayment thingToBuy;

    public CustomAdapter adapter;
    public GridView gridView;
    /**
     * Plan rows parsed from jData; renderData clears and refills it, and the adapter reads it by
     * position.
     */
    public ArrayList<TLSubPlans> itemiList;
    Context mContext;
    JSONArray jData;
    public LinearLayout currentSubPlan;
    public TextView planMsg;

    /**
     * The plan chosen by the last subscribe click. plan_price starts as "0"; it is parsed as a
     * BigDecimal for the payment, compared with the confirmed amount in paymentSuccess and sent to
     * the server with plan_id and duration.
     */
    String plan_id = "";
    String plan_price = "0";
    String plan_title = "";
    /**
     * Set from the id of an approved confirmation; updateSubscription sends it to the server.
     */
    String txn_id = "";
    String duration = "";
    JSONObject jPlan;

    Boolean _paypalLibraryInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_subscription);
        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());
        mContext  = this;
        gridView = (GridView) findViewById(R.id.gridView);
        itemiList = new ArrayList<>();
        currentSubPlan = (LinearLayout) findViewById(R.id.currentSubPlan);
        planMsg = (TextView) findViewById(R.id.planMsg);
        _paypalLibraryInit = false;

        ActionBar ab = getSupportActionBar();
        ab.setTitle("Subscription");
        ab.setSubtitle("Tulasi Coach Subscripton");

        // Plans load while the PayPal service starts; payment can only begin after a plan row has
        // been rendered and clicked.
        getSubsData(false);
        initLibrary();
    }
    private void getSubsData(Boolean realod){
        // The full-screen loader is shown only on the first load or a retry. After a purchase,
        // updateSubscription passes true, so the list stays visible while it refreshes.
        if(!realod){
            showLoader();
        }

        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A"); // For Andoid
        req_data.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_COACH_SUBSCRIPTION,
                req_data,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String response) {
                        hideLoader();
                        Log.e("Response",response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The response must hold a "data" array of plans and a "plan" object
                            // with the current status; if either is missing, the JSONException
                            // shows a toast and the grid keeps its old content.
                            jData =  jObj.getJSONArray("data");
                            jPlan = jObj.getJSONObject("plan");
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
                }
        );
        requestHttp.execute();
    }
    public void renderData() throws JSONException {
        // plan_status "0" hides the current-plan section; any other status shows the server's msg
        // rendered from HTML.
        if(jPlan.getString("plan_status").equalsIgnoreCase("0")){
            currentSubPlan.setVisibility(View.GONE);
        }else{
            planMsg.setText(Html.fromHtml(jPlan.getString("msg")));
        }
        int datasize = jData.length();
        // Clearing first keeps a reload from duplicating rows, and a new adapter is then set so
        // the grid redraws from the rebuilt list; an empty array gives an empty grid.
        itemiList.clear();
        for (int i = 0; i < datasize; i++) {

            JSONObject jo =  jData.getJSONObject(i);
            TLSubPlans row = new TLSubPlans(jo);
            itemiList.add(row);
        }
        adapter = new CustomAdapter(mContext);
        gridView.setAdapter(adapter);

    }
    /**
     * Grid adapter over itemiList; as an inner class it reads the activity's list and writes the
     * chosen plan into the activity's fields.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        int width;
        int height;
        private  LayoutInflater inflater=null;
        public CustomAdapter(Context context) {
            // Keeps the inflater that getView uses and records the screen size, with 28 pixels
            // taken off the width.
            this.context = context;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
            width= width - 28;
        }

        @Override
        public int getCount() {
            // The row count follows itemiList, which renderData rebuilds before it attaches a new
            // adapter.
            return itemiList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each row shows the plan title, the price with a "$" prefix and the duration followed
            // by " Months", so a plan with price "20" and duration "3" reads "$20" and "3 Months".
            final TLSubPlans row = itemiList.get(position);
            View view = inflater.inflate(R.layout.activity_coach_subscription_items, null);
            TextView ptitle = (TextView) view.findViewById(R.id.txtTitle); ptitle.setText(row.plan_title);
            TextView pprice = (TextView) view.findViewById(R.id.txtPrice); pprice.setText("$"+row.price);
            TextView pduration = (TextView) view.findViewById(R.id.txtDuration); pduration.setText(row.duration+" Months");
            Button btnSub = (Button) view.findViewById(R.id.btnSub);
            btnSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is copied into the activity fields before payment starts because the
                    // result arrives later in onActivityResult, and paymentSuccess and
                    // updateSubscription read the plan only from those fields.
                    plan_id = row.plan_id;
                    plan_title = row.plan_title;
                    plan_price = row.price;
                    duration = row.duration;
                    // Paypal Method Will Invoke
                    PayPalButtonClick(v);
                }
            });
            return view;
        }
        public class Holder
        {
            View v;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        menu.findItem(R.id.action_home);
        menu.findItem(R.id.action_notification);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The notification item opens LoginActivity, and the home item starts DashboardActivity as
        // the root of a new task, clearing the back stack; both then finish this screen.
        if (id == R.id.action_notification) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return true;
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateSubscription(){

        // Sends the chosen plan and the PayPal transaction id to the server, along with the device
        // fields that every request here carries.
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A"); // For Andoid
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("plan_id", plan_id);
        params.put("plan_price", plan_price);
        params.put("duration", duration);
        params.put("txn_id", txn_id);
        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(
                API.URL_SAVE_COACH_SUBSCRIPTION,
                params,
                new TLHTTPCallback() {
                    @Override
                    public void processFinish(String output) {
                        // Any completed request, whatever its body, hides the dialog, reloads the
                        // plans without the page loader and shows the completion toast; on failure
                        // the dialog is hidden and the error is only logged.
                        Log.e("Output",output);
                        hlp.hideLoader();
                        getSubsData(true);
                        hlp.showToast("Your Payment for subscription has been completed");
                    }

                    @Override
                    public void processFailed(int responseCode, String output) {
                        hlp.hideLoader();
                        Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    }
                }
        );
        requestHttp.execute();


    }
    public void reloadContent (View v){
        // Brings back the data container hidden by showReload and repeats the first load with the
        // page loader.
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        getSubsData(false);
    }

    /**
     * Shown after a failed plans request, in place of the data container.
     */
    public void showReload(){
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    /**
     * Switches between the loading view and the main content; getSubsData shows the loader only
     * when it is not reloading, but both of its callbacks hide it.
     */
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);

    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }
    //--------------Paypa-Method-------------//
    public void initLibrary(){
        // Builds the SDK configuration from the environment, client id, merchant name and policy
        // links, then starts PayPalService with it, the service the SDK payment screens run
        // against; onDestroy stops it.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(CONFIG_CLIENT_ID)
                .merchantName(APP.MERCHANT)
                .merchantPrivacyPolicyUri(
                        Uri.parse("https://www.example.com/privacy"))
                .merchantUserAgreementUri(
                        Uri.parse("https://www.example.com/legal"));
        Intent intent = new Intent(this, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        startService(intent);

    }

    // Paypal Payment Button
    public void PayPalButtonClick(View arg0) {
        //Creating a paypalpayment
        thingToBuy = new PayPalPayment(new BigDecimal(plan_price), "USD", APP.MERCHANT, PayPalPayment.PAYMENT_INTENT_SALE);
        //Creating Paypal Payment activity intent
        Intent intent = new Intent(this, PaymentActivity.class);
        //Puting paypal payment to the intent
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
        //Starting the intent activity for result
        //the request code will be used on the method onActivityResult
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
    /**
     * Accepts the payment only when the response state is "approved" and the payment amount string
     * equals plan_price exactly. In that case the response id becomes txn_id and
     * updateSubscription runs; otherwise, or on a JSON error, nothing is sent and nothing is
     * shown.
     */
    void paymentSuccess(JSONObject result){
        try {

            JSONObject res = result.getJSONObject("response");
            JSONObject payment = result.getJSONObject("payment");
            if(res.getString("state").equalsIgnoreCase("approved") && payment.getString("amount").equalsIgnoreCase(plan_price)){
                String tid = res.getString("id");
                txn_id = tid;
                updateSubscription();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onFuturePaymentPressed(View pressed) {
        Intent intent = new Intent(this, PayPalFuturePaymentActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
        // Intent to PayPal Future Payment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a one-off payment, RESULT_OK with a confirmation leads to paymentSuccess; a cancel
        // or invalid extras only shows a toast, and a missing confirmation is ignored.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        JSONObject res = confirm.toJSONObject();
                        // The payment's own JSON is added under "payment", so paymentSuccess can
                        // read the state from "response" and the amount from "payment" in one
                        // object.
                        res.put("payment",confirm.getPayment().toJSONObject());
                        paymentSuccess(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                hlp.showToast("The user canceled.");
            }
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                hlp.showToast("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
        else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            // A future-payment authorization goes to sendAuthorizationToServer and a toast is
            // shown; a cancel or invalid extras is only logged.
            if (resultCode == RESULT_OK) {
                PayPalAuthorization auth =
                        data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {
                    sendAuthorizationToServer(auth);
                    hlp.showToast("Future Payment code received from PayPal");
                }
            }
            else if (resultCode == RESULT_CANCELED) {
                Log.i("FuturePaymentExample", "The user canceled.");
            }
            else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("FuturePaymentExample", "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
            }
        }
    }

    private void sendAuthorizationToServer(PayPalAuthorization authorization) {

    }
    public void onFuturePaymentPurchasePressed(View pressed) {
        // Get the Application Correlation ID from the SDK
        String correlationId = PayPalConfiguration.getApplicationCorrelationId(this);
        Log.i("FuturePaymentExample", "Application Correlation ID: " + correlationId);
        hlp.showToast("App Correlation ID received from SDK");
    }

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }


}
