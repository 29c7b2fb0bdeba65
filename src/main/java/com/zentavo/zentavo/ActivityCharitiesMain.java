/*
 * Opens as a dimmed popup window sized to a share of the screen, then reads the activity id and
 * charity id from the launching Intent's extras. The window setup happens before super.onCreate
 * and setContentView, since requestWindowFeature must be called before any content is added.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentavo.zentavo.helper.TLAllyList;

import java.util.ArrayList;

import org.json.JSONArray;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityCharitiesMain extends AppCompatActivity {
    int width, height;
    TLHelper hlp;
    TLStorage sto;
    ArrayList<TLAllyList> lstd = new ArrayList<TLAllyList>();
    private RecyclerView mRecyclerView;


    String act_id, ally_ids, unit;
    JSONArray jData;
    TextView txtAllies;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** Remove default title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /** Initialize Pop up feature */

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Keeps the popup itself fully opaque while dimming whatever lies behind it at 0.7.
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // The popup takes 90% of the screen width and 80% of its height; a 1080x1920 display gives
        // 972x1536, with the int cast truncating any fraction.
        width = (int) (width * .9);
        height = size.y;
        height = (int) (height * .8);
        getWindow().setLayout(width, height);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charities_main);

        hlp = new TLHelper(this);
        sto = new TLStorage(getApplicationContext());

        txtAllies = (TextView) findViewById(R.id.txtAllies);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        // getExtras returns null when the Intent carries no extras, so the caller must supply
        // them; ally_ids is read from the "charity_id" key.
        act_id = b.getString("act_id");
        ally_ids = b.getString("charity_id");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after teardown.
        Runtime.getRuntime().gc();
        System.gc();
    }
}
