/*
 * Lists coaches in two tabs, each a FragmentCoachAvailable made with its own list key, "open" or
 * "tulasi". The activity keeps the current filter in its fields, sends it to CoachFilterActivity
 * to prefill the form, and applies the returned filter to every tab. Reload taps from inside a tab
 * are routed back to the fragment that owns the tapped view.
 */
package com.zentavo.zentavo;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finding coaches to connect to: self-employed and official coaches in two tabs. The filter popup
 * applies to both lists.
 */
public class CoachAddActivity extends AppCompatActivity {

    /**
     * The index into tabs is the pager position, and titles must line up with it by index.
     */
    FragmentCoachAvailable[] tabs = {FragmentCoachAvailable.newInstance("open"), FragmentCoachAvailable.newInstance("tulasi")};
    String[] titles = {"Self Employed", "Official"};

    /**
     * An empty filter field means no filter on that field. Each field round-trips through
     * CoachFilterActivity.
     */
    String filter_name = "";
    String filter_prof_id = "";
    String filter_prof_name = "";
    String filter_city_zip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_add);
        getSupportActionBar().setTitle("Find a Coach");

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pager may hand back a restored fragment; keep the one actually shown.
                tabs[position] = (FragmentCoachAvailable) super.instantiateItem(container, position);
                return tabs[position];
            }

            @Override
            public int getCount() {
                // The tab count comes from tabs, so titles needs at least as many entries.
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void openFilter(View v) {
        Intent i = new Intent(this, CoachFilterActivity.class);
        i.putExtra("filter_name", filter_name);
        i.putExtra("filter_prof_id", filter_prof_id);
        i.putExtra("filter_prof_name", filter_prof_name);
        i.putExtra("filter_city_zip", filter_city_zip);
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CoachFilterActivity answers 1 with all four filters, "" for a cleared one.
        if (requestCode == 1 && resultCode == 1) {
            filter_name = data.getStringExtra("filter_name");
            filter_prof_id = data.getStringExtra("filter_prof_id");
            filter_prof_name = data.getStringExtra("filter_prof_name");
            filter_city_zip = data.getStringExtra("filter_city_zip");
            // Every tab gets the same name, profession id and city or zip. filter_prof_name is
            // kept only to prefill the filter screen next time.
            for (FragmentCoachAvailable f : tabs) {
                f.getFilteredResponse(filter_name, filter_prof_id, filter_city_zip);
            }
        }
    }

    /**
     * A fragment's reload view calls its host; the tab whose view was tapped reloads.
     */
    public void reloadContent(View v) {
        for (FragmentCoachAvailable f : tabs) {
            // Tabs are matched by view identity: only the fragment whose own serverDataReload view
            // is v reloads.
            if (f.windows.findViewById(R.id.serverDataReload) == v) {
                f.reloadContent(v);
            }
        }
    }
}
