/*
 * Shows the user's donated miles in two swipeable tabs, activity-wise first and charity-wise
 * second, with the toolbar subtitle and tab icons following the selected page, and a notification
 * badge in the action bar. onCreate fills the pager before linking the TabLayout, because the tabs
 * are built from the adapter's pages and setupTabIcons then needs tabs 0 and 1 to exist. The badge
 * text comes from the TLStorage key "noti_count". A broadcast with action
 * "com.zentavo.zentavo.NCOUNT" refreshes the badge, and tapping the badge resets the count to "0"
 * and opens the notification screen. The receiver registered in onCreate is unregistered in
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

public class ActivityDonatedMiles extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Badge text view inside the notification menu item; it stays null until onCreateOptionsMenu
     * runs, which is why updateNotiCount checks it first.
     */
    TextView noti_count;
    TLHelper hlp;
    MenuItem mn_home, mn_notification;
    /**
     * Storage shared by the badge refresh and the badge click handler; both read or write the
     * "noti_count" key.
     */
    private TLStorage sto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donated_miles);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar ab = getSupportActionBar();
        hlp = new TLHelper(this);
        viewPager = (ViewPager) findViewById(R.id.container);
        // Must run before tabLayout.setupWithViewPager, since the tabs are created from the
        // adapter's pages; without them getTabAt(0) in setupTabIcons would return null.
        setupViewPager(viewPager);
        ab.setTitle(R.string.title_donated_miles);
        ab.setSubtitle(R.string.title_activity_wise);
        sto = new TLStorage(this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        // The indicator height is in pixels. The same colour and height are set again on every
        // page change.
        tabLayout.setSelectedTabIndicatorHeight(8);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ActionBar ab = getSupportActionBar();

                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);
                ab.setSubtitle(R.string.title_activity_wise);
                // Positions follow the addFrag order in setupViewPager: 0 is the activity-wise
                // page and 1 the charity-wise page.
                if (position == 0) {
                    ab.setSubtitle(R.string.title_activity_wise);
                } else if (position == 1) {

                    ab.setSubtitle(R.string.title_charity_wise);
                }
                updateTabIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Refreshes the badge on any broadcast with the NCOUNT action while this activity exists.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                updateNotiCount();
            }
        };
        // Registered here and paired with unregisterReceiver in onDestroy; removing either side
        // breaks the pairing.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // A custom action view replaces the item's icon, and clicks on it do not reach
        // onOptionsItemSelected, so the click listener is attached to the view directly below.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        // First real refresh of the badge, since earlier calls returned early while noti_count was
        // null.
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the exact string "0", which is the value updateNotiCount hides, so the
                // badge disappears before the notification screen opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                Intent i = new Intent(ActivityDonatedMiles.this, ActivityNotification.class);
                startActivity(i);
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
     * Shows the badge only when the stored count is not exactly "0". Any other text, for example
     * "12", is shown as is. This needs a non-null stored value. Before the menu is inflated the
     * call is ignored; the badge is refreshed when the menu is created.
     */
    private void updateNotiCount() {
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }


    /**
     * Initial state matches page 0 being selected: tab 0 gets the orange running icon and tab 1
     * the grey globe icon.
     */
    private void setupTabIcons() {
        int[] tabIcons_old = {
                R.drawable.ic_running_orange_24dp,
                R.drawable.ic_globe_orange_24dp
        };
        tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
        tabIcons_old = new int[]{
                R.drawable.ic_running_grey_24dp,
                R.drawable.ic_globe_grey_24dp
        };
        tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
    }

    /**
     * Page 0 makes tab 0 orange and tab 1 grey, and page 1 does the reverse. Any other position
     * leaves the icons unchanged.
     */
    private void updateTabIcon(int position) {
        int[] tabIcons_old = {
                R.drawable.ic_running_grey_24dp,
                R.drawable.ic_globe_grey_24dp
        };
        int[] tabIcons = {
                R.drawable.ic_running_orange_24dp,
                R.drawable.ic_globe_orange_24dp
        };
        if (position == 0) {
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
        } else if (position == 1) {
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if (id == R.id.action_home) {
            // NEW_TASK together with CLEAR_TASK clears the current task, so the dashboard becomes
            // its only activity. finish also closes this screen.
            Intent i = new Intent(ActivityDonatedMiles.this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The order of addFrag calls sets the page positions that onPageSelected and updateTabIcon
     * rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentActWiseMiles(), "ONE");
        adapter.addFrag(new FragmentCharityWiseMiles(), "TWO");
        viewPager.setAdapter(adapter);
    }

    /**
     * Each navigation handler starts its screen and then finishes this one, so Back does not
     * return here.
     */
    public void gotoSettings(View v) {
        Intent i = new Intent(ActivityDonatedMiles.this, SettingActivity.class);
        startActivity(i);
        finish();
    }

    public void gotoActivityLog(View v) {
        Intent i = new Intent(ActivityDonatedMiles.this, SavedActivity.class);
        startActivity(i);
        finish();
    }

    public void gotoActivities(View v) {

    }

    public void gotoInviteAlly(View v) {
        Intent i = new Intent(ActivityDonatedMiles.this, ActivityInviteAlly.class);
        startActivity(i);
        finish();
    }

    /**
     * Keeps the pages in a list indexed by position, with the count equal to the list size. All
     * pages are added before setAdapter, and addFrag does not notify the adapter of changes. The
     * stored titles are never returned, so the tabs show icons only.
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
            return null;
        }
    }
}
