/*
 * Hosts four meal tabs (breakfast, lunch, snacks, dinner) in a ViewPager tied to a TabLayout,
 * highlighting the selected tab's icon and setting the action bar title on each page change. A
 * notification badge in the top menu mirrors the stored "noti_count" value. The badge is refreshed
 * when the menu is built, when it is tapped, and on each NCOUNT broadcast received while the
 * activity exists. The receiver is registered in onCreate and unregistered in onDestroy.
 * RECIPE_RESPONSE is the result code the recipe details screen sets after a save.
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

public class ActivityRecipeMain extends AppCompatActivity {
    private BroadcastReceiver broadcastReceiver;

    /**
     * Top Action Menu
     */
    MenuItem mn_home;
    MenuItem mn_notification;

    /**
     * Result code shared with ActivityRecipeDetails, which sets it after a followed choice has
     * been saved.
     */
    public static int RECIPE_RESPONSE = 256;
    /**
     * Badge text inside the notification action view; updateNotiCount dereferences it, so it needs
     * the menu to have been built.
     */
    TextView noti_count;
    TLHelper hlp;

    private TLStorage sto;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hlp = new TLHelper(this);
        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter is attached before setupWithViewPager, so the TabLayout creates one tab per
        // page; updateTabIcon(0) then needs those tabs to exist.
        setupViewPager(viewPager);
        sto = new TLStorage(this);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        updateTabIcon(0);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Titles follow the order of setupViewPager's addFrag calls, so selecting position
                // 1 titles the bar "Lunch". The indicator colour and height are reapplied on every
                // selection.
                String[] event_titles = {"Breakfast", "Lunch", "Snacks", "Dinner"};
                ActionBar ab = getSupportActionBar();
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);
                ab.setTitle(event_titles[position]);
                updateTabIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // noti_count is assigned only in onCreateOptionsMenu, so a broadcast that arrives
                // before the menu exists is skipped; the menu shows the stored count when created.
                if (noti_count != null) {
                    updateNotiCount();
                }
            }
        };

        // Registered for the whole lifetime of the activity and paired with the unregister in
        // onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // The notification item gets a custom layout so a count badge can be drawn. Taps on that
        // view go to the listener below, not to onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the stored count before opening the list hides the badge at once, e.g.
                // "3" becomes "0" and the badge is gone.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityRecipeMain.this, ActivityNotification.class));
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
     * Any stored value other than "0" is shown as is, e.g. "12" is displayed as 12 on the badge.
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

    /**
     * Resets every tab to its grey icon and then gives the selected tab its orange icon. Position
     * 2 leaves tabs 0, 1 and 3 grey and sets the orange snacks icon. Both arrays hold four icons,
     * so the tab count must not exceed four.
     */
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

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons_old[i]);
        }
        tabLayout.getTabAt(position).setIcon(tabIcons[position]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
        } else if (id == R.id.action_home) {
            Intent i = new Intent(this, DashboardActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * The order of fragments here fixes the tab order that onPageSelected's titles and
     * updateTabIcon's icon arrays rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentRecipeBreakfast(), "ONE");
        adapter.addFrag(new FragmentRecipeLunch(), "TWO");
        adapter.addFrag(new FragmentRecipeSnacks(), "THREE");
        adapter.addFrag(new FragmentRecipeDinner(), "FOUR");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFrag fills together, so index i in
     * one list matches index i in the other.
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

        /**
         * Returning null gives the tabs no text, so each tab shows only the icon set by
         * updateTabIcon.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Each of these navigation handlers finishes this activity after starting its target, so Back
     * from the target does not return to the tabs.
     */
    public void gotoSettings(View view) {
        startActivity(new Intent(ActivityRecipeMain.this, SettingActivity.class));
        finish();
    }

    public void gotoActivityLog(View view) {
        startActivity(new Intent(ActivityRecipeMain.this, SavedActivity.class));
        finish();
    }

    public void gotoActivities(View view) {
    }

    public void gotoInviteAlly(View view) {
        startActivity(new Intent(ActivityRecipeMain.this, ActivityInviteAlly.class));
        finish();
    }

}
