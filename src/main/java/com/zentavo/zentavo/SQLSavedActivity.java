/*
 * Lists the 50 newest rows of the local activity table, newest first, in a RecyclerView, with each
 * stored field shown as labelled text. The query runs once in onCreate, and the list is not
 * reloaded afterwards. Tapping a row opens SQLSavedDetailsActivity with that row's id as a string
 * extra named "id", which the details screen uses to look up the row's recorded locations.
 */
package com.zentavo.zentavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentavo.zentavo.helper.DBHelper;
import com.zentavo.zentavo.helper.DBTableActivity;

import java.util.ArrayList;

public class SQLSavedActivity extends AppCompatActivity
{
    private RecyclerView mRecyclerView;
    private ItemAdapter adapter;
    /**
     * The same list is handed to the adapter as items and read by the row click handler, so an
     * adapter position indexes both.
     */
    private  ArrayList<DBTableActivity> ta;
    private DBHelper db;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlsaved);

        mRecyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        db=new DBHelper(this);
        // ORDER BY id DESC with LIMIT 50 returns the most recent 50 rows, assuming ids increase as
        // rows are added.
        ta = db.selectActivity("SELECT * FROM activity ORDER BY id DESC LIMIT 50");
        adapter = new ItemAdapter(this,ta);
        mRecyclerView.setAdapter(adapter);



    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {
        private ArrayList<DBTableActivity> items;
        private Context mContext;
        public ItemAdapter(Context context, ArrayList<DBTableActivity> items) {
            this.items = items;
            mContext=context;
        }
        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Passing the RecyclerView as the root, without attaching, means the row's layout
            // params from XML are applied when the view is inflated.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_sql_activity, parent, false);
            CustomViewHolder viewHolder = new CustomViewHolder(view);
            return viewHolder;
        }
        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int i)
        {

            DBTableActivity tic = items.get(i);
            // A null entry is skipped, and none of the row's TextViews are set for it.
            if(tic!=null)
            {
                customViewHolder.txtTitle.setText(tic.name);
                customViewHolder.txtListId.setText("Id: "+tic.id);
                customViewHolder.txtActId.setText("Act Id: "+tic.activity_id);
                customViewHolder.txtSync.setText("Sync: "+tic.sync);
                customViewHolder.txtDistance.setText("Distance: "+tic.distance);
                customViewHolder.txtDuration.setText("Duration: "+tic.duration);
                customViewHolder.txtPace.setText("Pace: "+tic.pace);
                customViewHolder.txtCalories.setText("Calories: "+tic.calories);
                customViewHolder.txtTime.setText("Time: "+tic.timestamp);

            }

        }



        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of throwing.
            return (null != items ? items.size() : 0);
        }



        public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView txtTitle, txtListId, txtActId, txtSync, txtDuration, txtDistance, txtPace, txtCalories, txtTime;

            public CustomViewHolder(View view) {
                super(view);
                // The whole row view takes clicks, not only its text fields.
                view.setClickable(true);
                view.setOnClickListener(this);

                txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                txtListId = (TextView) view.findViewById(R.id.txtListId);
                txtActId = (TextView) view.findViewById(R.id.txtActId);
                txtSync=(TextView)view.findViewById(R.id.txtSync);
                txtDuration=(TextView)view.findViewById(R.id.txtDuration);
                txtDistance=(TextView)view.findViewById(R.id.txtDistance);
                txtPace=(TextView)view.findViewById(R.id.txtPace);
                txtCalories=(TextView)view.findViewById(R.id.txtCalories);
                txtTime=(TextView)view.findViewById(R.id.txtTime);

            }

            @Override
            public void onClick(View v)
            {
                // The holder's current adapter position matches the index in ta because ta and the
                // adapter's items are the same list.
                int position = getAdapterPosition();
                final DBTableActivity lst=ta.get(position);
                // Sent as a string because SQLSavedDetailsActivity reads the extra with getString.
                String id=Long.toString(lst.id);

                Intent i=new Intent(mContext,SQLSavedDetailsActivity.class);
                i.putExtra("id",id);
                startActivity(i);

            }



        }
    }
}
