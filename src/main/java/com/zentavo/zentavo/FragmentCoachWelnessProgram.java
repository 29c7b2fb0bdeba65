/*
 * Shows the wellness program that a coach has set up, for the coach id passed in the fragment
 * arguments. onCreateView reads the stored units, inflates the layout and calls loadServerData.
 * That method posts the device id, reg id and coach id. On success the callback parses the reply
 * into jData and allotment, then calls renderData. On failure it swaps in a reload panel.
 * renderData fills the program header and, when wp_status is "1", calls viewWPPlans, which adds
 * one card per enabled plan through diet_status. A tap on a card checks the allotment flags at
 * that moment and either opens another screen or shows an alert.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLCoachList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentCoachWelnessProgram extends Fragment {
    private TLHelper hlp;
    private TLStorage sto;
    public View windows;
    public Context mContext;
    String coach_id;
    /**
     * Whole parsed reply, kept so that renderData and viewWPPlans can read the status flags and
     * plan objects after the callback returns.
     */
    JSONObject jData;
    public String unit_dist = "mile";
    /**
     * Appended to every target row of a "wt" card. Both unit defaults are replaced in onCreateView
     * by whatever TLStorage returns.
     */
    public String unit_weight = "kg";
    private static final String TAG = FragmentCoachWelnessProgram.class.getSimpleName();
    private BroadcastReceiver broadcastReceiver;
    View noreport;
    LinearLayout serverDataReload;
    /**
     * Container for the plan cards. It is cleared and refilled on each viewWPPlans call.
     */
    ViewGroup vg;
    ArrayList<TLCoachList> lstd;
    /**
     * Service flags read only when a card is tapped. They must be assigned before renderData
     * builds the cards.
     */
    JSONObject allotment;

    public FragmentCoachWelnessProgram() {
    }

    /**
     * Keeps the coach id in the arguments Bundle under "coach_id", the key that onCreateView reads
     * back. The 2 passed to Bundle is only a capacity hint.
     */
    public static final FragmentCoachWelnessProgram newInstance(String cid) {
        FragmentCoachWelnessProgram f = new FragmentCoachWelnessProgram();
        Bundle bdl = new Bundle(2);
        bdl.putString("coach_id", cid);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The application context serves storage, layout inflation and Glide, while TLHelper gets
        // the activity itself.
        mContext = getActivity().getApplicationContext();
        coach_id = getArguments().getString("coach_id");
        Log.e("Coach ID", coach_id);
        windows = inflater.inflate(R.layout.fragment_coach_wellness_program, container, false);
        hlp = new TLHelper(getActivity());
        sto = new TLStorage(mContext);
        // Read before the request starts, so weight targets are labelled with the stored unit when
        // the cards are built.
        unit_dist = sto.getValueString("UNIT");
        unit_weight = sto.getValueString("unit_weight");
        noreport = windows.findViewById(R.id.report_noreport);

        vg = (ViewGroup) windows.findViewById(R.id.planContainer);

        // Runs on every view creation, so a recreated view fetches the data again. Results arrive
        // later through the callback.
        loadServerData();

        return windows;
    }

    public void loadServerData() {
        // Hides mainContainer until processFinish or processFailed calls hideLoader.
        showLoader();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("id", coach_id);

        // The callback swaps the loader out before parsing. A body that is not JSON, or that lacks
        // "allotment" or any key renderData needs, reaches the catch and shows the "Unknown
        // Response" toast.
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COACH_WELLNESS_PROGRAM, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Response", response);
                FragmentCoachWelnessProgram.this.hideLoader();
                try {
                    jData = new JSONObject(response);
                    // Must precede renderData, because the click listeners built there read
                    // allotment.
                    allotment = jData.getJSONObject("allotment");
                    renderData();
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // The failure path only swaps the data container for the reload panel.
                // reloadContent undoes this and retries.
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                FragmentCoachWelnessProgram.this.hideLoader();
                FragmentCoachWelnessProgram.this.showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Any missing key makes getString throw JSONException. That exception propagates to the catch
     * in processFinish.
     */
    public void renderData() throws JSONException {
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);

        // Both views are hidden first, so that only the branch below decides which of them shows.
        noreport.setVisibility(View.GONE);
        windows.findViewById(R.id.wpContainer).setVisibility(View.GONE);

        // The match is case-insensitive against the text "1". Any other value, including "0",
        // shows the no-report view.
        if (jData.getString("wp_status").equalsIgnoreCase("1")) {
            noreport.setVisibility(View.GONE);
            windows.findViewById(R.id.wpContainer).setVisibility(View.VISIBLE);
            ((TextView) windows.findViewById(R.id.txtWPTitle)).setText(jData.getString("wp_title"));
            ((TextView) windows.findViewById(R.id.txtWPDate)).setText("Created On: " + jData.getString("wp_created"));

            ((TextView) windows.findViewById(R.id.txtWPDetail)).setText(TextUtils.concat("Description: ", Html.fromHtml(jData.getString("wp_content").trim())));

        } else {
            noreport.setVisibility(View.VISIBLE);
            windows.findViewById(R.id.wpContainer).setVisibility(View.GONE);
        }

        // Plan cards are built only for an active program, so an inactive one leaves planContainer
        // unchanged.
        if (jData.getString("wp_status").equalsIgnoreCase("1")) {
            viewWPPlans();
        }
    }

    /**
     * Hides the reload panel, restores the data container and repeats the same request. The View
     * argument is not used.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        loadServerData();
    }

    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * The loader and mainContainer are always toggled in opposite directions.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Removing all views first stops a reload from duplicating cards. Cards are added in the fixed
     * order fp, diet, bi, wt, bp, bg, bg_a1c, ch. Every status key must exist: a missing one
     * throws and skips the cards after it. For example, fp_status "1" and all the others "0" gives
     * exactly one card.
     */
    public void viewWPPlans() throws JSONException {
        vg.removeAllViews();
        if (jData.getString("fp_status").equalsIgnoreCase("1")) {
            diet_status("fp", jData.getJSONObject("fp_data"));
        }
        if (jData.getString("diet_status").equalsIgnoreCase("1")) {
            diet_status("diet", jData.getJSONObject("diet_data"));
        }

        if (jData.getString("bi_status").equalsIgnoreCase("1")) {
            diet_status("bi", jData.getJSONObject("bi_data"));
        }

        if (jData.getString("wt_status").equalsIgnoreCase("1")) {
            diet_status("wt", jData.getJSONObject("wt_data"));
        }
        if (jData.getString("bp_status").equalsIgnoreCase("1")) {
            diet_status("bp", jData.getJSONObject("bp_data"));
        }
        if (jData.getString("bg_status").equalsIgnoreCase("1")) {
            diet_status("bg", jData.getJSONObject("bg_data"));
        }
        if (jData.getString("bg_a1c_status").equalsIgnoreCase("1")) {
            diet_status("bg_a1c", jData.getJSONObject("bg_a1c_data"));
        }
        if (jData.getString("ch_status").equalsIgnoreCase("1")) {
            diet_status("ch", jData.getJSONObject("ch_data"));
        }
    }

    /**
     * Builds a card for any plan type, not only diet. The type string selects the frequency line,
     * the target row format and the screen a tap opens. The plan object needs title, start, end,
     * image and target.
     */
    public void diet_status(final String type, JSONObject jo) throws JSONException {
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_coach_wellness_plan, null);
        ((TextView) v.findViewById(R.id.txtTitle)).setText(jo.getString("title"));
        ((TextView) v.findViewById(R.id.txtDates)).setText("From: " +
                jo.getString("start") + " To: " + jo.getString("end"));

        Glide.with(mContext).load(jo.getString("image"))
                .centerCrop().into((ImageView) v.findViewById(R.id.txtImage));

        // For fp the line shows cdc_level. For wt, bp, bg, bg_a1c and ch it shows frequency. For
        // diet, bi and any other type the line is hidden.
        if (type.equalsIgnoreCase("fp")) {
            ((TextView) v.findViewById(R.id.txtFrequency)).setText("Activity Level: " + jo.getString("cdc_level"));
        } else if (type.equalsIgnoreCase("wt")) {
            ((TextView) v.findViewById(R.id.txtFrequency)).setText("Frequency: " + jo.getString("frequency"));
        } else if (type.equalsIgnoreCase("bp")) {
            ((TextView) v.findViewById(R.id.txtFrequency)).setText("Frequency: " + jo.getString("frequency"));
        } else if (type.equalsIgnoreCase("bg")) {
            ((TextView) v.findViewById(R.id.txtFrequency)).setText("Frequency: " + jo.getString("frequency"));
        } else if (type.equalsIgnoreCase("bg_a1c")) {
            ((TextView) v.findViewById(R.id.txtFrequency)).setText("Frequency: " + jo.getString("frequency"));
        } else if (type.equalsIgnoreCase("ch")) {
            ((TextView) v.findViewById(R.id.txtFrequency)).setText("Frequency: " + jo.getString("frequency"));
        } else {
            v.findViewById(R.id.txtFrequency).setVisibility(View.GONE);
        }

        ViewGroup vg2 = (ViewGroup) v.findViewById(R.id.targetContainer);
        // "target" is a required array. Each element becomes one row with title and target. For a
        // "wt" card with title "Goal", target "70" and unit_weight "kg", the row reads "Goal: 70
        // kg".
        JSONArray targetJSON = jo.getJSONArray("target");
        for (int j = 0; j < targetJSON.length(); j++) {
            JSONObject jo2 = targetJSON.getJSONObject(j);
            View v2 = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_coach_target, null);
            if (type.equalsIgnoreCase("wt")) {
                ((TextView) v2.findViewById(R.id.txtTitleTarget)).setText(jo2.getString("title") + ": " + jo2.getString("target") + " " + unit_weight);
            } else {
                ((TextView) v2.findViewById(R.id.txtTitleTarget)).setText(jo2.getString("title") + ": " + jo2.getString("target"));
            }

            // Only bi target rows carry their own frequency. Every other type hides that row
            // field.
            if (type.equalsIgnoreCase("bi")) {
                v2.findViewById(R.id.txtFrequency).setVisibility(View.VISIBLE);
                ((TextView) v2.findViewById(R.id.txtFrequency)).setText("Frequency: " + jo2.getString("frequency"));
            } else {
                v2.findViewById(R.id.txtFrequency).setVisibility(View.GONE);
            }
            vg2.addView(v2);
        }

        // Tap routing: fp checks wa_coach_self and opens ActivityHome. diet and bi check
        // diet_coach_self and open ActivityIPMain. Every other type checks bm_coach_self and opens
        // BiomarkerActivity. A flag other than "1" shows the alert for that type.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (type.equalsIgnoreCase("fp")) {
                        if (allotment.getString("wa_coach_self").equalsIgnoreCase("1")) {
                            Intent in = new Intent(getActivity(), ActivityHome.class);
                            startActivity(in);
                            // Finishing the host activity after starting the new one takes the
                            // coach screens off the back stack.
                            getActivity().finish();

                            // The static reference can be null, so it is checked before
                            // CoachConnectedActivity is finished as well.
                            if (CoachConnectedActivity.self != null)
                                CoachConnectedActivity.self.finish();
                        } else {
                            displayAlertMessage(type);
                        }
                    } else if (type.equalsIgnoreCase("diet")) {
                        if (allotment.getString("diet_coach_self").equalsIgnoreCase("1")) {
                            Intent in = new Intent(getActivity(), ActivityIPMain.class);
                            startActivity(in);
                            getActivity().finish();

                            if (CoachConnectedActivity.self != null)
                                CoachConnectedActivity.self.finish();
                        } else {
                            displayAlertMessage(type);
                        }
                    } else if (type.equalsIgnoreCase("bi")) {
                        if (allotment.getString("diet_coach_self").equalsIgnoreCase("1")) {
                            Intent in = new Intent(getActivity(), ActivityIPMain.class);
                            startActivity(in);
                            getActivity().finish();

                            if (CoachConnectedActivity.self != null)
                                CoachConnectedActivity.self.finish();
                        } else {
                            displayAlertMessage(type);
                        }
                    } else {
                        if (allotment.getString("bm_coach_self").equalsIgnoreCase("1")) {
                            Intent in = new Intent(getActivity(), BiomarkerActivity.class);
                            startActivity(in);
                            getActivity().finish();

                            if (CoachConnectedActivity.self != null)
                                CoachConnectedActivity.self.finish();
                        } else {
                            displayAlertMessage(type);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Cards are appended, so their on-screen order follows the call order in viewWPPlans.
        vg.addView(v);
    }

    /**
     * Picks the message with the same type grouping as the click routing. bi shares the diet text,
     * and every type other than fp, diet and bi gets the biomarker text.
     */
    public void displayAlertMessage(String type) {
        String message;
        if (type.equalsIgnoreCase("fp")) {
            message = "You have not alloted Workout Assessment service to this coach. Please allot  Workout Assessment service to this coach to view this Fitness Plan";
        } else if (type.equalsIgnoreCase("diet")) {
            message = "You have not alloted Diet Assessment service to this coach. Please allot  Diet Assessment service to this coach to view this Nutrition Plan";
        } else if (type.equalsIgnoreCase("bi")) {
            message = "You have not alloted Diet Assessment service to this coach. Please allot  Diet Assessment service to this coach to view this Nutrition Plan";
        } else {
            message = "You have not alloted Biomarker Assessment service to this coach. Please allot  Biomarker Assessment service to this coach to view this Biomarker Plan";
        }
        hlp.showAlert("Service not alloted", message);
    }
}
