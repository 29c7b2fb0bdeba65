/*
 * Hosts a five-page beverage pager (water, milk, soda, juice, beer) under a toolbar with icon-only
 * tabs, plus a notification badge in the action bar. Selecting a page changes both the toolbar
 * title and the orange or grey tab icons, so the title array, both icon arrays and the fragment
 * order in setupViewPager must stay in the same order. The badge shows the "noti_count" value from
 * TLStorage. It is refreshed when the menu is built and when the NCOUNT broadcast arrives, and it
 * is reset to "0" when tapped. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityBeverageIntake extends AppCompatActivity {
    private TLStorage sto;
    private Toolbar toolbar;

    /**
     * Badge text view, null until onCreateOptionsMenu inflates the badge layout, which is why the
     * receiver checks it before updating.
     */
    TextView noti_count;
    MenuItem mn_home, mn_notification;
    TLHelper hlp;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BroadcastReceiver  broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beverage_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is used here
        // and in onPageSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        hlp = new TLHelper(this);

        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter is set before tabLayout.setupWithViewPager, which builds one tab per adapter
        // page.
        setupViewPager(viewPager);

        sto = new TLStorage(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager because getTabAt only returns tabs once they exist; page 0
        // is highlighted to match the pager's initial page.
        updateTabIcon(0);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Indexed by page position, so entry order must match the fragment order in
                // setupViewPager; for example, position 3 gives "Fruit Juice".
                String[] event_titles = {"Water", "Milk", "Soda", "Fruit Juice", "Beer"};
                ActionBar ab = getSupportActionBar();

                // The indicator colour and height are applied again on every selection, alongside
                // the icon swap below.
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);
                ab.setTitle(event_titles[position]);

                updateTabIcon(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Refreshes the badge whenever the NCOUNT broadcast arrives. The badge view is only
        // created in onCreateOptionsMenu, so a broadcast arriving before the menu is built is
        // skipped; the menu shows the stored count once it is built.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (noti_count != null) {
                    updateNotiCount();
                }

            }
        };
        // The filter matches only this exact action string; the receiver is paired with the
        // unregisterReceiver call in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.zentavo.zentavo.NCOUNT");
        registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this close animation replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.activityclose, R.anim.activityclose2);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);

        mn_notification = menu.findItem(R.id.action_notification);
        // Replaces the plain menu icon with the badge layout, so taps land on the click listener
        // set below on its root view.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);

        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);

        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        // Shows the stored count right away, which covers broadcasts skipped while noti_count was
        // still null.
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the stored count before refreshing hides the badge; the notification
                // screen is opened after that.
                sto.setValueString("noti_count", "0");

                updateNotiCount();
                startActivity(new Intent(ActivityBeverageIntake.this, ActivityNotification.class));
            }
        });

        return true;
    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Hides the badge when the stored count is exactly "0" and otherwise shows the stored string
     * unchanged, so "3" displays "3". noti_count must already be set.
     */
    private void updateNotiCount()
    {
        String bg_count = sto.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0"))
        {
            noti_count.setVisibility(View.GONE);
        }
        else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    /**
     * Resets all five tabs to grey, then sets the selected tab to orange; for position 2, soda
     * turns orange and the rest stay grey. Both arrays and the loop bound of 5 assume exactly five
     * tabs in pager order.
     */
    private void updateTabIcon(int position){
        int[] tabIcons_old = {
                R.drawable.ic_bi_water_grey_24dp,
                R.drawable.ic_bi_milk_grey_24dp,
                R.drawable.ic_bi_soda_grey_24dp,
                R.drawable.ic_bi_juice_grey_24dp,
                R.drawable.ic_bi_beer_grey_24dp
        };

        int[] tabIcons = {
                R.drawable.ic_bi_water_orange_24dp,
                R.drawable.ic_bi_milk_orange_24dp,
                R.drawable.ic_bi_soda_orange_24dp,
                R.drawable.ic_bi_juice_orange_24dp,
                R.drawable.ic_bi_beer_orange_24dp
        };

        for (int x=0; x<5; x++){
            tabLayout.getTabAt(x).setIcon(tabIcons_old[x]);
        }
        tabLayout.getTabAt(position).setIcon(tabIcons[position]);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if(id == R.id.action_home) {
            // CLEAR_TASK together with NEW_TASK starts the dashboard as the root of a fresh task,
            // removing this screen and everything below it; finish then ends this instance.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {

            // Other items, including the Up arrow enabled in onCreate, go to the default handling.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void setupViewPager(ViewPager viewPager) {
        // Pages are numbered in the order they are added, which is the order the title and icon
        // arrays rely on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFrag(new FragmentBIWater(), "ONE");
        adapter.addFrag(new FragmentBIMilk(), "TWO");

        adapter.addFrag(new FragmentBISoda(), "THREE");
        adapter.addFrag(new FragmentBIJuice(), "FOUR");
        adapter.addFrag(new FragmentBIBeer(), "FIVE");

        viewPager.setAdapter(adapter);
    }

    /**
     * Holds fragments and titles in two parallel lists filled by addFrag; getItem and getCount
     * read only the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning null leaves the tab text empty, so the tabs show only the icons set by
            // updateTabIcon.
            return null;
        }
    }


    public void gotoActivities(View v)
    {

    }
    public void gotoSettings(View v)
    {
        // Each of these navigation handlers starts its target and then finishes this activity, so
        // pressing back does not return here.
        startActivity(new Intent(ActivityBeverageIntake.this, SettingActivity.class));
        finish();
    }
    public void gotoActivityLog(View v)
    {
        startActivity(new Intent(ActivityBeverageIntake.this, SavedActivity.class));
        finish();

    }
    public void gotoInviteAlly(View v){
        startActivity(new Intent(this, ActivityInviteAlly.class));
        finish();

    }

}
