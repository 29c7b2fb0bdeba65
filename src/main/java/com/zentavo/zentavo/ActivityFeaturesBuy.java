package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Shown when a premium feature is asked for without the premium plan; its button opens the premium
 * screen. Loader and reload helpers only toggle views, and reloadContent does not fetch anything.
 */
public class ActivityFeaturesBuy extends AppCompatActivity {
    public Context mContext;
    TLHelper hlp;
    private TLStorage sto;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features_buy);
        getSupportActionBar();
        mContext = this;
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        // The looked-up menu items are not stored, so these calls have no effect on the menu.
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        }
        else if(id == R.id.action_home) {
            // Returns to the dashboard as a fresh task, dropping this screen and everything
            // beneath it.
            Intent i = new Intent(ActivityFeaturesBuy.this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    public void gotoPremium(View v) {
        startActivity(new Intent(this, ActivityTulasiCurrency.class));
        finish();
    }
    //Reload from Server
    public void reloadContent(View v) {
        findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
    }
    public void showReload() {
        findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }
    private void hideLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }
    private void showLoader(){
        findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

}
