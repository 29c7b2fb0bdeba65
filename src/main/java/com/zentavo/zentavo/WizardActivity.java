/*
 * Runs a five-page setup wizard that collects birth date, weight, height, waist and diet, keeps
 * each value in TLStorage under wizard_* keys, and posts them to API.URL_WIZARD.
 * SectionsPagerAdapter asks PlaceholderFragment for one page per pager position. Each page's
 * onCreateView stores its views in static fields of the activity, and the activity methods then
 * read and write through those fields. On every page change, onPageSelected calls setMenuOption,
 * records pos and runs updateWizardData, which copies the live fields into storage. The moveNext*
 * button handlers validate a page, advance the pager and then call saveWizardToServer, so the post
 * always reads values that were just stored. Paired unit fields (kg/lbs, cm/feet-inch, cm/inch)
 * convert into each other, and shared focus flags choose which direction runs.
 */
package com.zentavo.zentavo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import appconfig.API;

import com.zentavo.zentavo.helper.CustomViewPager;
import com.zentavo.zentavo.helper.UserHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * PlaceholderFragment is a static nested class with no reference to this activity, so every view,
 * value and helper it needs is passed through the static fields below.
 */
public class WizardActivity extends AppCompatActivity {
    /**
     * Spinner index of the chosen race. Index 0 is the prompt entry at race_names[0], so
     * moveNextRace treats 0 as no choice made.
     */
    public static Integer race_val;
    /**
     * Assigned when the diet and marital pages build their views; updateFragment and finishWizard
     * rely on them being set by then.
     */
    public static RadioButton wizard_diet_veg, wizard_diet_nonveg, wizard_marital_single, wizard_marital_married;
    public static RadioGroup radioDietGroup, radioMaritalGroup;
    public static Menu menu = null;
    public static MenuItem mnu_save = null, mnu_next = null, menu_logout = null;
    /**
     * Set in onCreate to today minus five years; serves as both the picker's maximum and its
     * default date.
     */
    public Calendar dobCalendar;
    public static Context mContext;
    /**
     * Static so the fragment's conversion watchers and the static setDOBText can reach the same
     * helper created in onCreate.
     */
    public static TLHelper hlp;
    /**
     * Birth date as year-month-day with no zero padding, e.g. "1990-3-7"; empty means none chosen.
     * updateWizardData saves it under wizard_age.
     */
    public static String dob_date = "";
    public TLStorage sto;
    /**
     * year, month and day hold the parsed birth date with a 0-based month; pos is the pager index
     * last selected, used by saveWizardToServer to work out which page was saved.
     */
    public static int year, month, day, pos;
    /**
     * Updated only by setMenuOption on page selection; nextPage, prevPage and the menu's next item
     * all step relative to it.
     */
    public int current_page = 0;
    public static String edate = "";
    public static String updated_edate = "";
    /**
     * Each field is null until the page that owns it has built its view; updateWizardData and
     * updateFragment depend on this.
     */
    public static EditText dobtext, mWizardWeight, mWizardWeightLbs, mWizardHeight, mWizardHeightInch, mWizardHeightFeet, mWizardHip, mWizardHipInch, mWizardWaist, mWizardWaistInch, mWizardNeck, mWizardNeckInch, mWizardRaceOuter, txtSpinnerError, txtSpinnerError1;
    public static Spinner mWizardRace;
    /**
     * True only when wizardViewInit parsed a real stored date; setDOBText shows year, month and
     * day only in that case.
     */
    public static boolean set_dob = false;
    /**
     * Starting values for the pages, loaded by wizardViewInit. A stored literal "null" becomes an
     * empty string.
     */
    public static String wizard_marital = "", wizard_diet="", wizard_weight="", wizard_height="", wizard_hip="", wizard_waist="", wizard_neck="", wizard_race="", wizard_weight_lbs="", wizard_hip_inch="", wizard_waist_inch="", wizard_neck_inch="";
    /**
     * Focus flags that mark which field of a unit pair the user is typing in. A watcher writes its
     * partner only while its own flag is set, so the partner's watcher sees its flag cleared and
     * does not write back, which breaks what would otherwise be an endless loop. frtxt and sctxt
     * are shared by the height, waist, neck and hip pages, and fttxt belongs to the height feet
     * field.
     */
    public static boolean lbs = false, kg = false, frtxt = false, sctxt = false, fttxt = false;
    JSONArray race_list;
    /**
     * Spinner entries: a prompt at index 0 followed by each race_list string in order.
     */
    public static String[]  race_names;
    private CustomViewPager mViewPager,mPagerView;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private static View mProgressView;


