/*
 * Hosts a four-page ViewPager with a matching TabLayout: page 0 lists allies, page 1 invites, page
 * 2 shares and page 3 searches. The page index drives both the action bar title and which tab
 * shows its orange icon. A notification badge in the action bar reads its count from TLStorage
 * under "noti_count". The badge is refreshed when the menu is built, when the badge is tapped, and
 * whenever a "com.zentavo.zentavo.NCOUNT" broadcast arrives; the receiver is registered in
 * onCreate and unregistered in onDestroy. Other screens are reached from the home action and from
 * public View handlers that finish this activity.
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

public class ActivityInviteShare extends AppCompatActivity {

    /**
     * Its tabs are created from the pager's adapter, so tab lookups only work after
     * setupWithViewPager has run.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Badge text view; it stays null until onCreateOptionsMenu runs, which is why the broadcast
     * receiver checks it first.
     */
    TextView noti_count;
    MenuItem mn_home, mn_notification;

    private TLStorage sto;
    private Toolbar toolbar;
    private BroadcastReceiver broadcastReceiver;

    TLHelper hlp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        hlp = new TLHelper(ActivityInviteShare.this);

        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter must be set before setupWithViewPager so that the tab layout can create one
        // tab per page.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Runs after setupWithViewPager because getTabAt returns a tab only once the tabs exist;
        // the fixed indices 0 to 3 rely on the adapter holding exactly four fragments.
        setupTabIcons();

        // sto must be set before onCreateOptionsMenu or a broadcast calls updateNotiCount, since
        // both read from it.
        sto = new TLStorage(ActivityInviteShare.this);

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);

        getSupportActionBar().setTitle("My Allies");

        Bundle extras = getIntent().getExtras();
        // With no extras the pager stays on page 0; the "type" extra is read only when an extras
        // bundle is present.
        if(extras!=null){
            String type = extras.getString("type");

            // "INVR" in any letter case opens the screen on page 1, the invite page.
            if (type.equalsIgnoreCase("INVR")) {
                viewPager.setCurrentItem(1);
            }
        }

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // This can run before onCreateOptionsMenu has set noti_count; the badge is then
               // drawn when the menu is created.
               if (noti_count != null) {
                   updateNotiCount();
               }
            }
        };
        // Paired with unregisterReceiver in onDestroy; dropping that call would leave the receiver
        // registered after the activity is gone.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                ActionBar ab = getSupportActionBar();
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);

                // Indices 0 to 3 follow the fragment order in setupViewPager, so reordering the
                // fragments there means reordering these titles and the icons in updateTabIcon to
                // match.
                if(position == 0) {
                    ab.setTitle("My Allies");
                } else if (position == 1) {
                    ab.setTitle(R.string.title_invite);
                } else if (position == 2) {
                    ab.setTitle(R.string.title_share);
                } else if(position == 3) {
                    ab.setTitle("Search Ally");
                }

                updateTabIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home =  menu.findItem(R.id.action_home);
        mn_notification =  menu.findItem(R.id.action_notification);

        // The badge layout replaces the plain menu icon, so taps on it reach the click listener
        // below rather than onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification,R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)
                MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView)notifCount.findViewById(R.id.badge_count);

        updateNotiCount();

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the stored count to "0" before refreshing hides the badge while the
                // notification screen opens.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityInviteShare.this, ActivityNotification.class));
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
     * Overridden default behaviour of pressing back button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super so this custom close animation replaces the default transition for
        // the finishing activity.
        overridePendingTransition(R.anim.activityclose, R.anim.activityclose2);
    }

    /**
     * Any stored value other than "0" is shown verbatim; for example "3" shows a badge reading 3,
     * while "0" hides the badge entirely.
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

    private void setupTabIcons() {
        int[] tabIcons_old = {
                R.drawable.ic_user_variant_grey_24dp,
                R.drawable.ic_account_multiple_plus_gray_24dp,
                R.drawable.ic_share_variant_grey_24dp,
                R.drawable.ic_search_variant_grey_24dp
        };
        int[] tabIcons_new = {
                R.drawable.ic_user_variant_orange_24dp,
                R.drawable.ic_account_multiple_plus_orange_24dp,
                R.drawable.ic_share_variant_orange_24dp,
                R.drawable.ic_search_variant_orange_24dp
        };

        tabLayout.getTabAt(0).setIcon(tabIcons_new[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons_old[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons_old[3]);
    }

    /**
     * Each branch gives the selected tab its orange drawable and the other three their grey one,
     * so exactly one tab is highlighted; a position outside 0 to 3 leaves all icons unchanged.
     */
    private void updateTabIcon(int position) {
        int[] tabIcons_old = {
                R.drawable.ic_user_variant_grey_24dp,
                R.drawable.ic_account_multiple_plus_gray_24dp,
                R.drawable.ic_share_variant_grey_24dp,
                R.drawable.ic_search_variant_grey_24dp
        };
        int[] tabIcons_new = {
                R.drawable.ic_user_variant_orange_24dp,
                R.drawable.ic_account_multiple_plus_orange_24dp,
                R.drawable.ic_share_variant_orange_24dp,
                R.drawable.ic_search_variant_orange_24dp
        };

        if (position == 0) {
            tabLayout.getTabAt(0).setIcon(tabIcons_new[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons_old[2]);
            tabLayout.getTabAt(3).setIcon(tabIcons_old[3]);
        } else if(position == 1) {
            tabLayout.getTabAt(1).setIcon(tabIcons_new[1]);
            tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
            tabLayout.getTabAt(2).setIcon(tabIcons_old[2]);
            tabLayout.getTabAt(3).setIcon(tabIcons_old[3]);
        } else if (position == 2) {
            tabLayout.getTabAt(2).setIcon(tabIcons_new[2]);
            tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
            tabLayout.getTabAt(3).setIcon(tabIcons_old[3]);
        } else if (position == 3) {
            tabLayout.getTabAt(3).setIcon(tabIcons_new[3]);
            tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
            tabLayout.getTabAt(2).setIcon(tabIcons_old[2]);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        } else if (id == R.id.action_home) {
            Intent i = new Intent(ActivityInviteShare.this, DashboardActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the current task, so the dashboard becomes
            // the root and back does not return here.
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
     * Fragments are created once and held by the adapter, and their order fixes the page indices
     * used throughout this class. The titles passed here are stored but never displayed.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentCommunityAllies(), "ONE");
        adapter.addFrag(new FragmentInvite(), "TWO");
        adapter.addFrag(new FragmentShare(), "THREE");
        adapter.addFrag(new FragmentCommunitySearchAllies(), "FOUR");
        viewPager.setAdapter(adapter);
    }

    /**
     * Public with a single View parameter so a layout can bind it as an onClick handler; like the
     * three handlers below, it finishes this activity after starting the next one.
     */
    public void gotoInviteAlly(View v) {
        Intent toH = new Intent(ActivityInviteShare.this, ActivityInviteAlly.class);
        startActivity(toH);
        finish();
    }

    public void gotoActivityLog(View v) {
        Intent toH = new Intent(ActivityInviteShare.this, SavedActivity.class);
        startActivity(toH);
        finish();
    }

    public void gotoActivities(View v) {
        Intent toH = new Intent(ActivityInviteShare.this, ActivityHome.class);
        startActivity(toH);
        finish();
    }

    public void gotoSettings(View v) {
        Intent toH = new Intent(ActivityInviteShare.this, SettingActivity.class);
        startActivity(toH);
        finish();
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFrag; getItem returns the
     * stored instance for the given page index.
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
            // Returning null leaves the tabs without text, so they show only the icons set by
            // setupTabIcons and updateTabIcon.
            return null;
        }
    }
}
