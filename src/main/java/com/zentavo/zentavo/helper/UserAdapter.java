/*
 * Shows a list of chat contacts in a RecyclerView using the list_view_friends row layout. Each
 * bind fills one row from a DBTableUsers entry with its name, status line, a Glide-loaded image,
 * an unread-message badge and an optional section heading. It also sets a tap handler that opens
 * ChatActivity with that user's id, type, XMPP name and display name as extras. getLastSeen is a
 * separate static helper that turns a Unix time in seconds into a short last-seen label.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.ChatActivity;
import com.zentavo.zentavo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.CustomViewHolder> {

    Context mContext1;
    ArrayList<DBTableUsers> itemiList;
    private TLStorage sto;
    private TLHelper hlp;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here
     * once the adapter is notified.
     */
    public UserAdapter(Context context, ArrayList<DBTableUsers> itemiList) {
        this.mContext1 = context;
        this.itemiList = itemiList;
        sto = new TLStorage(mContext1);
        hlp = new TLHelper(mContext1);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the RecyclerView without attaching keeps the root's layout params
        // from XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_friends, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }
    String pre_type="";
    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        // For a null entry nothing below runs, and the recycled row keeps whatever it last showed.
        final DBTableUsers tic = itemiList.get(i);
        final  View v=customViewHolder.v;
        if(tic!=null){
            v.setClickable(true);
            // The listener is replaced on every bind, so a recycled row opens the chat for its
            // current user rather than the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext1, ChatActivity.class);
                    i.putExtra("chat_user_id", tic.pk_user_id);
                    i.putExtra("chat_user_type",tic.type);
                    i.putExtra("chat_user_xmpp",tic.xmpp_user);
                    i.putExtra("chat_user_name",tic.name);
                    mContext1.startActivity(i);
                }
            });
            ((TextView)v.findViewById(R.id.txtName)).setText(tic.name);
            if(tic.last_seen_status==null){
                tic.last_seen_status="";
            }
            // unread messages count
            if(tic.msg_count>0){
                v.findViewById(R.id.badge_count).setVisibility(View.VISIBLE);
                ((TextView)v.findViewById(R.id.badge_count)).setText(""+tic.msg_count);
            } else {
                v.findViewById(R.id.badge_count).setVisibility(View.GONE);
            }
            // user's side heading
           if(tic.type_display){
               v.findViewById(R.id.userTypeLayout).setVisibility(View.VISIBLE);
               if(tic.type.equalsIgnoreCase("C")) {
                   ((TextView) v.findViewById(R.id.txtUserType)).setText("Coaches");
               } else {
                   ((TextView) v.findViewById(R.id.txtUserType)).setText("Friends/Allies");
               }
           } else {
               v.findViewById(R.id.userTypeLayout).setVisibility(View.GONE);
           }
            ((TextView)v.findViewById(R.id.txtStatus)).setText(tic.type_title);
            v.findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
            ImageView img= (ImageView) v.findViewById(R.id.txtImage);
            Glide.with(mContext1).load(tic.image).centerCrop().into(img);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itemiList ? itemiList.size() : 0);
    }

    /**
     * timestamp is in seconds and must be non-null, since it is unboxed. Zero or a negative value
     * returns " Online ". A time on the current day returns " Today at " plus the time in the
     * hh:mm a pattern, such as " Today at 09:05 PM", and the previous day gives " Yesterday at
     * 09:05 PM". Older times return only the date in the "MMM d, yyyy" pattern. Days are compared
     * as formatted strings in the device's default time zone and locale.
     */
    public static String getLastSeen(Long timestamp) {
        String last_seen = "";
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
        Calendar cal = Calendar.getInstance();
        String dt_today=""+sdf.format(cal.getTime());
        cal.add(Calendar.DATE, -1);
        String ydate=""+sdf.format(cal.getTime());
        if (timestamp > 0) {
            Long l = timestamp * 1000L;
            Date date1 = new Date(l);
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
            String ls_time = df.format(date1);
            String ls_date=sdf.format(date1);
            if(dt_today.equalsIgnoreCase(ls_date)) {
                last_seen = " Today at " + ls_time;
            } else if(ydate.equalsIgnoreCase(ls_date)) {
                last_seen = " Yesterday at " + ls_time;
            } else {
                last_seen = ls_date;
            }
        } else {
            last_seen = " Online ";
        }
        return last_seen;
    }


    /**
     * Holds only the row's root view; child views are looked up by id on each bind.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public View v;

        public CustomViewHolder(View view) {
            super(view);
            this.v = view;
        }
    }

}
