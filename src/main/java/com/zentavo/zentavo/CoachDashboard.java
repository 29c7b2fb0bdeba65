/*
 * Shows one connected coach, whose id comes from the "id" extra and is shared by both tab
 * fragments, the profile screen and the service update. loadProfile fetches the coach's name
 * asynchronously, so opening services before it answers sends "" as coach_name. When CoachServices
 * returns, the chosen services go to the server, and on a parsed answer the wellness program tab
 * reloads. The program and appointment fields are re-pointed to the fragments the pager actually
 * shows, so later calls reach live fragments.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import appconfig.API;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * A connected coach (extra "id"): its wellness program and the appointments in two tabs, its
 * profile, and the services the user allots it.
 */
public class CoachDashboard extends AppCompatActivity {

    TLHelper hlp;
    TLStorage sto;
    String id;
    /**
     * Stays "" until loadProfile succeeds, and also stays "" if the answer cannot be parsed.
     */
    String coach_name = "";
    /**
     * Created in onCreate, but replaced in instantiateItem by any fragment the pager restores.
     */
    FragmentCoachWelnessProgram program;
    FragmentCoachAppointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_dashboard);
        hlp = new TLHelper(this);
        sto = new TLStorage(this);
        id = getIntent().getStringExtra("id");
        program = FragmentCoachWelnessProgram.newInstance(id);
        appointment = FragmentCoachAppointment.newInstance(id);

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the wellness program and 1 is the appointments. getCount fixes the
                // total at two.
                return position == 0 ? program : appointment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment f = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    program = (FragmentCoachWelnessProgram) f;
                } else {
                    appointment = (FragmentCoachAppointment) f;
                }
                return f;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Wellness Program" : "Appointments";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Runs after the pager is set up. Its answer only retitles the screen and fills
        // coach_name.
        loadProfile();
    }

    /**
     * The coach's name titles the screen and goes to the services popup.
     */
    public void loadProfile() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("id", id);
        new TLHTTPRequest(API.URL_COACH_CONNECTED_PROFILE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                try {
                    // The name is read from data.name. A parse failure leaves the title and
                    // coach_name unchanged.
                    coach_name = new JSONObject(response).getJSONObject("data").getString("name");
                    getSupportActionBar().setTitle(coach_name);
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // A failed request is only logged, so the screen keeps its default title.
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        }).execute();
    }

    public void openProfile(View v) {
        Intent i = new Intent(this, CoachProfile.class);
        i.putExtra("coach_id", id);
        startActivity(i);
    }

    public void openServices(View v) {
        Intent i = new Intent(this, CoachServices.class);
        i.putExtra("coach_id", id);
        i.putExtra("coach_name", coach_name);
        startActivityForResult(i, 1);
    }

    /**
     * CoachServices answers 1 with the services chosen; they are saved, then the program reloads
     * since what the user may open follows them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != 1) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("id", id);
        // Each service flag travels as the text of an int, so 1 becomes "1", and a flag missing
        // from the result is sent as "0".
        params.put("req_ha", "" + data.getIntExtra("req_ha", 0));
        params.put("req_wa", "" + data.getIntExtra("req_wa", 0));
        params.put("req_diet", "" + data.getIntExtra("req_diet", 0));
        params.put("req_bm", "" + data.getIntExtra("req_bm", 0));
        // The loader stays up until one of the two callbacks hides it.
        hlp.showLoader("Please Wait...");
        new TLHTTPRequest(API.URL_COACH_SERVICE_UPDATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                hlp.hideLoader();
                try {
                    hlp.showToast(new JSONObject(response).getString("msg"));
                    // The server's msg is shown and the program reloads for any answer that
                    // parses, whatever else it contains.
                    program.loadServerData();
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                hlp.noConnection();
            }
        }).execute();
    }

    /**
     * A fragment's reload view calls its host; the tab whose view was tapped reloads.
     */
    public void reloadContent(View v) {
        // Any view other than the program tab's reload view reloads the appointments tab.
        if (program.windows.findViewById(R.id.serverDataReload) == v) {
            program.reloadContent(v);
        } else {
            appointment.reloadContent(v);
        }
    }
}
