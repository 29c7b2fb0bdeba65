/*
 * Shows a confirmation screen whose action bar title and message text come from the "title" and
 * "message" Intent extras. Its button leads to the login screen.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class SuccessActivity extends AppCompatActivity{

    public TLHelper hlp;
    private TLStorage sto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        hlp = new TLHelper(this);
        sto = new TLStorage(this);

        // get title and message
        Intent i = getIntent();
        // Callers must pass extras: getExtras returns null when there are none, and the getString
        // calls below would then throw.
        Bundle data = i.getExtras();
        String message = data.getString("message");
        String title = data.getString("title");
        getSupportActionBar().setTitle(title);


        TextView mMessageView = (TextView) findViewById(R.id.successText);
        mMessageView.setText(message);
    }

    public void goToLogin(View v) {
        startActivity(new Intent(SuccessActivity.this, LoginActivity.class));
        // Finishing this screen means Back from the login screen does not return to the
        // confirmation.
        finish();
    }


}
