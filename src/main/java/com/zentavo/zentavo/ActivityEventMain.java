/*
 * Hosts five event lists in a swipeable ViewPager under a TabLayout that shows icons only, with a
 * toolbar whose title follows the selected page and a notification badge in its menu. The selected
 * tab's icon is orange and the rest are grey, redrawn by updateTabIcon on start and on each page
 * change. The badge reads the count stored under "noti_count" in TLStorage. It is refreshed when
 * the menu is built, when the badge is tapped and when a "com.zentavo.zentavo.NCOUNT" broadcast
 * arrives, and the receiver lives from onCreate to onDestroy. Menu and button handlers move to
 * other screens, several of them finishing this one.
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appconfig.APP;

import java.util.ArrayList;
import java.util.List;

import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityEventMain extends AppCompatActivity {
    TLHelper hlp;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    MenuItem mn_home, mn_notification;
    TextView noti_count;
    private BroadcastReceiver broadcastReceiver;
    private TLStorage sto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The subtitle text from APP.CHARITY_TEXT_NEW is parsed as HTML, so markup in it is
        // rendered rather than shown literally.
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));


        hlp = new TLHelper(this);
        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter is set before setupWithViewPager, because TabLayout builds its tabs from the
        // pager's adapter; updateTabIcon then needs all five tabs to exist.
        setupViewPager(viewPager);

        sto = new TLStorage(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        updateTabIcon(0);



        // The indicator color and height are set here and again on each page selection, which
        // keeps the same orange bar.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }
                    public void onPageSelected(int position) {
                        // Titles are indexed by page position, so they must keep the same order
                        // and count as the fragments added in setupViewPager; a sixth page would
                        // index past this array.
                        String[] event_titles = new String[] { "Open Events", "Coach Events", "Employer Events", "Signed Events", "My Events" };
                        ActionBar ab = getSupportActionBar();
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                        tabLayout.setSelectedTabIndicatorHeight(8);
                        ab.setTitle(event_titles[position]);
                        updateTabIcon(position);
                    }
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // noti_count exists only after onCreateOptionsMenu; a broadcast arriving earlier
                // is skipped, and onCreateOptionsMenu shows the stored count.
                if (noti_count != null) {
                    updateNotiCount();
                }
            }
        };
        // The receiver is undone in onDestroy; while this activity exists, each NCOUNT broadcast
        // rereads the stored count.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation pair is applied after super.onBackPressed, which finishes the
        // activity, so it replaces the default exit transition.
        overridePendingTransition(R.anim.activityclose,R.anim.activityclose2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);
        // The notification item gets the badge layout as its action view; noti_count is that
        // layout's badge_count text, which updateNotiCount fills right away.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);
        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the badge stores "0" first, so the refresh hides the badge before the
                // notification list opens; this activity stays on the back stack.
                sto.setValueString("noti_count", "0");
                updateNotiCount();
                startActivity(new Intent(ActivityEventMain.this, ActivityNotification.class));
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void updateNotiCount() {
        String bg_count = sto.getValueString("noti_count");
        // Only the exact stored text "0" hides the badge, and any other value is shown as it is:
        // "5" makes the badge visible with 5.
        if(bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        }
        else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    private void setupTabIcons() {
        int[] tabIcons_old = {
                R.drawable.ic_heart_gray_24dp,
                R.drawable.ic_dumbbell_grey_24dp
        };
        int[] tabIcons = {
                R.drawable.ic_heart_orange_24dp,
                R.drawable.ic_dumbbell_orange_24dp
        };
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
    }

    private void updateTabIcon(int position) {
        int[] tabIcons_old = {
                R.drawable.ic_open_events_grey_24dp,
                R.drawable.ic_heart_gray_24dp,
                R.drawable.ic_employer_events_grey_24dp,
                R.drawable.ic_signed_events_grey_24dp,
                R.drawable.ic_heart_gray_24dp
        };
        int[] tabIcons = {
                R.drawable.ic_open_events_orange_24dp,
                R.drawable.ic_heart_orange_24dp,
                R.drawable.ic_employer_events_orange_24dp,
                R.drawable.ic_signed_events_orange_24dp,
                R.drawable.ic_heart_orange_24dp
        };
        // The count of five matches the five fragments and both icon arrays; every tab is reset to
        // grey, then only the tab at position gets its orange icon. For position 2, tabs 0, 1, 3
        // and 4 stay grey and tab 2 gets the orange employer icon.
        for (int i = 0; i < 5; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons_old[i]);
        }
        tabLayout.getTabAt(position).setIcon(tabIcons[position]);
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
        }
        else if(id == R.id.action_home) {
            Intent i = new Intent(ActivityEventMain.this, DashboardActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task so the dashboard becomes
            // its only activity, and finish ends this screen as well.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the fragments here sets the tab order, which the title array and both icon
        // arrays follow; the string titles are stored but never displayed.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentEventsOpen(), "ONE");
        adapter.addFrag(new FragmentEventsCoach(), "TWO");
        adapter.addFrag(new FragmentEventsEmployer(), "THREE");
        adapter.addFrag(new FragmentEventsSigned(), "FOUR");
        adapter.addFrag(new FragmentEventsPosted(), "FIVE");
        viewPager.setAdapter(adapter);
    }



    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and titles are kept in parallel lists filled by addFrag, so index i of each
         * list refers to the same page; getItem returns these instances that were built up front.
         */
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
            // Tabs show icons only
            return null;
        }
    }
    /**
     * The settings, activity-log and invite-ally buttons each start their screen and finish this
     * one, so Back does not return here.
     */
    public void gotoSettings(View v) {
        startActivity(new Intent(ActivityEventMain.this, SettingActivity.class));
        finish();
    }

    public void gotoActivityLog(View v) {
        startActivity(new Intent(ActivityEventMain.this, SavedActivity.class));
        finish();
    }

    public void gotoActivities(View v) {
    }

    public void gotoInviteAlly(View v) {
        startActivity(new Intent(ActivityEventMain.this, ActivityInviteAlly.class));
        finish();
    }
}
