/*
 * Hosts a four-page swipeable screen of meal categories with one tab per page, and keeps a
 * notification badge in the action bar. onCreate builds the pager, links the tab strip to it and
 * registers a receiver that refreshes the badge whenever a count-change broadcast arrives. Each
 * page change updates the toolbar title and tab icons, and broadcasts the new page index. The
 * badge count is read from and reset through the shared `sto` storage under the key "noti_count",
 * and the action bar items lead home or to the notification screen.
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

public class ActivityIPMain extends AppCompatActivity {

    TLHelper hlp;
    /**
     * Both items are assigned only in onCreateOptionsMenu, so they stay null until the options
     * menu has been built.
     */
    MenuItem mn_home, mn_notification;
    /**
     * Badge text view inside the notification item's custom action view; it stays null until the
     * menu exists, which is why the receiver checks it before refreshing.
     */
    TextView noti_count;
    private Toolbar toolbar;
    private ViewPager viewPager;
    ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private TLStorage sto;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The adapter must exist before setupViewPager runs, because that method fills this field
        // rather than creating its own adapter.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        hlp = new TLHelper(this);

        viewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(viewPager);
        sto = new TLStorage(this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are generated from the adapter's pages here, so updateTabIcon only finds tabs after
        // this call; the first page starts highlighted.
        tabLayout.setupWithViewPager(viewPager);
        updateTabIcon(0);

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);
        // Titles and icons are indexed by page position 0 to 3, in the same order the fragments
        // are added in setupViewPager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String[] event_titles = {"Breakfast", "Lunch", "Snacks", "Dinner"};
                ActionBar ab = getSupportActionBar();
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);
                ab.setTitle(event_titles[position]);
                updateTabIcon(position);
                broadcastIntent(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Refreshes the badge from storage when a "com.zentavo.zentavo.NCOUNT" broadcast arrives,
        // and skips it if the menu has not yet been built.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (noti_count != null) {
                    updateNotiCount();
                }
            }
        };
        // Registered for the whole activity lifetime and paired with the unregister call in
        // onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));
    }

    /**
     * Sends the selected page index as a string extra "pos" under the action "IP_UPDATE", so
     * selecting the third page sends "2" to any receiver registered for that action.
     */
    public void broadcastIntent(int pos) {
        Intent intent = new Intent();
        intent.setAction("IP_UPDATE");
        intent.putExtra("pos", "" + pos);
        sendBroadcast(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // Replaces the plain menu icon with a layout holding a count badge, so clicks arrive
        // through the listener on that view instead of onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        final RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening notifications resets the stored count to "0" first, so the badge is
                // hidden before the next screen starts.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                Intent i = new Intent(ActivityIPMain.this, ActivityNotification.class);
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
     * Hides the badge only when the stored text equals "0", ignoring case; any other value, such
     * as "3", is shown as it is. Callers must have created `sto` and `noti_count` first.
     */
    private void updateNotiCount() {
        String bg_count = sto.getValueString("noti_count");
        if (bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        } else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    private void updateTabIcon(int position) {
        int[] tabIcons_old = {
                R.drawable.ic_breakfast_grey_24dp,
                R.drawable.ic_lunch_grey_24dp,
                R.drawable.ic_snacks_grey_24dp,
                R.drawable.ic_dinner_grey_24dp
        };
        int[] tabIcons = {
                R.drawable.ic_breakfast_orange_24dp,
                R.drawable.ic_lunch_orange_24dp,
                R.drawable.ic_snacks_orange_24dp,
                R.drawable.ic_dinner_orange_24dp
        };

        // Resets every tab to its grey icon and then marks only the selected one orange; each tab
        // index must have an entry in both arrays.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons_old[i]);
        }
        tabLayout.getTabAt(position).setIcon(tabIcons[position]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean myret;
        // This branch shows a short message, because the click on the notification badge itself is
        // handled by the action-view listener.
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            myret = true;
        } else if (id == R.id.action_home) {
            // These flags clear the existing task and start the dashboard as the root of a new
            // one, and finish closes this screen as well.
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            myret = true;
        } else {
            myret = super.onOptionsItemSelected(item);
        }
        return myret;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The codes "bf", "ln", "sn" and "dn" fix the page order that the title and icon arrays
        // rely on.
        adapter.addFrag(FragmentIP.newInstance("bf"), "ONE");
        adapter.addFrag(FragmentIP.newInstance("ln"), "TWO");
        adapter.addFrag(FragmentIP.newInstance("sn"), "THREE");
        adapter.addFrag(FragmentIP.newInstance("dn"), "FOUR");
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds the pages in the order they are added and serves them by position; getCount follows
     * the size of the fragment list.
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

        public void removeFrag(int pos) {
        }

        // Tabs show icons only, so no title text
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Each navigation handler starts its target screen and then finishes this one, so pressing
     * back does not return here.
     */
    public void gotoSettings(View view) {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
        finish();
    }

    public void gotoActivityLog(View v) {
        Intent i = new Intent(this, SavedActivity.class);
        startActivity(i);
        finish();
    }

    public void gotoInviteAlly(View v) {
        Intent i = new Intent(this, ActivityInviteAlly.class);
        startActivity(i);
        finish();
    }

    public void gotoActivities(View v) {

    }
}
