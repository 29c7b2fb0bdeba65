/*
 * Shows a paged list of community allies fetched from a server, and lets the user act on each ally
 * through row buttons, dialogs and a popup menu. onCreateView builds the view and either restores
 * the saved list or calls LoadReport, which posts device and registration data and passes the
 * reply's "data" array to createListView. createListView fills the shared itemiList and either
 * attaches a new ItemAdapter or refreshes the existing one. Actions sent through FriendAction or
 * setRelationFinal post to a separate endpoint, and their replies replace the whole list the same
 * way. The page field is shared by all requests and is overwritten by every successful reply's
 * "next_page".
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLCommunityAllyList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

@SuppressWarnings("ALL")
public class FragmentCommunityAllies extends Fragment {

    /**
     * Log tag used when the popup menu's icon reflection cannot find its method.
     */
    private static final String TAG = FragmentCommunityAllies.class.getSimpleName();
    /**
     * Holds the application context, not the activity; dialogs are built with getActivity()
     * instead, and resources and colors are resolved through this context.
     */
    public Context mContext;
    /**
     * Root view inflated in onCreateView; the loader, reload and container lookups all go through
     * it, so every method that toggles them needs onCreateView to have run first.
     */
    public View windows;
    public TextView txtSelfPlan, txtMetricPlan, txtCoach, noreport;
    /**
     * Backing list shared by reference with ItemAdapter, so clearing or adding here and then
     * calling notifyDataSetChanged updates the rows; it is also saved to and restored from the
     * Bundle as parcelables.
     */
    public ArrayList<TLCommunityAllyList> itemiList;
    public LinearLayout serverDataReload;
    private RecyclerView mRecyclerView;
    /**
     * Created for "new" loads or on restore; "change" and "append" loads call notifyDataSetChanged
     * on it, so one of those must have created it first.
     */
    private ItemAdapter adapter;
    private String unit_wt;
    private TLStorage sto;
    private TLHelper hlp;
    /**
     * Page cursor sent as the "page" field; it is reset to "1" by a "new" load and replaced by
     * "next_page" from every successful reply, including replies to ally actions.
     */
    String page = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context outlives the activity; it is handed to storage, the helper and
        // the adapter.
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_community, container, false);
        noreport = (TextView) windows.findViewById(R.id.report_noreport);
        sto = new TLStorage(mContext);
        hlp = new TLHelper(mContext);
        unit_wt = sto.getValueString("unit_weight");
        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        txtCoach = (TextView) windows.findViewById(R.id.txtCoach);
        txtSelfPlan = (TextView) windows.findViewById(R.id.txtSelfPlan);
        txtMetricPlan = (TextView) windows.findViewById(R.id.txtMetricPlan);
        itemiList = new ArrayList<>();
        mRecyclerView = (RecyclerView) windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Replaces the calling thread's StrictMode policy with one that permits everything, so
        // disk or network work on this thread is not reported by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });
        // A first creation fetches page 1; a recreation reuses the list stored under "listdata" by
        // onSaveInstanceState and fetches again only when that list is empty.
        if (savedInstanceState == null) {
            LoadReport("new");
        } else {
            // The restored list replaces the empty one created above, so the adapter built below
            // reads exactly what was saved.
            itemiList = savedInstanceState.getParcelableArrayList("listdata");
            if (itemiList.size() == 0)
                LoadReport("new");
            else {
                // A non-empty restored list is shown straight away without a network request, and
                // page keeps its initial value "1".
                adapter = new ItemAdapter(mContext, itemiList);
                mRecyclerView.setAdapter(adapter);
            }
        }
        return windows;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // putParcelableArrayList requires TLCommunityAllyList to be Parcelable; the key must match
        // the one read back in onCreateView.
        savedState.putParcelableArrayList("listdata", itemiList);
    }

    /**
     * Ignores its view argument and performs the same fresh load as the first creation.
     */
    public void reloadMuscles(View v) {
        LoadReport("new");
    }

    /**
     * ltype "new" hides the empty-list message and resets page to "1"; any other value keeps the
     * cursor from the last reply, so the request asks for "next_page". ltype is passed unchanged
     * to createListView. Every caller shown here passes "new".
     */
    public void LoadReport(final String ltype) {
        if (ltype.equalsIgnoreCase("new")) {
            noreport.setVisibility(View.GONE);
            page = "1";
        }
        // The request identifies the device and registration; device_type is always "A" and reg_id
        // comes from stored preferences.
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("page", page);
        // The main container stays hidden until the callback calls hideLoader, which both the
        // success and the failure path do.
        showLoader();
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COMMUNITY_ALLY_LIST, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Debug", response);
                hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a "data" array or "next_page" throws JSONException, so the
                    // user sees "Unknown Response" and the current list is left unchanged.
                    JSONArray jarr = jObj.getJSONArray("data");
                    // The server's "next_page" replaces the page cursor; a "new" load starts
                    // again from page "1".
                    page = jObj.getString("next_page");
                    createListView(jarr, ltype);
                } catch (JSONException e1) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e1.printStackTrace();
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
     * Sends one action verb for one friend, always with listtype "pending". The verbs used in this
     * class are accept, deny, cancel, motivate, gws, share, unshare, unally, rel_accept, rel_deny
     * and rel_cancel. A successful reply carries a message, which is shown as a toast, and a fresh
     * list, which replaces the current rows through createListView in "change" mode.
     */
    public void FriendAction(final String friend_id, final String action) {
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("action", action);
        req_data.put("friend_id", friend_id);
        req_data.put("listtype", "pending");
        // Uses the helper's "Please wait..." loader rather than the fragment's loader container,
        // so the list stays on screen while the action runs.
        hlp.showLoader("Please wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COMMUNITY_ALLY_ACTION, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Debug", response);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jarr = jObj.getJSONArray("data");
                    // Action replies move the page cursor too, so a later non-"new" load continues
                    // from this reply's "next_page".
                    page = jObj.getString("next_page");
                    hlp.showToast(jObj.getString("msg"));
                    // "change" clears itemiList and refreshes the existing adapter in place
                    // instead of creating a new one.
                    createListView(jarr, "change");
                } catch (JSONException e1) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                // On failure both the helper loader opened by hlp.showLoader above and the
                // fragment's own loader are hidden.
                hlp.hideLoader();
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Works like FriendAction with the fixed action "setrel", and adds "relation", which is the
     * label the user picked in selectRelation. Its reply updates the toast, the page cursor and
     * the list the same way.
     */
    public void setRelationFinal(final String friend_id, final String relation) {
        HashMap<String, String> req_data = new HashMap<String, String>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        req_data.put("action", "setrel");
        req_data.put("listtype", "pending");
        req_data.put("friend_id", friend_id);
        req_data.put("relation", relation);
        hlp.showLoader("Please wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_COMMUNITY_ALLY_ACTION, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                Log.e("Debug", response);
                hlp.hideLoader();
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jarr = jObj.getJSONArray("data");
                    page = jObj.getString("next_page");
                    hlp.showToast(jObj.getString("msg"));
                    createListView(jarr, "change");
                } catch (JSONException e1) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e1.printStackTrace();
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                hlp.hideLoader();
                hideLoader();
                showReload();
            }
        });
        requestHttp.execute();
    }

    /**
     * Rebuilds or extends itemiList from a JSON array. "new" and "change" clear the list first,
     * and "append" keeps it. For example, 10 rows followed by an "append" with 5 elements gives 15
     * rows, refreshed through notifyDataSetChanged. "change" and "append" refresh the existing
     * adapter, and any other ltype, including "new", installs a new adapter.
     */
    public void createListView(JSONArray sarr, String ltype) {
        if (ltype.equalsIgnoreCase("change"))
            itemiList.clear();
        if (ltype.equalsIgnoreCase("new"))
            itemiList.clear();
        for (int i = 0; i < sarr.length(); i++) {
            try {
                JSONObject item = sarr.getJSONObject(i);
                itemiList.add(new TLCommunityAllyList(item));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ltype.equalsIgnoreCase("change") || ltype.equalsIgnoreCase("append"))
            adapter.notifyDataSetChanged();
        else {
            adapter = new ItemAdapter(mContext, itemiList);
            mRecyclerView.setAdapter(adapter);
        }
        // The empty-list message follows the final row count, so a "new" load with an empty array
        // shows it and any non-empty result hides it.
        if (itemiList.size() == 0)
            noreport.setVisibility(View.VISIBLE);
        else
            noreport.setVisibility(View.GONE);

    }

    /**
     * Star n is filled when the rating is at least n, so "3.5" fills stars 1 to 3 and leaves stars
     * 4 and 5 blank, and "0" leaves all five blank. Float.parseFloat throws NumberFormatException
     * for text that is not a number.
     */
    public void setRating(String rate, ImageView rate1, ImageView rate2, ImageView rate3, ImageView rate4, ImageView rate5) {
        float rateval = Float.parseFloat(rate);
        if (rateval < 1)
            rate1.setImageResource(R.drawable.star_blank);
        else
            rate1.setImageResource(R.drawable.star_fill);

        if (rateval < 2)
            rate2.setImageResource(R.drawable.star_blank);
        else
            rate2.setImageResource(R.drawable.star_fill);

        if (rateval < 3)
            rate3.setImageResource(R.drawable.star_blank);
        else
            rate3.setImageResource(R.drawable.star_fill);

        if (rateval < 4)
            rate4.setImageResource(R.drawable.star_blank);
        else
            rate4.setImageResource(R.drawable.star_fill);

        if (rateval < 5)
            rate5.setImageResource(R.drawable.star_blank);
        else
            rate5.setImageResource(R.drawable.star_fill);
    }

    /**
     * Builds a three-button dialog with the given message: Deny sends rel_deny for the id, Accept
     * sends rel_accept, and Cancel only closes the dialog.
     */
    public void createDialog(String msg, final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Relation Setup Request");

        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FriendAction(id, "rel_deny");
            }
        });
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FriendAction(id, "rel_accept");
            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        // AlertDialog creates its buttons only when the dialog is shown, so the button colors
        // below must be set after show().
        alert.show();

        // The negative (Deny) button is tinted red, the positive (Accept) button green and the
        // neutral (Cancel) button orange.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.RED);

        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.green));

        Button nubutton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        nubutton.setTextColor(getResources().getColor(R.color.orange));

    }

    /**
     * Opens ActivityInviteAlly with the ally's id and name as extras; startActivity is the
     * Fragment's own, so the host activity launches it.
     */
    public void inviteAlly(String frnd_id, String frnd_name) {
        Intent i = new Intent(mContext, ActivityInviteAlly.class);
        i.putExtra("ally_id", frnd_id);
        i.putExtra("ally_name", frnd_name);
        startActivity(i);
    }

    /**
     * stropt must be a JSON array of strings; each entry becomes one dialog item, and tapping an
     * item sends that exact label through setRelationFinal. For example, a two-entry array gives a
     * two-item list. Text that does not parse as an array shows no dialog.
     */
    public void selectRelation(final String frnd_id, String stropt) {

        try {
            JSONArray jarr = new JSONArray(stropt);
            // The array is final because the item click listener reads it after this method has
            // returned.
            final String[] items = new String[jarr.length()];
            for (int i = 0; i < jarr.length(); i++) {
                items[i] = jarr.getString(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Set Relation");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    String selected = items[item];
                    setRelationFinal(frnd_id, selected);
                }
            });
            // create and show the alert dialog
            AlertDialog alert = builder.create();
            alert.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before sending "unally". The positive slot is labelled Cancel and only
     * dismisses the dialog, while the negative slot labelled Unally performs the action.
     */
    public void handleUnallyRequest(final String frnd_id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.confirmdialog);
        alertDialog.setTitle("Unally");
        alertDialog.setMessage("Are you sure want to unally.");
        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Unally", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FriendAction(frnd_id, "unally");
            }
        });
        alertDialog.show();
    }

    /**
     * Colors one biometric strip from the "color" value, matched without regard to case: orange,
     * green and red each have their own color, and any other value falls back to light grey. The
     * "msg2" text becomes the status line. A missing key throws JSONException to the caller, which
     * hides the whole biometrics block.
     */
    public void setBMStrip(JSONObject jo, View container, TextView status) throws JSONException {
        String color = jo.getString("color");
        String message = jo.getString("msg2");
        if (color.equalsIgnoreCase("orange")) {
            container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange_box));
        } else if (color.equalsIgnoreCase("green")) {
            container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenBtn));
        } else if (color.equalsIgnoreCase("red")) {
            container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_box));
        } else {
            container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_lightx));
        }
        status.setText(message);
    }

    /**
     * Reverses showReload, hiding the reload panel and showing the data container, and then starts
     * a fresh page-1 load.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        LoadReport("new");
    }

    /**
     * Picks the relation line by priority. A "msg3" that is neither empty nor the text "null" is
     * shown in blue as is. Otherwise a non-empty "msg" is shown in blue after "Relation: ".
     * Otherwise "rel_name" is shown in grey after "Relation: ". For example, msg "" with msg3
     * "null" gives the grey rel_name line.
     */
    public void setRelationView(String jd, TextView relTXT) {
        try {
            JSONObject jo = new JSONObject(jd);
            String relmsg = jo.getString("msg");
            String relmsg3 = jo.getString("msg3");
            // org.json's getString returns the text "null" for a JSON null, so that text is
            // treated the same as an empty value.
            if (relmsg3.isEmpty() || relmsg3.equalsIgnoreCase("null")) {
                if (relmsg.isEmpty()) {
                    relTXT.setText("Relation: " + jo.getString("rel_name"));
                    relTXT.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                } else {
                    relTXT.setText("Relation: " + relmsg);
                    relTXT.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                }
            } else {
                relTXT.setText(relmsg3);
                relTXT.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all three relation items and then reveals at most one based on "status": "SR" shows
     * set, "CL" shows cancel, and "CR" shows change. Any other status leaves all three hidden. If
     * the text fails to parse, the items keep their inflated visibility.
     */
    public void setRelationMenu(String jd, Menu m) {
        try {
            JSONObject jo = new JSONObject(jd);
            String reltype = jo.getString("status");
            m.findItem(R.id.setRelation).setVisible(false);
            m.findItem(R.id.cancelRelation).setVisible(false);
            m.findItem(R.id.changeRelation).setVisible(false);
            if (reltype.equalsIgnoreCase("SR"))
                m.findItem(R.id.setRelation).setVisible(true);
            // Status "AD" shows no relation menu item; for that status the row's respond button is
            // shown during binding instead.
            if (reltype.equalsIgnoreCase("AD"))
                ;
            if (reltype.equalsIgnoreCase("CL"))
                m.findItem(R.id.cancelRelation).setVisible(true);
            if (reltype.equalsIgnoreCase("CR"))
                m.findItem(R.id.changeRelation).setVisible(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on request failure; serverDataContainer and serverDataReload are the views that
     * reloadContent later swaps back.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showLoader; it operates on loaderContainer and mainContainer, which are
     * separate from the reload-panel pair.
     */
    private void hideLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the main content while a list request is in flight; only LoadReport calls it.
     */
    private void showLoader() {
        windows.findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
    }

    /**
     * Keeps a reference to the list it was given, which is itemiList in every construction here,
     * so changes made by createListView appear after notifyDataSetChanged.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLCommunityAllyList> items;
        /**
         * Shadows the fragment's mContext; Glide image loading inside the adapter uses this one.
         */
        private Context mContext;

        public ItemAdapter(Context context, ArrayList<TLCommunityAllyList> items) {
            this.items = items;
            this.mContext = context;
        }

        /**
         * Caches every view of one ally row so that binding avoids repeated lookups; star1 to
         * star5 and star01 to star05 are two separate star rows that get the same rating.
         */
        public class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView txtName;
            private TextView txtEmail, txtAddress, txtRating;
            private ImageView txtImage;
            private View txtShareStatus;
            public View card, actions, allyactions;
            public TextView txtAddFriend, txtCancelFriend, txtAcceptFriend, txtDenyFriend, txtGWSFriend, txtMotiFriend, txtINVFriend;
            public View layoutWished, layoutMotivated;
            public View layoutbio, bmWTCon, bmBPCon, bmBGCon, bmCHCon, hr1Layout, hr2Layout;
            public TextView textViewWTData, textViewBPData, textViewBGData, textViewCHData;
            public TextView txtRelation;
            public ImageView star1, star2, star3, star4, star5, star01, star02, star03, star04, star05;
            public View allymenu, btnRespond;
            public CustomViewHolder(View view) {
                super(view);
                this.txtName = (TextView) view.findViewById(R.id.txtName);
                this.txtEmail = (TextView) view.findViewById(R.id.txtEmail);
                this.txtAddress = (TextView) view.findViewById(R.id.txtAddress);
                this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
                this.txtRating = (TextView) view.findViewById(R.id.txtRating);
                this.txtShareStatus = (View) view.findViewById(R.id.txtShareStatus);

                this.card = (View) view.findViewById(R.id.card);
                this.actions = (View) view.findViewById(R.id.actions);
                this.allyactions = (View) view.findViewById(R.id.allyactions);
                this.txtAddFriend = (TextView) view.findViewById(R.id.txtAddFriend);
                this.txtCancelFriend = (TextView) view.findViewById(R.id.txtCancelFriend);
                this.txtAcceptFriend = (TextView) view.findViewById(R.id.txtAcceptFriend);
                this.txtDenyFriend = (TextView) view.findViewById(R.id.txtDenyFriend);

                this.txtGWSFriend = (TextView) view.findViewById(R.id.txtGWSFriend);
                this.txtMotiFriend = (TextView) view.findViewById(R.id.txtMotiFriend);
                this.layoutWished = (View) view.findViewById(R.id.layoutWished);
                this.layoutMotivated = (View) view.findViewById(R.id.layoutMotivated);

                this.txtINVFriend = (TextView) view.findViewById(R.id.txtINVFriend);
                this.layoutbio = (View) view.findViewById(R.id.layoutbio);
                this.bmWTCon = (View) view.findViewById(R.id.bmWTCon);
                this.bmBPCon = (View) view.findViewById(R.id.bmBPCon);
                this.bmBGCon = (View) view.findViewById(R.id.bmBGCon);
                this.bmCHCon = (View) view.findViewById(R.id.bmCHCon);
                this.hr1Layout = (View) view.findViewById(R.id.hr1Layout);
                this.hr2Layout = (View) view.findViewById(R.id.hr2Layout);
                this.textViewWTData = (TextView) view.findViewById(R.id.textViewWTData);
                this.textViewBPData = (TextView) view.findViewById(R.id.textViewBPData);
                this.textViewBGData = (TextView) view.findViewById(R.id.textViewBGData);
                this.textViewCHData = (TextView) view.findViewById(R.id.textViewCHData);

                this.txtRelation = (TextView) view.findViewById(R.id.txtRelation);
                this.star1 = (ImageView) view.findViewById(R.id.star1);
                this.star2 = (ImageView) view.findViewById(R.id.star2);
                this.star3 = (ImageView) view.findViewById(R.id.star3);
                this.star4 = (ImageView) view.findViewById(R.id.star4);
                this.star5 = (ImageView) view.findViewById(R.id.star5);

                this.star01 = (ImageView) view.findViewById(R.id.star01);
                this.star02 = (ImageView) view.findViewById(R.id.star02);
                this.star03 = (ImageView) view.findViewById(R.id.star03);
                this.star04 = (ImageView) view.findViewById(R.id.star04);
                this.star05 = (ImageView) view.findViewById(R.id.star05);
                this.allymenu = (View) view.findViewById(R.id.allymenu);
                this.btnRespond = (View) view.findViewById(R.id.btnRespond);
            }
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching keeps the root layout params of the
            // row layout, so its width and height are taken from XML.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_community_ally, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
            // Every optional view is hidden first because holders are recycled, so views shown for
            // a previous ally would otherwise remain on this row.
            final TLCommunityAllyList tic = items.get(i);
            customViewHolder.txtAddFriend.setVisibility(View.GONE);
            customViewHolder.txtAcceptFriend.setVisibility(View.GONE);
            customViewHolder.txtDenyFriend.setVisibility(View.GONE);
            customViewHolder.txtCancelFriend.setVisibility(View.GONE);
            customViewHolder.actions.setVisibility(View.GONE);
            customViewHolder.allyactions.setVisibility(View.GONE);
            customViewHolder.allymenu.setVisibility(View.GONE);
            customViewHolder.txtINVFriend.setVisibility(View.GONE);

            customViewHolder.txtShareStatus.setVisibility(View.GONE);
            customViewHolder.txtRelation.setVisibility(View.GONE);

            customViewHolder.hr1Layout.setVisibility(View.GONE);
            customViewHolder.hr2Layout.setVisibility(View.GONE);

            // A null entry leaves the row with every optional view hidden and with text from
            // whatever was bound before.
            if (tic != null) {
                customViewHolder.txtName.setText(tic.name);
                customViewHolder.txtEmail.setText(tic.email);
                customViewHolder.txtAddress.setText(tic.address);
                customViewHolder.txtRating.setText(tic.rating);

                // Glide loads the image URL or path asynchronously and center-crops it into the
                // avatar view.
                Glide.with(mContext).load(tic.image).centerCrop().into(customViewHolder.txtImage);
                setRating(tic.rating, customViewHolder.star1, customViewHolder.star2,
                        customViewHolder.star3, customViewHolder.star4, customViewHolder.star5);
                setRating(tic.rating, customViewHolder.star01, customViewHolder.star02,
                        customViewHolder.star03, customViewHolder.star04, customViewHolder.star05);
                // Branches on ally_status: "AR" shows accept and deny, "CR" shows cancel, and "C"
                // shows the full ally panel. Any other status shows only the basic details and the
                // stars.
                if (tic.ally_status.equalsIgnoreCase("AR")) {
                    customViewHolder.actions.setVisibility(View.VISIBLE);
                    customViewHolder.txtAcceptFriend.setVisibility(View.VISIBLE);
                    customViewHolder.txtDenyFriend.setVisibility(View.VISIBLE);
                    customViewHolder.hr2Layout.setVisibility(View.VISIBLE);
                } else if (tic.ally_status.equalsIgnoreCase("CR")) {
                    customViewHolder.actions.setVisibility(View.VISIBLE);
                    customViewHolder.txtCancelFriend.setVisibility(View.VISIBLE);
                    customViewHolder.hr2Layout.setVisibility(View.VISIBLE);
                } else if (tic.ally_status.equalsIgnoreCase("C")) {
                    // The share-status indicator appears when share_status_ally is anything other
                    // than "1".
                    if (tic.share_status_ally.equalsIgnoreCase("1"))
                        customViewHolder.txtShareStatus.setVisibility(View.GONE);
                    else
                        customViewHolder.txtShareStatus.setVisibility(View.VISIBLE);
                    customViewHolder.txtRelation.setVisibility(View.VISIBLE);
                    customViewHolder.hr1Layout.setVisibility(View.VISIBLE);
                    customViewHolder.allymenu.setVisibility(View.VISIBLE);
                    customViewHolder.allyactions.setVisibility(View.VISIBLE);
                    customViewHolder.txtINVFriend.setVisibility(View.VISIBLE);
                    // A second parse of the rating; as in setRating, a non-numeric rating throws
                    // here.
                    float rate = Float.parseFloat(tic.rating);
                    customViewHolder.txtGWSFriend.setVisibility(View.GONE);
                    customViewHolder.layoutWished.setVisibility(View.GONE);
                    customViewHolder.txtMotiFriend.setVisibility(View.GONE);
                    customViewHolder.layoutMotivated.setVisibility(View.GONE);
                    // The gws button appears only when the ally shares, the rating is strictly
                    // between 0 and 5, and wish_count is "0". For example, a rating of "3" shows
                    // it, while "5" or "0" hides it.
                    if (tic.share_status_ally.equalsIgnoreCase("1") && rate < 5 && rate > 0 && tic.wish_count.equalsIgnoreCase("0"))
                        customViewHolder.txtGWSFriend.setVisibility(View.VISIBLE);
                    // The motivate button appears only while motivate_count is "0"; it is hidden
                    // above first, so a recycled row never keeps it.
                    if (tic.motivate_count.equalsIgnoreCase("0"))
                        customViewHolder.txtMotiFriend.setVisibility(View.VISIBLE);
                }

                // rel_status is a JSON string; the relation text is set for every row, although it
                // is visible only for status "C".
                setRelationView(tic.rel_status, customViewHolder.txtRelation);
                // Load Biometrics of Ally //
                customViewHolder.layoutbio.setVisibility(View.GONE);
                // Biometrics appear only when the ally shares. The "wt", "bp", "bg" and "ch"
                // objects are applied in that order, and the first missing key hides the whole
                // block, even if earlier strips were already colored.
                if (tic.share_status_ally.equalsIgnoreCase("1")) {
                    customViewHolder.layoutbio.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jo = new JSONObject(tic.health);
                        JSONObject dt = jo.getJSONObject("wt");
                        setBMStrip(dt, customViewHolder.bmWTCon, customViewHolder.textViewWTData);
                        dt = jo.getJSONObject("bp");
                        setBMStrip(dt, customViewHolder.bmBPCon, customViewHolder.textViewBPData);
                        dt = jo.getJSONObject("bg");
                        setBMStrip(dt, customViewHolder.bmBGCon, customViewHolder.textViewBGData);
                        dt = jo.getJSONObject("ch");
                        setBMStrip(dt, customViewHolder.bmCHCon, customViewHolder.textViewCHData);
                    } catch (JSONException e) {
                        customViewHolder.layoutbio.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
                try {
                    // btnRespond is visible only when the relation status is "AD"; its listener is
                    // attached whatever the status.
                    JSONObject jo = new JSONObject(tic.rel_status);
                    if (jo.getString("status").equalsIgnoreCase("AD"))
                        customViewHolder.btnRespond.setVisibility(View.VISIBLE);
                    else
                        customViewHolder.btnRespond.setVisibility(View.GONE);
                    customViewHolder.btnRespond.setClickable(true);
                    // The parsed object is copied into a final local so the anonymous click
                    // listener can capture it.
                    final JSONObject finalJo = jo;
                    customViewHolder.btnRespond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The relation object's "msg2" becomes the message of the accept
                                // and deny dialog for this ally's id.
                                createDialog(finalJo.getString("msg2"), tic.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Listeners are reattached on every bind and capture the current tic, so a
                // recycled holder always acts on the ally it now shows.
                customViewHolder.txtAcceptFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "accept");
                    }
                });
                customViewHolder.txtDenyFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "deny");
                    }
                });
                customViewHolder.txtCancelFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "cancel");
                    }
                });

                customViewHolder.txtMotiFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "motivate");
                    }
                });

                customViewHolder.txtGWSFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendAction(tic.id, "gws");
                    }
                });

                customViewHolder.txtINVFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteAlly(tic.id, tic.name);
                    }
                });

                customViewHolder.allymenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is inflated on each tap. The share and unshare items depend
                        // on this row's share_status, not on share_status_ally, so exactly one of
                        // them is shown.
                        PopupMenu popup = new PopupMenu(v.getContext(), v);
                        popup.inflate(R.menu.menu_community);
                        Menu m = popup.getMenu();
                        m.findItem(R.id.unsharehealth).setVisible(false);
                        m.findItem(R.id.sharehealth).setVisible(false);
                        if (tic.share_status.equalsIgnoreCase("1"))
                            m.findItem(R.id.unsharehealth).setVisible(true);
                        else
                            m.findItem(R.id.sharehealth).setVisible(true);
                        // The three relation items are then adjusted from rel_status.
                        setRelationMenu(tic.rel_status, m);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.sharehealth)
                                    FriendAction(tic.id, "share");
                                if (item.getItemId() == R.id.unsharehealth)
                                    FriendAction(tic.id, "unshare");
                                // unally goes through a confirmation dialog first, while share,
                                // unshare and rel_cancel are sent at once.
                                if (item.getItemId() == R.id.unally)
                                    handleUnallyRequest(tic.id);
                                // Setting and changing a relation open the same selection dialog
                                // built from rel_option.
                                if (item.getItemId() == R.id.setRelation)
                                    selectRelation(tic.id, tic.rel_option);
                                if (item.getItemId() == R.id.cancelRelation)
                                    FriendAction(tic.id, "rel_cancel");
                                if (item.getItemId() == R.id.changeRelation)
                                    selectRelation(tic.id, tic.rel_option);
                                return false;
                            }
                        });

                        // Show menu icons through the hidden MenuBuilder setter
                        try {
                            // If the menu class has no such method, the error is logged and the
                            // popup opens without icons; any other reflection failure is rethrown
                            // as a RuntimeException.
                            Method me = m.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                            me.setAccessible(true);
                            me.invoke(m, true);
                        } catch (NoSuchMethodException e) {
                            Log.e(TAG, "onMenuOpened", e);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                        popup.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (null != items ? items.size() : 0);
        }

    }
}
