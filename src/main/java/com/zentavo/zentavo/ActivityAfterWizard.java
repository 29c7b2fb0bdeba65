/*
 * Shows one screen over the login_bg drawable. Its continue action opens DashboardActivity as the
 * root of a new task, clearing every screen below it, and then finishes this one.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ActivityAfterWizard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_wizard);

        // Set on the decor view, so the drawable fills the whole window behind the inflated
        // layout.
        getWindow().getDecorView().setBackgroundResource(R.drawable.login_bg);

    }

    public void actionContinue(View v) {
        Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
}
