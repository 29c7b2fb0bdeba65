/*
 * Shows and edits three stored preferences: voice feedback on or off, the distance unit and the
 * weight unit. onCreate reads each value from TLStorage, sets the matching widget and then
 * attaches a listener that writes the widget's new state back under the same key. The voice switch
 * reports to the activity itself through onCheckedChanged, while each spinner has its own
 * anonymous listener. The menu and the goto methods start other screens and finish this one.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import toplogic.TLStorage;

public class SettingActivity extends AppCompatActivity implements  CompoundButton.OnCheckedChangeListener{

    ImageView sound_image;
    Spinner sp, sp_weight;
    TLStorage sto;
    SwitchCompat voice_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        sto = new TLStorage(this);
        sp =  (Spinner) findViewById(R.id.rgs_distance_unit);
        sp_weight =  (Spinner) findViewById(R.id.rgs_weight_unit);
        voice_switch = (SwitchCompat) findViewById(R.id.voice_switch);
        sound_image = (ImageView) findViewById(R.id.sound_image);

        // Voice counts as off only when the stored value equals "N", ignoring case; any other
        // stored value shows the switch on with the loud icon.
        if(sto.getValueString("voice").equalsIgnoreCase("N")) {
            voice_switch.setChecked(false);
            sound_image.setImageResource(R.drawable.ic_volume_off_grey_24dp);
        } else {
            voice_switch.setChecked(true);
            sound_image.setImageResource(R.drawable.ic_volume_high_grey_24dp);
        }
        String unit = sto.getValueString("UNIT");

        // The listener is attached only after the initial setChecked call, so restoring the saved
        // state does not write it back to storage or swap the icon a second time.
        voice_switch.setOnCheckedChangeListener(this);

        // A stored "Km" selects position 1 and anything else selects position 0. The listener
        // below saves the selected item's text, so saving and restoring only agree while the entry
        // at index 1 reads "Km".
        if(unit.equalsIgnoreCase("Km")) {
            sp.setSelection(1);
        } else {
            sp.setSelection(0);
        }

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View spv, int position, long id) {
                // The selected entry's display text is what gets stored, not its position, so
                // changing the spinner labels changes the stored values.
                sto.setValueString("UNIT", sp.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        // The weight spinner follows the same pattern: a stored "Kg" maps to index 1 and every
        // other value maps to index 0.
        if(sto.getValueString("unit_weight").equalsIgnoreCase("Kg")) {
            sp_weight.setSelection(1);
        } else {
            sp_weight.setSelection(0);
        }
        sp_weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View spv, int position, long id) {
                sto.setValueString("unit_weight", sp_weight.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });




    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the voice switch id is handled. It stores "Y" or "N", the same values onCreate
        // reads back, and swaps the icon to match.
        switch (buttonView.getId()) {
            case R.id.voice_switch:
                if(isChecked) {
                    sto.setValueString("voice", "Y");
                    sound_image.setImageResource(R.drawable.ic_volume_high_grey_24dp);
                } else {
                    sto.setValueString("voice", "N");
                    sound_image.setImageResource(R.drawable.ic_volume_off_grey_24dp);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        MenuItem menuItem_home = menu.findItem(R.id.action_home);
        MenuItem menuItem_noti = menu.findItem(R.id.action_notification);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();
        // Tapping the notification item does nothing, but res stays true, so the tap is still
        // reported as handled.
        if (id == R.id.action_notification) {

        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);
            // CLEAR_TASK combined with NEW_TASK empties the current task, so the dashboard becomes
            // its only activity and Back cannot return to this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Each goto method takes a View so it can serve as a click handler. Passing 0, 0 to
     * overridePendingTransition turns off the switch animation, and finish removes this screen
     * from the back stack.
     */
    public void gotoInviteAlly(View v) {
        startActivity(new Intent(SettingActivity.this, ActivityInviteAlly.class));
        this.overridePendingTransition(0, 0);
        finish();
    }
    public void gotoActivityLog(View v) {
        startActivity(new Intent(SettingActivity.this, SavedActivity.class));
        this.overridePendingTransition(0, 0);
        finish();
    }
    public void gotoActivities(View v) {
        startActivity(new Intent(SettingActivity.this, ActivityHome.class));
        this.overridePendingTransition(0, 0);
        finish();
    }
    public void gotoSettings(View v) {


    }
}
