/*
 * Hosts a two-page pager of cardio and muscle fragments under a toolbar that carries a
 * notification badge and a home action. onCreate builds the toolbar, the pager and its tabs. It
 * then registers a receiver that redraws the badge from the stored noti_count string, and
 * onDestroy unregisters that receiver. Selecting a page retitles the action bar and swaps each
 * tab's icon between an orange selected drawable and a grey unselected one. The bottom navigation
 * handlers start another screen and finish this one.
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

public class ActivityActivity extends AppCompatActivity{

    public ViewPager viewPager;
    private TabLayout tabLayout;

    private Toolbar toolbar;
    /**
     * Badge text inside the notification action view. It stays null until onCreateOptionsMenu
     * inflates that view, which is why the receiver checks it before calling updateNotiCount.
     */
    TextView noti_count;
    private TLStorage sto;
    TLHelper hlp;

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The ActionBar subtitle text style is read as a resource id and used as the subtitle
        // text appearance, so the subtitle matches the theme's action bar style.
        TypedArray appBarAttrs = toolbar.getContext().obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        int subTextAppearance =appBarAttrs.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
        appBarAttrs.recycle();
        toolbar.setSubtitleTextAppearance(toolbar.getContext(),subTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The subtitle is rendered from HTML markup held in APP.CHARITY_TEXT_NEW, so tags in that
        // text become styling.
        getSupportActionBar().setSubtitle(Html.fromHtml(APP.CHARITY_TEXT_NEW));

        hlp = new TLHelper(this);

        viewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(viewPager);
        // sto must exist before onCreateOptionsMenu or the receiver reads noti_count through
        // updateNotiCount.
        sto = new TLStorage(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // This has to run after setupWithViewPager, because getTabAt only returns the tabs that
        // call creates from the adapter's two pages.
        setupTabIcons();

        // setSelectedTabIndicatorHeight takes pixels, so the bar is 8 px on every screen density.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
        tabLayout.setSelectedTabIndicatorHeight(8);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ActionBar ab = getSupportActionBar();
                // Colour and height are reapplied on every page selection, so they stay in sync
                // with the onCreate values.
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FCA001"));
                tabLayout.setSelectedTabIndicatorHeight(8);
                // Only positions 0 and 1 exist, because setupViewPager adds exactly two fragments.
                if(position == 0) {
                    ab.setTitle(R.string.title_cardio);
                }
                else if(position == 1) {
                    ab.setTitle(R.string.title_muscle);
                }


                updateTabIcon(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

       // Refreshes the badge whenever the "com.zentavo.zentavo.NCOUNT" broadcast
       // arrives. It is unregistered in onDestroy, so the two calls must stay paired.
       broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (noti_count != null) {
                    updateNotiCount();
                }
            }
        };

        registerReceiver(broadcastReceiver , new IntentFilter("com.zentavo.zentavo.NCOUNT"));
    }

    MenuItem mn_home;
    MenuItem mn_notification;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_action_menu, menu);

        mn_home = menu.findItem(R.id.action_home);
        mn_notification = menu.findItem(R.id.action_notification);

        // The badge layout replaces the item's icon. Taps then reach the action view itself, so
        // they are handled by the click listener set below.
        MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
        RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(mn_notification);
        noti_count = (TextView)notifCount.findViewById(R.id.badge_count);
        // This is the first badge render, because noti_count only exists from this point on.
        updateNotiCount();


        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored count is reset to "0" before the notification screen opens, so
                // updateNotiCount hides the badge right away.
                sto.setValueString("noti_count" , "0");
                updateNotiCount();
                Intent noti = new Intent(ActivityActivity.this, ActivityNotification.class);
                startActivity(noti);
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed here, before the superclass tears the
        // activity down.
        unregisterReceiver(broadcastReceiver);

        super.onDestroy();

        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Reads noti_count as a string. "0" hides the badge and any other value is shown as is; for
     * example, "3" makes the badge visible with the text 3. It needs the noti_count view, so it
     * can only run after onCreateOptionsMenu.
     */
    private void updateNotiCount()
    {
        String bg_count = sto.getValueString("noti_count");

        if(bg_count.equalsIgnoreCase("0")) {
            noti_count.setVisibility(View.GONE);
        }
        else {
            noti_count.setVisibility(View.VISIBLE);
            noti_count.setText(bg_count);
        }
    }


    /**
     * Sets the starting icons for page 0 being selected: orange heart on tab 0 and grey dumbbell
     * on tab 1. Both arrays are indexed by tab position.
     */
    private void setupTabIcons() {
        int[] tabIcons = {
                R.drawable.ic_heart_orange_24dp,
                R.drawable.ic_dumbbell_orange_24dp
        };
        int[] tabIcons_old = {
                R.drawable.ic_heart_gray_24dp,
                R.drawable.ic_dumbbell_grey_24dp
        };

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
    }

    /**
     * Gives the selected tab its orange icon and the other tab its grey one. For example, position
     * 1 gives an orange dumbbell and a grey heart. Any other position changes nothing.
     */
    private void updateTabIcon(int position) {
        int[] tabIcons_old = {
                R.drawable.ic_heart_gray_24dp,
                R.drawable.ic_dumbbell_grey_24dp
        };
        int[] tabIcons = {
                R.drawable.ic_heart_orange_24dp,
                R.drawable.ic_dumbbell_orange_24dp
        };

        if(position == 0) {
            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons_old[1]);
        }
        else if(position == 1) {
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.getTabAt(0).setIcon(tabIcons_old[0]);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_notification) {
            hlp.showToast("Notification");
            return true;
        }
        // The three flags clear the existing task and start DashboardActivity as the root of a new
        // one, so Back does not return here. finish() also ends this instance.
        if (id == R.id.action_home) {
            Intent i = new Intent(this , DashboardActivity.class);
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
     * The order of the fragments fixes the tab positions: cardio is 0 and muscles is 1, which the
     * title and icon code relies on. The "ONE" and "TWO" titles are stored but never shown,
     * because getPageTitle returns null.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new FragmentCardio(), "ONE");
        adapter.addFrag(new FragmentMuscles(), "TWO");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps two parallel lists, where index i holds page i's fragment and title. getCount follows
     * the fragment list.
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

        /**
         * Appends to both lists together so their indices stay aligned. Pages are added before
         * setAdapter is called in setupViewPager.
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


    public void gotoActivities(View v)
    {
        // Already on this screen
    }
    /**
     * Each navigation handler starts its target and then finishes this activity, so Back from the
     * target skips this screen.
     */
    public void gotoSettings(View v)
    {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
        finish();
    }
    public void gotoActivityLog(View v)
    {
        Intent i = new Intent(this, SavedActivity.class);
        startActivity(i);
        finish();
    }
    public void gotoInviteAlly(View v)
    {
        Intent i = new Intent(this, ActivityInviteAlly.class);
        startActivity(i);
        finish();
    }
}