    /**
     * Enforces the same limit as setMaxDate in addListenerOnButton, so a date on or after
     * dobCalendar (today minus five years) is refused even if the picker lets it through. Only
     * dates in that boundary year need the month and day check; any earlier year is accepted as
     * is.
     */
    private DatePickerDialog.OnDateSetListener dobPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int selectedYear,int monthOfYear, int dayOfMonth) {
            // Dates on or after the latest allowed birth date are rejected
            if(selectedYear == dobCalendar.get(Calendar.YEAR) && monthOfYear >= dobCalendar.get(Calendar.MONTH)){
                // Inside the boundary year, any later month is refused, and in the boundary month
                // itself so is a day equal to or after the boundary day. With a boundary of month
                // index 5, day 15: 5/14 passes, 5/15 and 6/1 fail, and 4/30 skips this check and
                // goes to the else branch.
                if(monthOfYear > dobCalendar.get(Calendar.MONTH) || dayOfMonth >= dobCalendar.get(Calendar.DAY_OF_MONTH)){
                    hlp.showToast("Invalid Date Chosen");
                }
                else {
                    // Display text is the month name, the day, then " , " and the year. This local
                    // edate hides the static field of the same name.
                    String edate = hlp.getMonthName(monthOfYear)+" "+dayOfMonth+" , "+selectedYear;
                    // monthOfYear is 0-based, hence +1. For example 1990, index 2, day 7 gives
                    // "1990-3-7", the same shape that addListenerOnButton and wizardViewInit split
                    // on "-".
                    WizardActivity.dob_date = String.valueOf(selectedYear)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
                    WizardActivity.dobtext.setText(edate);
                }
            }
            else{
                String edate = hlp.getMonthName(monthOfYear)+" "+dayOfMonth+" , "+selectedYear;
                WizardActivity.dob_date = String.valueOf(selectedYear)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
                WizardActivity.dobtext.setText(edate);
            }
            // Clears the "Please enter Date of birth" error from moveNextDOB even when the chosen
            // date was refused.
            WizardActivity.dobtext.setError(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        // The static value outlives a recreated activity, so it is reset here to make the race
        // page start at the prompt.
        race_val = 0;
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Stored statically for the fragment, which builds the race spinner adapter from it.
        mContext = getApplicationContext();
        mProgressView = findViewById(R.id.login_progress);
        // Both fields point to the same pager; showProgress fades it through mPagerView.
        mViewPager = mPagerView = (CustomViewPager) findViewById(R.id.container);

        mViewPager.setAdapter(mSectionsPagerAdapter);
        hlp = new TLHelper(WizardActivity.this);
        sto = new TLStorage(WizardActivity.this);

        pos = 0;
        dobCalendar = Calendar.getInstance();
        // Birth dates must be at least five years back, and dobPickerListener and
        // addListenerOnButton both compare against this value.
        dobCalendar.add(Calendar.YEAR, -5);

        try {
            // race_list holds a JSON array of strings. If parsing fails, the exception is only
            // logged, race_names stays at whatever it held before, and the race page then skips
            // setting an adapter when it is null.
            race_list = new JSONArray(sto.getValueString("race_list"));
            Log.e("Race", sto.getValueString("race_list"));
            // One extra slot for the prompt, so three races give four entries with the races at
            // indices 1 to 3.
            race_names = new String[race_list.length()+1];
            race_names[0] = "Select Race/Ethinicity";
            for (Integer i=0; i<race_list.length(); i++){
                race_names[i+1] = race_list.getString(i);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // The view focused during onCreate is captured once, and its window token is reused to
        // hide the keyboard on every page change; when nothing had focus then, no hiding happens
        // there.
        final View view = this.getCurrentFocus();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // setCurrentItem dispatches this callback before returning, so by the time a
                // moveNext* handler reaches saveWizardToServer, pos already names the new page and
                // storage holds the fields just left.
                setMenuOption(position);
                pos = position;
                updateWizardData(position);
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager raises a limit below 1 to 1, so the pages next to the current one are built
        // ahead of time and their static fields exist before setMenuOption focuses them.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setPagingEnabled(false);
        // Loads the wizard_* strings that the fragments read when their views are created.
        wizardViewInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wizard, menu);
        mnu_save = menu.findItem(R.id.menu_save);
        mnu_next = menu.findItem(R.id.menu_next);
        menu_logout = menu.findItem(R.id.menu_logout);
        // Save and next stay hidden; moving between pages is done with the on-page buttons.
        mnu_save.setVisible(false);
        mnu_next.setVisible(false);
        // getWizardLocation always returns 0, so the wizard opens on its first page.
        int page = getWizardLocation();
        Log.e("Go Page", Integer.toString(page));
        mViewPager.setCurrentItem(page);
        return true;
    }

    public void nextPage(View view) {
        // ViewPager clamps out-of-range indices, so stepping past the last page or before the
        // first leaves the pager at the end page.
        mViewPager.setCurrentItem(current_page+1);
    }

    public void prevPage(View view) {
        mViewPager.setCurrentItem(current_page-1);
    }

    public void finishWizard(View v) {
        // The group exists only once the diet page has built its view; without it, the wizard_diet
        // already in storage is sent.
        if(radioDietGroup != null) {
            int res = radioDietGroup.getCheckedRadioButtonId();
            // Only the veg button maps to "1"; any other result, including no checked button (-1),
            // stores "2".
            if(R.id.wizard_diet_veg == res){
                sto.setValueString("wizard_diet", "1");
            }
            else {
                sto.setValueString("wizard_diet", "2");
            }
        }
        // finish=true shows the loader and, on success, leaves for ActivityAfterWizard.
        saveWizardToServer(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        int id = item.getItemId();

        if (id == R.id.menu_next) {
            mViewPager.setCurrentItem(current_page+1);
        }
        else if(id == R.id.menu_save){
        }
        else if(id == R.id.menu_logout){
            // Storage is cleared before going to login, and finish() removes the wizard from the
            // back stack.
            sto.clearStorageData();
            Intent i = new Intent(WizardActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }
        else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Focuses the first input of the newly selected page and asks for the soft keyboard: 1 weight
     * in kg, 2 height in cm, 3 waist in cm, while 4 (diet) hides the keyboard. These field
     * references must already be set, which the neighbouring-page preload in onCreate provides.
     */
    public void setMenuOption(int position){
        if(position == 1){
            // callOnClick runs only a click listener registered on the field; it does not move
            // focus by itself.
            mWizardWeight.callOnClick();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mWizardWeight, InputMethodManager.SHOW_IMPLICIT);
        }
        if(position == 2){
            mWizardHeight.callOnClick();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mWizardHeight, InputMethodManager.SHOW_IMPLICIT);
        }
        if(position == 3){
            mWizardWaist.callOnClick();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mWizardWaist, InputMethodManager.SHOW_IMPLICIT);
        }
        if(position == 4){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWizardWaist.getWindowToken(), 0);
        }

        // Recorded last, so nextPage and prevPage step from the page that was just selected.
        current_page = position;
    }

    public void addListenerOnButton(View v) {
        DatePickerDialog dpd = null;
        // Reopens the picker on the last chosen date by splitting dob_date back into parts, e.g.
        // "1990-3-7" becomes 1990, index 2, day 7. This also overwrites the static year, month and
        // day.
        if(dob_date.equalsIgnoreCase("") == false && dob_date.isEmpty() == false){
            String[] doba = dob_date.split("-");
            year = Integer.parseInt(doba[0]);
            month = Integer.parseInt(doba[1])-1;
            day = Integer.parseInt(doba[2]);
            dpd = DatePickerDialog.newInstance(dobPickerListener, year, month, day);
        }
        else {
            // With no date chosen yet, the picker starts at the boundary date itself.
            dpd = DatePickerDialog.newInstance(dobPickerListener, dobCalendar.get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH), dobCalendar.get(Calendar.DAY_OF_MONTH));
        }
        dpd.setThemeDark(true);
        // Matches the manual check in dobPickerListener, which also refuses the boundary date.
        dpd.setMaxDate(dobCalendar);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Writes the day, then the month name from hlp.getMonthName(month), a comma and the year. This
     * order differs from the picker's month-first text, and only set_dob decides whether the
     * stored parts are shown.
     */
    public static void setDOBText() {
        if(set_dob == true) {
            String monthname = hlp.getMonthName(month);
            dobtext.setText(("" + day) + " " + monthname + ", " + year);
        }
        else {
            dobtext.setText("");
        }
        dobtext.setError(null);
    }
    /**
     * Sets the starting values for every page from storage; dob_date is cleared first, so a stale
     * date from an earlier run never carries over.
     */
    public void wizardViewInit() {
        dob_date = "";

        String dob = sto.getValueString("rgs_age");
        // The registration value rgs_age wins for the birth date; wizard_age is used only when
        // rgs_age is empty or the literal text "null".
        if(dob.isEmpty() || dob == null || dob.equalsIgnoreCase("null")){
            dob = sto.getValueString("wizard_age");
        }
        if(dob.isEmpty() == false){
            String[] doba = dob.split("-");
            // Needs at least three "-" parts; anything shorter leaves dob_date empty and set_dob
            // unchanged.
            if(doba.length > 2){
                // A year of "0000" or "0" stands for an unset date and is treated like no date.
                if(doba[0].equalsIgnoreCase("0000") || doba[0].equalsIgnoreCase("0")) {
                    dob_date = "";
                    set_dob = false;
                }
                else {
                    year = Integer.parseInt(doba[0]);
                    month = Integer.parseInt(doba[1])-1;
                    day = Integer.parseInt(doba[2]);
                    // Rewritten without zero padding, so "1990-03-07" becomes "1990-3-7", the form
                    // the picker code splits.
                    dob_date = String.valueOf(year)+"-"+String.valueOf(month+1)+"-"+String.valueOf(day);
                    set_dob = true;
                }

            }
        }

        String tmp_wizard_diet = sto.getValueString("wizard_diet");
        String tmp_wizard_weight = sto.getValueString("wizard_weight");
        String tmp_wizard_height = sto.getValueString("wizard_height");
        String tmp_wizard_hip = sto.getValueString("wizard_hip");
        String tmp_wizard_waist = sto.getValueString("wizard_waist");
        String tmp_wizard_neck = sto.getValueString("wizard_neck");

        // For diet, weight, height and waist the priority is the reverse of the birth date: the
        // wizard_* value wins, and the registration rgs_* value is only a fallback.
        if(tmp_wizard_diet.isEmpty()){
            wizard_diet = sto.getValueString("rgs_foodtype");
        }
        else{
            wizard_diet = tmp_wizard_diet;
        }
        if(wizard_diet.equalsIgnoreCase("null")){
            wizard_diet = "";
        }

        if(tmp_wizard_weight.isEmpty()){
            wizard_weight = sto.getValueString("rgs_wt");
        }
        else{
            wizard_weight = tmp_wizard_weight;
        }
        if(wizard_weight.equalsIgnoreCase("null")){
            wizard_weight = "";
        }

        if(tmp_wizard_height.isEmpty()){
            wizard_height = sto.getValueString("rgs_ht");
        }
        else{
            wizard_height = tmp_wizard_height;
        }
        if(wizard_height.equalsIgnoreCase("null")){
            wizard_height = "";
        }

        if(tmp_wizard_waist.isEmpty()){
            wizard_waist = sto.getValueString("rgs_waist");
        }
        else{
            wizard_waist = tmp_wizard_waist;
        }
        if(wizard_waist.equalsIgnoreCase("null")){
            wizard_waist = "";
        }
    }
    /**
     * Copies whatever page fields exist into storage, with each copy guarded by a null check on
     * that page's field. Runs on every page selection, so it saves every built page, not only the
     * one being left.
     */
    public void updateWizardData(int position) {
        if(dobtext != null) {
            // The machine form dob_date is saved rather than the displayed text, which is why the
            // server receives year-month-day.
            sto.setValueString("wizard_age", dob_date);
        }

        if(mWizardWeight != null) {
            // The guard tests the kg field, but the pound value is what gets stored, matching the
            // rgs_weight_lbs parameter. Waist below likewise stores inches for rgs_waist_inch, and
            // height stays in cm for rgs_height_cm.
            sto.setValueString("wizard_weight", mWizardWeightLbs.getText().toString());
        }

        if(mWizardHeight != null) {
            sto.setValueString("wizard_height", mWizardHeight.getText().toString());
        }
        if(mWizardWaist != null) {
            sto.setValueString("wizard_waist", mWizardWaistInch.getText().toString());
        }
    }

    /**
     * After a successful save, the page that was saved is refilled from the rgs_* values returned
     * by the server. Each metric field is derived from the stored imperial value, except height,
     * which is stored in centimetres.
     */
    public void updateFragment(int position) {
        // position is the pager index: 1 weight, 2 height, 3 waist, 4 diet. Index 0, the birth
        // date, has no branch and refreshes nothing.
        if (position == 1){
            mWizardWeight.setText(hlp.lbsToKg(sto.getValueString("rgs_wt")));
            mWizardWeightLbs.setText(sto.getValueString("rgs_wt"));
        }
        if (position == 2){
            mWizardHeight.setText(sto.getValueString("rgs_ht"));
            String[] htft = hlp.cmToFeetInch(sto.getValueString("rgs_ht"));
            mWizardHeightFeet.setText(htft[0]);
            mWizardHeightInch.setText(htft[1]);
        }
        if (position == 3){
            mWizardWaist.setText(hlp.inchToCm(sto.getValueString("rgs_waist")));
            mWizardWaistInch.setText(sto.getValueString("rgs_waist"));
        }
        if (position == 4){
            // A stored food type of "2" checks non-veg; any other value, including empty, checks
            // veg, matching how the diet page first builds.
            if(sto.getValueString("rgs_foodtype").equalsIgnoreCase("2")){
                wizard_diet_nonveg.setChecked(true);
                wizard_diet_veg.setChecked(false);
            }
            else {
                wizard_diet_veg.setChecked(true);
                wizard_diet_nonveg.setChecked(false);
            }
        }
    }

    public void saveWizardToServer(final Boolean finish) {
        // validateWizard always returns true, so every call posts.
        if(validateWizard() == true){
            // Step-by-step saves run silently; only the final save shows a loader.
            if(finish == true) {
                hlp.showLoader("Please Wait");
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id", hlp.getDeviceID());
            params.put("device_type", "A");
            params.put("reg_id", sto.getValueString("reg_id"));
            // All values come from storage rather than the views, so they are only as current as
            // the last updateWizardData run.
            params.put("rgs_dob", sto.getValueString("wizard_age"));
            params.put("rgs_weight_lbs", sto.getValueString("wizard_weight"));
            params.put("rgs_height_cm", sto.getValueString("wizard_height"));
            params.put("rgs_waist_inch", sto.getValueString("wizard_waist"));
            params.put("rgs_foodtype", sto.getValueString("wizard_diet"));
            // Step saves run after the pager has moved on, so the page saved is one behind pos.
            // Example: moveNextWeight on page 1 sets page 2, pos becomes 2, and savedPage is 1,
            // the weight page. The final save is made from the page still on screen.
            final int savedPage = (finish == true) ? pos : pos - 1;
            // The request runs in the background and the callback fills in the result later, so
            // the user may already have moved further on.
            TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_WIZARD, params, new TLHTTPCallback() {
                @Override
                public void processFinish(String output) {
                    Log.e("Output", output);
                    // Called on every response, including step saves where no loader was shown.
                    hlp.hideLoader();
                    try {
                        JSONObject jObj = new JSONObject(output);
                        // Status "1" means success; the returned data object becomes the stored
                        // profile, and updateFragment then refills the saved page from the rgs_*
                        // values in storage.
                        if (jObj.getString("status").equalsIgnoreCase("1")) {
                            UserHelper uh = new UserHelper(WizardActivity.this);
                            uh.saveUserProfile(jObj.getJSONObject("data"));
                            updateFragment(savedPage);
                            if(finish == true) {
                                Intent i = new Intent(WizardActivity.this, ActivityAfterWizard.class);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            hlp.showToast("Unable to save your data.");
                        }
                    }catch (JSONException e) {
                        Log.e("JSON Failed", e.getMessage());
                        e.printStackTrace();
                    }
                }
                @Override
                public void processFailed(int responseCode, String output) {
                    hlp.hideLoader();
                    Log.e("Response Failed", Integer.toString(responseCode) + " - " + output);
                    // Any HTTP failure is reported through the helper's no-connection handling,
                    // for step and final saves alike.
                    hlp.noConnection();
                }
            });
            requestHttp.execute();
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mPagerView.setVisibility(show ? View.GONE : View.VISIBLE);
            mPagerView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPagerView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mPagerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void moveNextDOB(View v) {
        // Checks the displayed text, not dob_date; the picker sets both together.
        if (dobtext.getText().toString().isEmpty()) {
            dobtext.setError("Please enter Date of birth");
        } else {
            dobtext.setError(null);
            // The page is changed before saving so that onPageSelected stores the field values and
            // advances pos first (see savedPage).
            mViewPager.setCurrentItem(1);
            saveWizardToServer(false);
        }
    }

    public void moveNextWeight(View v) {
        // The pound field is the one checked; typing only kilograms passes too, because the kg
        // watcher fills this field.
        if (mWizardWeightLbs.getText().toString().isEmpty()) {
            mWizardWeightLbs.setError("Please enter Weight");
        } else {
            mWizardWeightLbs.setError(null);
            mViewPager.setCurrentItem(2);
            saveWizardToServer(false);
        }
    }


    public void moveNextHeight(View v) {
        // Only the inch field is checked; entering cm fills it through the cm watcher.
        if (mWizardHeightInch.getText().toString().isEmpty()) {
            mWizardHeightInch.setError("Please enter Height");
        } else {
            mWizardHeightInch.setError(null);
            mViewPager.setCurrentItem(3);
            saveWizardToServer(false);
        }
    }

    public void moveNextWaist(View v) {
        if (mWizardWaistInch.getText().toString().isEmpty()) {
            mWizardWaistInch.setError("Please enter Waist size");
        } else {
            mWizardWaistInch.setError(null);
            mViewPager.setCurrentItem(4);
            saveWizardToServer(false);
        }
    }
    public void moveNextHip(View v) {
        // Advances with no server save.
        if (mWizardHipInch.getText().toString().isEmpty()) {
            mWizardHipInch.setError("Please enter Hip size");
        } else {
            mWizardHipInch.setError(null);
            mViewPager.setCurrentItem(5);
        }
    }
    public void moveNextNeck(View v) {
        if (mWizardNeckInch.getText().toString().isEmpty()) {
            mWizardNeckInch.setError("Please enter Neck size");
        } else {
            mWizardNeckInch.setError(null);
            mViewPager.setCurrentItem(6);
        }
    }

    public void moveNextRace(View v) {
        // 0 is the prompt entry, so no real race has been chosen.
        if (race_val == 0) {
            mWizardRaceOuter.setError("Please enter Race");
        } else {
            mWizardRaceOuter.setError(null);
            mViewPager.setCurrentItem(8);
        }
    }

    public int getWizardLocation(){
        return 0;
    }

    public boolean validateWizard(){
        return true;
    }

    /**
     * Builds one wizard page per section number and publishes its views into the activity's static
     * fields. Section numbers run from 1 and equal the pager position plus one.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }
         /**
          * The section number travels in the arguments bundle, which Fragment keeps when it
          * recreates the fragment.
          */
         public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LayoutInflater layoutinflater = inflater;
        ViewGroup viewgroup = container;
        final View rootView;
        // Sections 1 to 5 are date of birth, weight, height, waist and diet. The layout names do
        // not follow the numbers, as section 5 uses fragment_wizard7.
        int sectionnum = getArguments().getInt(ARG_SECTION_NUMBER);
        Log.e("Section", ""+sectionnum);
        if(sectionnum == 1){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard, viewgroup, false);
            dobtext = (EditText) rootView.findViewById(R.id.registration_dob);
            // dobtext must be assigned first, because setDOBText writes into it.
            setDOBText();
        }
        else if(sectionnum == 2){

            rootView = layoutinflater.inflate(R.layout.fragment_wizard2, viewgroup, false);
            mWizardWeight = (EditText) rootView.findViewById(R.id.wizard_weight);
            // The kg field is derived from the stored pound value. Both fields get their text
            // before any watcher is attached, so this first fill triggers no conversion.
            mWizardWeight.setText(hlp.lbsToKg(wizard_weight));
            mWizardWeight.requestFocus();
            mWizardWeight.callOnClick();
            // kg starts as the active unit, so typing into the weight field before any focus
            // change updates pounds.
            kg = true;
            lbs = false;
            mWizardWeightLbs = (EditText) rootView.findViewById(R.id.wizard_weight_lbs);
            mWizardWeightLbs.setText(wizard_weight);
            mWizardWeightLbs.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        lbs = true;
                        kg = false;
                    }
                }
            });
            mWizardWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        lbs = false;
                        kg = true;
                    }
                }
            });

            // Pounds to kg: typing "150" here while lbs is set writes lbsToKg("150") into the kg
            // field. That field's watcher sees kg cleared and does not write back.
            mWizardWeightLbs.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(lbs == true) {
                        mWizardWeight.setText(hlp.lbsToKg(s.toString()));
                    }
                }
            });
            mWizardWeight.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Any kg change clears the error on the pound field, since moveNextWeight
                    // marks errors there.
                    mWizardWeightLbs.setError(null);
                    if(kg == true) {
                        mWizardWeightLbs.setText(hlp.kgToLbs(s.toString()));
                    }
                }
            });
        }
        else if(sectionnum == 3){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard3, viewgroup, false);
            mWizardHeight = (EditText) rootView.findViewById(R.id.wizard_height);
            mWizardHeight.setText(wizard_height);
            // Holds the current feet and inch strings. It is a final array so the watchers below
            // can update its elements, and it lets the feet watcher combine new feet with the last
            // inches and the inch watcher do the reverse.
            final String[] htft = hlp.cmToFeetInch(wizard_height);
            mWizardHeightFeet = (EditText) rootView.findViewById(R.id.wizard_height_feet);
            mWizardHeightFeet.setText(htft[0]);
            mWizardHeightInch = (EditText) rootView.findViewById(R.id.wizard_height_inch);
            mWizardHeightInch.setText(htft[1]);

            mWizardHeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = true;
                        sctxt = false;
                        fttxt = false;
                    }
                }
            });
            mWizardHeightFeet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = false;
                        fttxt = true;
                        sctxt = false;
                    }
                }
            });
            mWizardHeightInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = false;
                        fttxt = false;
                        sctxt = true;
                    }
                }
            });
            mWizardHeight.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                        // Caps cm at 274 only while the cm field is focused and holds a number;
                        // empty or non-numeric text is skipped. Clearing the field refires the
                        // watchers with an empty string.
                        if(frtxt == true && (s.toString().isEmpty() == false)){
                            Double dt;
                            try {
                                dt = Double.parseDouble(s.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            if(dt > 274){
                                hlp.showToast("Value Should Not Greater Then 274 cm");
                                mWizardHeight.setText("");
                            }
                        }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mWizardHeightInch.setError(null);
                    if(frtxt == true) {
                        // Converting cm also updates htft, so a later edit of feet or inches
                        // starts from the converted values rather than the ones loaded at start.
                        String[] ft = hlp.cmToFeetInch(s.toString());
                        htft[0] = ft[0];
                        htft[1] = ft[1];
                        mWizardHeightFeet.setText(ft[0]);
                        mWizardHeightInch.setText(ft[1]);
                    }
                }
            });
            mWizardHeightFeet.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if(fttxt == true && (s.toString().isEmpty() == false)){
                        Double dt;
                        try {
                            dt = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Feet above 8 are cleared; 8 itself passes.
                        if(dt > 8){
                            hlp.showToast("Value Should Not Greater Then 8 feet");
                            mWizardHeightFeet.setText("");
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(fttxt == true) {
                        // New feet with the last known inches give the cm value. The cm watcher
                        // then sees frtxt cleared and does not convert back.
                        String[] sdtft = {s.toString(), htft[1]};
                        mWizardHeight.setText(hlp.feetInchToCm(sdtft));
                        htft[0] = sdtft[0];
                    }
                }
            });
            mWizardHeightInch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    if(sctxt == true && (s.toString().isEmpty() == false)){
                        Double dt;
                        try {
                            dt = Double.parseDouble(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Any value above 11.99, so 12 or more, is cleared.
                        if(dt > 11.99){
                            hlp.showToast("Value Should be Less Then 12 inches");
                            mWizardHeightInch.setText("");
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(sctxt == true) {
                        // Last known feet with the new inches give the cm value.
                        String[] sdtinc = {htft[0], s.toString()};
                        mWizardHeight.setText(hlp.feetInchToCm(sdtinc));
                        htft[1] = sdtinc[1];
                    }
                }
            });
        }
        else if(sectionnum == 4){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard4, viewgroup, false);
            mWizardWaist = (EditText) rootView.findViewById(R.id.wizard_waist);
            // Waist is stored in inches, so the cm field is derived and the inch field takes the
            // stored text unchanged.
            mWizardWaist.setText(hlp.inchToCm(wizard_waist));
            mWizardWaistInch = (EditText) rootView.findViewById(R.id.wizard_waist_inch);
            mWizardWaistInch.setText(wizard_waist);

            mWizardWaist.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = true;
                        sctxt = false;
                    }
                }
            });
            mWizardWaistInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = false;
                        sctxt = true;
                    }
                }
            });
            mWizardWaist.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // A cm edit clears the inch field's error, since moveNextWaist marks errors
                    // there.
                    mWizardWaistInch.setError(null);
                    if(frtxt == true) {
                        // While the cm field has focus, cm becomes inches; the inch watcher sees
                        // sctxt cleared and stops.
                        mWizardWaistInch.setText(hlp.cmToInch(s.toString()));
                    }
                }
            });
            mWizardWaistInch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(sctxt == true) {
                        // The reverse direction, inches to cm, which runs only while the inch
                        // field has focus.
                        mWizardWaist.setText(hlp.inchToCm(s.toString()));
                    }
                }
            });
        }
        else if(sectionnum == 5){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard7, viewgroup, false);
            radioDietGroup = (RadioGroup) rootView.findViewById(R.id.diet_group);
            wizard_diet_veg = (RadioButton) rootView.findViewById(R.id.wizard_diet_veg);
            wizard_diet_nonveg = (RadioButton) rootView.findViewById(R.id.wizard_diet_nonveg);
            // "2" checks non-veg; any other value, including empty, checks veg, so this page
            // always shows one choice.
            if(wizard_diet.equalsIgnoreCase("2")){
                wizard_diet_nonveg.setChecked(true);
                wizard_diet_veg.setChecked(false);
            }
            else{
                wizard_diet_veg.setChecked(true);
                wizard_diet_nonveg.setChecked(false);
            }

        }
        else if(sectionnum == 6){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard6, viewgroup, false);
            mWizardNeck = (EditText) rootView.findViewById(R.id.wizard_neck);
            // Unlike waist, neck text is taken as cm and the inch field is derived from it.
            mWizardNeck.setText(wizard_neck);
            mWizardNeckInch = (EditText) rootView.findViewById(R.id.wizard_neck_inch);
            mWizardNeckInch.setText(hlp.cmToInch(wizard_neck));

            mWizardNeck.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = true;
                        sctxt = false;
                    }
                }
            });
            mWizardNeckInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = false;
                        sctxt = true;
                    }
                }
            });
            mWizardNeck.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    mWizardNeckInch.setError(null);
                    // Same two-way cm/inch scheme as waist, driven by the same shared frtxt and
                    // sctxt flags.
                    if(frtxt == true) {
                        mWizardNeckInch.setText(hlp.cmToInch(s.toString()));
                    }
                }
            });
            mWizardNeckInch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(sctxt == true) {
                        mWizardNeck.setText(hlp.inchToCm(s.toString()));
                    }
                }
            });
        }
        else if(sectionnum == 7){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard5, viewgroup, false);
            mWizardHip = (EditText) rootView.findViewById(R.id.wizard_hip);
            // As with neck, the hip value is shown as cm with inches derived from it.
            mWizardHip.setText(wizard_hip);
            mWizardHipInch = (EditText) rootView.findViewById(R.id.wizard_hip_inch);
            mWizardHipInch.setText(hlp.cmToInch(wizard_hip));

            mWizardHip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = true;
                        sctxt = false;
                    }
                }
            });
            mWizardHipInch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        frtxt = false;
                        sctxt = true;
                    }
                }
            });

            mWizardHip.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    mWizardHipInch.setError(null);
                    // Converts cm to inches only while the cm field has focus, and clears the inch
                    // field's error on every change.
                    if(frtxt == true) {
                        mWizardHipInch.setText(hlp.cmToInch(s.toString()));
                    }
                }
            });
            mWizardHipInch.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {


                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(sctxt == true) {
                        mWizardHip.setText(hlp.inchToCm(s.toString()));
                    }
                }
            });
        }
        else if(sectionnum == 8){
            rootView = layoutinflater.inflate(R.layout.fragment_wizard8, viewgroup, false);
            txtSpinnerError = (EditText) rootView.findViewById(R.id.txtSpinnerError);
            mWizardRace = (Spinner) rootView.findViewById(R.id.wizard_race);
            // The same EditText as txtSpinnerError, used as the place to show errors because
            // Spinner has no setError.
            mWizardRaceOuter = (EditText) rootView.findViewById(R.id.txtSpinnerError);
            // With no race names loaded the spinner gets no adapter and shows nothing to pick.
            if (race_names != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                        R.layout.spinner_item, race_names);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                mWizardRace.setAdapter(adapter);
            }

            mWizardRace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    mWizardRaceOuter.setError(null);
                    // Stores the raw index, prompt included, so a real race is 1 or higher.
                    race_val = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    hlp.showToast("None");
                }
            });
        }
        else{
            rootView = layoutinflater.inflate(R.layout.fragment_wizard9, viewgroup, false);
            radioMaritalGroup = (RadioGroup) rootView.findViewById(R.id.marital_group);
            wizard_marital_single = (RadioButton) rootView.findViewById(R.id.wizard_marital_single);
            wizard_marital_married = (RadioButton) rootView.findViewById(R.id.wizard_marital_married);
            // "2" checks married; anything else checks single.
            if(wizard_marital.equalsIgnoreCase("2")){
                wizard_marital_married.setChecked(true);
                wizard_marital_single.setChecked(false);
            }
            else{
                wizard_marital_single.setChecked(true);
                wizard_marital_married.setChecked(false);
            }
        }
        return rootView;
    }
}
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to section 1.
            int sectionnum = position + 1;
            return PlaceholderFragment.newInstance(sectionnum);
        }

        @Override
        public int getCount() {
            // Only five pages exist, positions 0 to 4, so sections 1 to 5 are the ones the pager
            // builds.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s = null;
            // Positions beyond 2 get no case and return a null title.
            switch (position) {
                case 0:
                    s ="SECTION 1";
                    break;
                case 1:
                    s ="SECTION 2";
                    break;
                case 2:
                    s ="SECTION 3";
                    break;
            }
            return s;
        }
    }

}
