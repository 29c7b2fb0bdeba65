/*
 * Shows a start screen over the login background and loads the user's profile through UserHelper.
 * actionContinue, whose View parameter fits a layout onClick handler, opens WizardActivity and
 * finishes this screen, so back does not return here.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zentavo.zentavo.helper.UserHelper;

public class ActivityBeforeWizard extends AppCompatActivity {
    public UserHelper userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_wizard);
        getWindow().getDecorView().setBackgroundResource(R.drawable.login_bg);

        userData = new UserHelper(this);
        userData.getProfileData();

    }


    public void actionContinue(View v){
        Intent i = new Intent(getApplicationContext(), WizardActivity.class);
        startActivity(i);
        finish();
    }

}
