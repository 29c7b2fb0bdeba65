/*
 * Lists the employer's events and lets the user sign up alone or with family members. The fetch
 * fills lstd, and ItemAdapter renders it. Each row offers one of two paths: a single sign-up,
 * which is confirmed in a dialog and applied locally, or a family sign-up, which opens
 * ActivityEventFamily for a result. The chosen allies come back through onActivityResult and are
 * posted by saveFamilyResponse, and the list is then refetched in reload mode, which skips the
 * loader and reuses the existing adapter. The fields signup_event_id and ally_ids carry state
 * between these steps, so the button tap must come before the dialog or activity it opens.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLEventList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class FragmentEventsEmployer extends Fragment {
    private static final String TAG = FragmentEventsEmployer.class.getSimpleName();
    /**
     * Built in onCreateView from the application context; it supplies the device id, the loader
     * dialog, toasts and the responseSaved check.
     */
    private TLHelper hlp;
    private TLStorage sto;
    /**
     * Holds the application context. Dialogs use a row view's context instead, because a dialog
     * cannot be shown from this one.
     */
    public Context mContext;
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    Parcelable state;
    /**
     * The last data array received with status "1". renderData reads it, so it must be set before
     * that call.
     */
    JSONArray jData;
    LinearLayout serverDataReload;
    /**
     * Sent to ActivityEventFamily and posted as family_ids. It is replaced by the "allies" extra
     * each time that activity returns with result code 1.
     */
    String ally_ids;
    /**
     * Shared by reference with ItemAdapter. renderData refills it in place, which is what lets the
     * reload path simply notify the existing adapter.
     */
    ArrayList<TLEventList> lstd;
    public View windows;
    /**
     * Id of the event whose sign-up or family button was tapped last. saveResponse reads it, and
     * so does saveFamilyResponse once ActivityEventFamily returns.
     */
    String signup_event_id = "";
    View curr_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        windows = inflater.inflate(R.layout.fragment_events, container, false);
        hlp = new TLHelper(mContext);
        sto = new TLStorage(mContext);
        // Reset on each view creation, so the first family screen opened starts with no allies.
        ally_ids = "";

        mRecyclerView = windows.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        serverDataReload = (LinearLayout) windows.findViewById(R.id.serverDataReload);
        serverDataReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadContent(view);
            }
        });
        lstd = new ArrayList<TLEventList>();
        // The first load passes false, so the loader is shown and a new adapter is created.
        initServerData(false);
        return windows;
    }

    /**
     * With reload false, shows the loader and later builds a new adapter. With reload true, as
     * after a family sign-up, the loader is skipped and the existing adapter is notified instead.
     * The request posts the same fields as the coach list, including type "C". Status "1" rebuilds
     * the rows, any other status shows the no-data panel, and a JSON error or transport failure
     * shows the reload panel.
     */
    private void initServerData(final Boolean reload) {
        if (!reload) {
            showLoader();
        }
        HashMap<String, String> req_data = new HashMap<>();
        req_data.put("device_id", hlp.getDeviceID());
        req_data.put("device_type", "A");
        req_data.put("type", "C");
        req_data.put("reg_id", sto.getValueString("reg_id"));
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_GET_EVENTS_EMPLOYER, req_data, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                // Runs on every response, reload or not. It makes mainContainer visible before the
                // status check below can hide it again.
                hideLoader();
                Log.e("Response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equalsIgnoreCase("1")) {
                        jData = jObj.getJSONArray("data");
                        // A malformed element makes renderData throw JSONException, which the
                        // catch below turns into a toast and the reload panel.
                        renderData(reload);
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.GONE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
                    } else {
                        windows.findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);
                        windows.findViewById(R.id.mainContainer).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    hlp.showToast("Unknown Response");
                    Log.e("Response", response);
                    e.printStackTrace();
                    showReload();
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
     * Refills lstd in place from jData, clearing it first so a refetch replaces rows instead of
     * appending. When reload is true, an adapter from an earlier non-reload render must already
     * exist, since only notifyDataSetChanged is called. The reload path is reached only through a
     * family sign-up on a rendered row, which keeps that true.
     */
    public void renderData(final Boolean reload) throws JSONException {
        lstd.clear();
        int datasize = jData.length();
        for (int i = 0; i < datasize; i++) {
            JSONObject jo = jData.getJSONObject(i);
            TLEventList ral = new TLEventList(jo);
            lstd.add(ral);
        }

        if (reload) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ItemAdapter(mContext, lstd);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Asks for confirmation using the row view's context. Yes runs saveResponse on that row view,
     * and No only dismisses the dialog.
     */
    public void SignupProcess(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MaterialThemeDialog);
        builder.setTitle(R.string.title_confirm_signup);
        builder.setMessage(R.string.msg_confirm_signup);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveResponse(v);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens ActivityEventFamily with the current ally_ids and signup_event_id under request code
     * 1, which onActivityResult checks. The sign-up itself waits until that activity returns.
     */
    public void SignupFamilyProcess(View v) {
        Intent i = new Intent(mContext, ActivityEventFamily.class);
        i.putExtra("ally_ids", ally_ids);
        i.putExtra("event_id", signup_event_id);
        startActivityForResult(i, 1);
        curr_view = v;
    }

    /**
     * Signs up the current user alone for signup_event_id and, when the response status is "1",
     * marks the matching event as signed and updates the given row's views.
     */
    public void saveResponse(final View v) {
        // Captured before the request so the callback marks the event that was sent, even if
        // another tap changes signup_event_id in the meantime.
        final String event_id = signup_event_id;
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("event_id", signup_event_id);

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                Log.e("Output", output);
                hlp.hideLoader();
                // The list and row change only when hlp.responseSaved accepts the output. A
                // rejected or failed request leaves the button visible for another try.
                if (hlp.responseSaved(output)) {
                    // Every entry with the same id is marked, so duplicate ids stay consistent.
                    for (TLEventList lst : lstd) {
                        if (event_id.equals(lst.evnt_id)) {
                            lst.signed = "1";
                        }
                    }
                    v.findViewById(R.id.txtSignedUp).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.btnSignup).setVisibility(View.GONE);
                    // The notify rebinds all rows from lstd, where the matching entry now has
                    // signed "1". The row therefore shows the same state as the direct view update
                    // above.
                    adapter.notifyDataSetChanged();
                    hlp.showToast("Your Response has been Saved Successfully");
                }
            }

            @Override
            public void processFailed(int responseCode, String output) {
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    /**
     * Posts the sign-up for the event stored when the family button was tapped, with the allies
     * picked in ActivityEventFamily as family_ids.
     */
    public void saveFamilyResponse() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));
        params.put("event_id", signup_event_id);
        params.put("family_ids", ally_ids);

        hlp.showLoader("Please Wait...");
        TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_EVENT_PARTICIPATE, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                // The list is refetched in reload mode on every finished response, before
                // responseSaved is checked. The family sign-up state shown therefore comes from
                // the server's family_reg_status and is never set locally.
                initServerData(true);
                Log.e("Output", output);
                hlp.hideLoader();
                if (!hlp.responseSaved(output)) {
                    return;
                }
                hlp.showToast("Your Response has been Saved Successfully");
            }

            @Override
            public void processFailed(int responseCode, String output) {
                // A transport failure neither refetches the list nor changes the row.
                hlp.hideLoader();
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
            }
        });
        requestHttp.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the family screen's request code 1 is handled, and only with result code 1. That
        // value equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so ActivityEventFamily must
        // set that exact code. A cancelled return (0) leaves ally_ids and the list unchanged.
        if (requestCode == 1) {
            if (resultCode == 1) {
                ally_ids = data.getStringExtra("allies");
                saveFamilyResponse();
            }
        }
    }

    /**
     * Hides the reload panel and retries as a first load, so the loader shows and a new adapter
     * replaces the old one.
     */
    public void reloadContent(View v) {
        windows.findViewById(R.id.serverDataReload).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
        initServerData(false);
    }

    /**
     * Swaps serverDataContainer out for the reload panel after a failed or unparseable fetch.
     */
    public void showReload() {
        windows.findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
        windows.findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
    }


    /**
     * Hides the loader and shows mainContainer. Every response calls this, but only a non-reload
     * fetch calls showLoader first.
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
     * Adapter over lstd. Each row shows exactly one of two sign-up sections, chosen by the item's
     * family_status. Every bind sets the visibility of both sections, so recycled rows carry no
     * state from their previous item.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<TLEventList> items;
        private Context mContext1;

        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView txtImage;
            private TextView txtTitle;
            private TextView txtPostedBy;
            private TextView txtActivities;
            private TextView txtSignedUp;
            private TextView txtFamilySignedUp;
            private TextView txtEventDate;
            private LinearLayout layoutSignup;
            private LinearLayout layoutFamilySignup;

            private Button btnSignup;
            private Button btnFamilySignup;
            /**
             * The row's root view, passed to SignupProcess or SignupFamilyProcess so later steps
             * can reach this row's views.
             */
            public View curr_view;

            public CustomViewHolder(View view) {
                super(view);
                view.setClickable(true);
                view.setOnClickListener(this);
                txtImage = (ImageView) view.findViewById(R.id.txtImage);
                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtPostedBy = (TextView) view.findViewById(R.id.txtPostedBy);
                txtActivities = (TextView) view.findViewById(R.id.txtActivities);
                txtSignedUp = (TextView) view.findViewById(R.id.txtSignedUp);
                txtFamilySignedUp = (TextView) view.findViewById(R.id.txtFamilySignedUp);
                txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
                layoutSignup = (LinearLayout) view.findViewById(R.id.layoutSignup);
                layoutFamilySignup = (LinearLayout) view.findViewById(R.id.layoutFamilySignup);
                btnSignup = (Button) view.findViewById(R.id.btnSignup);
                btnFamilySignup = (Button) view.findViewById(R.id.btnFamilySignup);
                curr_view = view;
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) while the row's position is not yet
                // known; such a click is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // lstd is the adapter's own list, so the position indexes the same entries that
                // were bound.
                TLEventList lst = lstd.get(position);
                Intent i = new Intent(mContext, ActivityEventDetails.class);
                i.putExtra("event_id", lst.evnt_id);
                i.putExtra("type", "E");
                startActivity(i);
            }

        }

        public ItemAdapter(Context context, ArrayList<TLEventList> items) {
            this.items = items;
            this.mContext1 = context;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_view_events, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {
            final TLEventList tic = items.get(i);
            if (tic != null) {
                customViewHolder.txtTitle.setText(tic.event_name);
                customViewHolder.txtEventDate.setText(tic.start_date + " to " + tic.end_date);
                customViewHolder.txtPostedBy.setText(tic.posted_by);
                customViewHolder.txtActivities.setText(tic.event_activity);
                Glide.with(mContext1).load(tic.image).centerCrop().into(customViewHolder.txtImage);

                // family_status "0" in any case shows the single section, driven by signed. Any
                // other value shows the family section, driven by family_reg_status. For example,
                // family_status "1" with family_reg_status "0" shows btnFamilySignup.
                if (tic.family_status.equalsIgnoreCase("0")) {
                    customViewHolder.layoutSignup.setVisibility(View.VISIBLE);
                    customViewHolder.layoutFamilySignup.setVisibility(View.GONE);
                    if (tic.signed.equalsIgnoreCase("1")) {
                        customViewHolder.txtSignedUp.setVisibility(View.VISIBLE);
                        customViewHolder.btnSignup.setVisibility(View.GONE);
                    } else {
                        customViewHolder.txtSignedUp.setVisibility(View.GONE);
                        customViewHolder.btnSignup.setVisibility(View.VISIBLE);
                    }

                    // Rebound on every bind so the listener captures this row's item. The id is
                    // stored in the shared field before the dialog opens.
                    customViewHolder.btnSignup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signup_event_id = tic.evnt_id;
                            SignupProcess(customViewHolder.curr_view);
                        }
                    });
                } else {
                    customViewHolder.layoutSignup.setVisibility(View.GONE);
                    customViewHolder.layoutFamilySignup.setVisibility(View.VISIBLE);
                    if (tic.family_reg_status.equalsIgnoreCase("1")) {
                        customViewHolder.txtFamilySignedUp.setVisibility(View.VISIBLE);
                        customViewHolder.btnFamilySignup.setVisibility(View.GONE);
                    } else {
                        customViewHolder.txtFamilySignedUp.setVisibility(View.GONE);
                        customViewHolder.btnFamilySignup.setVisibility(View.VISIBLE);
                    }

                    // Stores this item's id in the shared field, which must hold until
                    // ActivityEventFamily returns and saveFamilyResponse reads it.
                    customViewHolder.btnFamilySignup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signup_event_id = tic.evnt_id;
                            SignupFamilyProcess(customViewHolder.curr_view);
                        }
                    });
                }
            }
        }


        @Override
        public int getItemCount() {
            // A null list counts as no rows rather than throwing.
            return (null != items ? items.size() : 0);
        }
    }
}
