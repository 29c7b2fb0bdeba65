/*
 * Hosts a two-page screen of cardio and muscle activity fragments with icon tabs, a title that
 * follows the page and a notification badge. onCreate styles and installs the toolbar, fills the
 * ViewPager through setupViewPager, links the TabLayout to it and listens for page changes to swap
 * the title and tab icons. The badge count lives in TLStorage under "noti_count". updateNotiCount
 * reads it when the menu is built and whenever a broadcast with the NCOUNT action arrives, and the
 * receiver registered in onCreate is unregistered in onDestroy. Footer handlers open other
 * sections and finish this screen.
 */
package com.zentavo.zentavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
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

public class ActivityRandomMain extends AppCompatActivity {
    private ViewPager viewPager;
    private Toolbar toolbar;
    TLHelper hlp;
    private TabLayout tabLayout;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Badge text view; it stays null until onCreateOptionsMenu inflates the badge layout.
     */
    TextView noti_count;
    private TLStorage sto;
    MenuItem mn_home;
    MenuItem mn_notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Apply the action bar's subtitle text style to the toolbar
        TypedArray a = toolbar.getContext().obtainStyledAttributes(
                null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        // The subtitle text style of the resolved ActionBar attributes is taken as the subtitle
        // text appearance; 0 is returned when the attribute is not set.
        int subTextAppearance = a.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
        // The TypedArray is recycled as soon as the one id is read and must not be used after
        // this.
        a.recycle();
        toolbar.setSubtitleTextAppearance(toolbar.getContext(), subTextAppearance);

        // Makes the toolbar the support action bar, so getSupportActionBar returns it from here
        // on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar ab = getSupportActionBar();
        hlp = new TLHelper(this);
        viewPager = (ViewPager) findViewById(R.id.container);

        // The adapter must be set before setupWithViewPager builds tabs from its pages;
        // setupTabIcons then relies on tabs 0 and 1 existing.
        setupViewPager(viewPager);

        // The initial title matches page 0, the cardio fragment.
        ab.setTitle("Cardio");
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
        // Highlights the activities entry in the footer.
        findViewById(R.id.footer_activities).setBackgroundResource(R.drawable.menu_selected);
        sto = new TLStorage(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // The indicator is orange and 8 pixels high; the page listener sets the same values again
        // on each selection.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection resets the indicator and subtitle, then sets the title for
                // position 0 or 1; any other position keeps the old title.
                ActionBar ab = getSupportActionBar();
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);
                ab.setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));
                if (position == 0){
                    ab.setTitle(R.string.title_cardio);
                }else if (position == 1){
                    ab.setTitle(R.string.title_muscle);
                }
                updateTabIcon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotiCount();
            }
        };
        // Registered for the activity's whole lifetime; onDestroy removes it.
        registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);
        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // The badge layout becomes the item's view, so its taps reach the listener below rather
        // than onOptionsItemSelected.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView) notifCount.findViewById(R.id.badge_count);

        updateNotiCount();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening notifications stores "0", which hides the badge before the notification
                // screen starts.
                sto.setValueString("noti_count","0");
                updateNotiCount();
                startActivity(new Intent(ActivityRandomMain.this, ActivityNotification.class));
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
     * A stored value of "0" hides the badge; any other value is shown as-is. noti_count is
     * assigned only after the menu is built, so a broadcast arriving before that is skipped and the
     * menu build shows the count.
     */
    private void updateNotiCount(){
        if (noti_count == null) {
            return;
        }
        String bg_count = sto.getValueString("noti_count");
        if(bg_count.equalsIgnoreCase("0")){
            noti_count.setVisibility(View.GONE);
        }else{
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }

    /**
     * Page 0 starts selected, so tab 0 gets the orange heart and tab 1 the gray dumbbell, the same
     * result as updateTabIcon(0).
     */
    private void setupTabIcons() {
        int[] tabIcons = {
            R.drawable.ic_heart_orange_24dp,
            R.drawable.ic_dumbbell_orange_24dp
        };
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        int[] tabIcons_old = {
                R.drawable.ic_heart_gray_24dp,
                R.drawable.ic_dumbbell_grey_24dp
        };
        tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
    }

    /**
     * The selected tab gets its orange icon and the other tab its gray one; for example, position
     * 1 gives an orange dumbbell on tab 1 and a gray heart on tab 0, and other positions change
     * nothing.
     */
    private void updateTabIcon(int position){

        int[] tabIcons_old = {
                R.drawable.ic_heart_gray_24dp,
                R.drawable.ic_dumbbell_grey_24dp
        };
        int[] tabIcons = {
                R.drawable.ic_heart_orange_24dp,
                R.drawable.ic_dumbbell_orange_24dp
        };
        if (position == 0){
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
        }else if (position == 1){
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; anything else goes to the default handling.
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_notification){
            hlp.showToast("Notification");
        }else if (id == R.id.action_home){
            Intent i = new Intent(this, DashboardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    private void setupViewPager(ViewPager viewPager) {
        // The order of addFrag fixes the positions, 0 cardio and 1 muscle, which the page
        // listener's titles and icons assume.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentRandCardio(), "ONE");
        adapter.addFrag(new FragmentRandMuscle(), "TWO");
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps fragments and titles in parallel lists filled by addFrag; paging reads only the
     * fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager holds no fragment for the
            // position yet, and reuses the existing one otherwise.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Titles are stored but never shown, because getPageTitle returns null.
         */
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
     * Each footer handler opens a section and finishes this screen, so Back doesn't return here.
     */
    public void gotoSettings(View v){
        startActivity(new Intent(this,SettingActivity.class));
        finish();
    }
    public void gotoActivityLog(View v){
        startActivity(new Intent(this,SavedActivity.class));
        finish();
    }
    public void gotoInviteAlly(View v){
        startActivity(new Intent(this, ActivityInviteAlly.class));
        finish();
    }
    public void gotoActivities(View v){

    }
}
