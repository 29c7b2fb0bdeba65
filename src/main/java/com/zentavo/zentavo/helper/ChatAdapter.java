/*
 * Binds chat messages into list_chat rows, showing either the incoming or the outgoing bubble, a
 * delivery status icon, the time and an optional date header. Binding has a side effect: an
 * incoming message still in status P or D is switched to S in the list and reported as seen
 * through MyService.xmpp, so the report goes out when the row is first displayed. The per-row
 * flags dateview and bubblearrow are read from the model, not computed here.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavo.zentavo.MyService;
import com.zentavo.zentavo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.CustomViewHolder> {

    ArrayList<DBTableChats> itemiList;
    Context mContext1;


    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public View v;
        public CustomViewHolder(View view) {
            super(view);
            this.v = view;

        }

    }

    public ChatAdapter(Context con, ArrayList<DBTableChats> itemiList) {
        this.mContext1 = con;
        this.itemiList = itemiList;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_chat, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

        DBTableChats tic = itemiList.get(i);

        if (tic.direction.equalsIgnoreCase("in")) {
            if (tic.status.equalsIgnoreCase("P") || tic.status.equalsIgnoreCase("D")) {
                // The model is changed before the call, so rebinding the same message finds S and
                // does not report it again.
                tic.status = "S"; //seen
                MyService.xmpp.updateSeen("" + tic.pk_chat_id, tic.xmpp_user, "" + tic.msg_from);
            }
        }

        View v = customViewHolder.v;
        // Rows are recycled, so all three sections are hidden first and only those this message
        // needs are shown again; a direction other than "in" or "out" leaves both bubbles hidden.
        v.findViewById(R.id.msgDate).setVisibility(View.GONE);
        v.findViewById(R.id.msgIn).setVisibility(View.GONE);
        v.findViewById(R.id.msgOut).setVisibility(View.GONE);

        if (tic.direction.equalsIgnoreCase("in")) {
            v.findViewById(R.id.msgIn).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.txtMsgIn)).setText(tic.msg);
        }

        if (tic.direction.equalsIgnoreCase("out")) {
            v.findViewById(R.id.msgOut).setVisibility(View.VISIBLE);
            ((TextView)v.findViewById(R.id.txtNameOut)).setText(tic.name);
            ((TextView)v.findViewById(R.id.txtMsgOut)).setText(tic.msg);
        }

        ImageView tmgStatus = (ImageView)v.findViewById(R.id.imgStatus);

        // These checks run after the seen update above, so an incoming message that was P or D
        // already shows the S icon.
        if (tic.status.equalsIgnoreCase("U")) {
            tmgStatus.setImageResource(R.drawable.ic_clock_18);
        }
        if (tic.status.equalsIgnoreCase("P")) {
            tmgStatus.setImageResource(R.drawable.ic_tick_18);
        }
        if (tic.status.equalsIgnoreCase("D")) {
            tmgStatus.setImageResource(R.drawable.ic_tick_double_18);
        }
        if (tic.status.equalsIgnoreCase("S")) {
            tmgStatus.setImageResource(R.drawable.ic_tick_double_blue_18);
        }

        // msg_timestamp holds seconds as text, e.g. "90" becomes 90000 ms; a value that is not
        // numeric makes parseLong throw.
        Date date = new Date(Long.parseLong(tic.msg_timestamp)*1000);
        SimpleDateFormat df = new SimpleDateFormat("h:mm a");

        ((TextView)v.findViewById(R.id.txtTimeOut)).setText(df.format(date));
        ((TextView)v.findViewById(R.id.txtTimeIn)).setText(df.format(date));

        if (tic.dateview) {
            v.findViewById(R.id.msgDate).setVisibility(View.VISIBLE);
            // Days are compared as formatted strings in the default locale and time zone, so any
            // time on the current calendar day reads "Today" and any time on the day before reads
            // "Yesterday".
            SimpleDateFormat df2 = new SimpleDateFormat("MMM d, yyyy");
            String msg_date = df2.format(date);

            Date date_today = new Date();
            String today = df2.format(date_today);

            Date dyesterday = new Date();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            String ydate = ""+ df2.format(cal.getTime()) ;

            if (msg_date.equalsIgnoreCase(today)) {
                ((TextView)v.findViewById(R.id.txtDate)).setText("Today");
            } else {
                if (msg_date.equalsIgnoreCase(ydate)) {
                    ((TextView)v.findViewById(R.id.txtDate)).setText("Yesterday");
                } else {
                    ((TextView)v.findViewById(R.id.txtDate)).setText(msg_date);
                }
            }
        }

        // Only the visible bubble's background changes, and any direction other than "in" is
        // treated as outgoing here; bubblearrow true picks the plain balloon, false the _ext
        // variant.
        if (!tic.bubblearrow) {
            if (tic.direction.equalsIgnoreCase("in")) {
                v.findViewById(R.id.bubbleIn).setBackgroundResource(R.drawable.balloon_incoming_normal_ext);
            } else {
                v.findViewById(R.id.bubbleOut).setBackgroundResource(R.drawable.balloon_outgoing_normal_ext);
            }
        } else {
            if (tic.direction.equalsIgnoreCase("in")) {
                v.findViewById(R.id.bubbleIn).setBackgroundResource(R.drawable.balloon_incoming_normal);
            } else {
                v.findViewById(R.id.bubbleOut).setBackgroundResource(R.drawable.balloon_outgoing_normal);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itemiList ? itemiList.size() : 0);
    }

}
