/*
 * Lets the user browse diet templates from the server, preview each one day by day, and add the
 * chosen one for a picked date range. onCreate reads an optional current plan, which switches the
 * screen into change mode and drops that plan from the choices, sets up a seven-page pager, and
 * calls getdietList to fill the spinner. Picking a template stores its id in diet_id and its
 * position in diet_id_pos and resets the pager, so each day page, an inner fragment reading those
 * activity fields, asks the server for that day's recipes. The button under a page's last recipe
 * opens the date dialog; the two pickers fill start_date and end_date, ValidateDates checks them
 * and addDietData posts them, moving on to ActivityRecipeMain on success. An action bar badge
 * shows the count stored under noti_count and is refreshed whenever the NCOUNT broadcast arrives.
 */
package com.zentavo.zentavo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import appconfig.API;

import com.bumptech.glide.Glide;
import com.zentavo.zentavo.helper.TLTemplateRecipeList;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

public class ActivityTemplateDiet extends AppCompatActivity{
	public ViewPager pager;
	public Context    mContext;
	Spinner diet_template;
	TextView txtFragment;
	Calendar startCalendar,endCalendar;
	EditText txtStartDate,txtEndDate;
	/**
	 * start_date and end_date hold the picked days as year-month-day text for the save request;
	 * diet_id is the id of the template picked in the spinner, and curr_diet_id is the plan passed
	 * in by the caller, if any.
	 */
	private String start_date,end_date,diet_id,curr_diet_id,curr_diet_name;
	private TLStorage storage;
	LinearLayout lbl_dbd,dietLayout;
	TextView txtdbdLabel,txtTotalDuration,txtdietTitle;
	TLHelper helper;
	View layout;
	MenuItem mn_notification,mn_home;
	TextView noti_count;
	MyPagerAdapter pagerAdapter;
	/**
	 * Parallel arrays filled by getdietList: index 0 is the prompt row with id "0", and each later
	 * index pairs a template id with its title.
	 */
	String[] diet_ids,diet_names;
	/**
	 * Spinner position of the picked template; 0 means only the prompt is picked, and each day
	 * page then shows "Choose a Diet Plan" instead of asking the server.
	 */
	int diet_id_pos = 0;
	/**
	 * One-based number of the visible day page (position + 1), used by the previous and next
	 * handlers to compute their target page.
	 */
	public int active_tab = 1;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Text for the button under each page's last recipe; onCreate switches it to the change
	 * wording when a current plan is passed in.
	 */
	String btn_text = "ADD DIET PLAN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved pages can't be built again (see DayPage), so the pager makes new ones.
		if (savedInstanceState != null) savedInstanceState.remove("android:support:fragments");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diet_template);
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		mContext = getApplicationContext();
		helper = new TLHelper(mContext);
		storage = new TLStorage(mContext);
		// Kept as "" rather than null, because getdietList sends curr_diet_id and compares it with
		// each row id, and ValidateDates treats an empty date as not picked.
		end_date = start_date = diet_id = curr_diet_name = curr_diet_id =  "";
		diet_template = (Spinner)findViewById(R.id.diet_template);
		dietLayout = (LinearLayout)findViewById(R.id.dietLayout);
		lbl_dbd   = (LinearLayout)findViewById(R.id.lbl_dbd);
		txtFragment = (TextView)findViewById(R.id.txtFragment);
		txtdbdLabel = (TextView)findViewById(R.id.txtdbdLabel);
		txtTotalDuration = (TextView)findViewById(R.id.txtTotalDuration);
		txtdietTitle     = (TextView)findViewById(R.id.txtdietTitle);
		// Calls updateNotiCount, which only reads storage, so the badge shows whatever count was
		// stored before the broadcast; onDestroy unregisters this receiver.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//refreshing the update count
				updateNotiCount();
			}
		};

		//registering the receiver
		registerReceiver(broadcastReceiver, new IntentFilter("com.zentavo.zentavo.NCOUNT"));

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.diet_dates,(ViewGroup)findViewById(R.id.popup_element));
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Extras mean an existing plan is being changed: its name is shown above the choices, the
		// title and button wording switch, and getdietList leaves that plan out of the spinner.
		if (extras != null) {
			curr_diet_id = extras.getString("curr_diet_id");
			curr_diet_name = extras.getString("curr_diet_name");
			txtdietTitle.setText(curr_diet_name);
			dietLayout.setVisibility(View.VISIBLE);

			ab.setTitle(R.string.title_diet_template_change);
			btn_text = "CHANGE DIET PLAN";
		}
		pager = (ViewPager) findViewById(R.id.container);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			public void onPageSelected(int position) {

				// Page 0 is Sunday, matching the day_name array and the Calendar.DAY_OF_WEEK - 1
				// mapping used when a template is picked.
				active_tab = position + 1;
				String[] day_name = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};

				txtFragment.setText("Diet Plan for: " + day_name[position]);

			}

			public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels){

			}
			public void onPageScrollStateChanged(int position){
				
			}
		});

		// Both calendars start at the current moment; the start picker uses startCalendar as its
		// earliest day.
		initCalendarData();
		getdietList();

	}
	/**
	 * active_tab is already one more than the current position, so it is the next page's index; on
	 * Tuesday (position 2, active_tab 3) next goes to 3, Wednesday, and previous goes to 3 - 2 =
	 * 1, Monday.
	 */
	public void scrollSliderNext(View v){
		pager.setCurrentItem(active_tab);
	}
	public void scrollSliderPrevious(View v){
		pager.setCurrentItem((active_tab - 2));
	}
	/**
	 * Resets both calendars to now; Cancel in the date dialog calls this again so the pickers
	 * reopen at today.
	 */
	void initCalendarData(){
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		int cyear = startCalendar.get(Calendar.YEAR);
		int cmonth = startCalendar.get(Calendar.MONTH);
		int cday = startCalendar.get(Calendar.DAY_OF_MONTH);


		int eyear = endCalendar.get(Calendar.YEAR);
		int emonth = endCalendar.get(Calendar.MONTH);
		int eday = endCalendar.get(Calendar.DAY_OF_MONTH);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.top_action_menu, menu);
		mn_home = menu.findItem(R.id.action_home);
		mn_notification  = menu.findItem(R.id.action_notification);
		// The badge layout replaces the plain menu icon, so taps land on notifCount's click
		// listener set below.
		MenuItemCompat.setActionView(mn_notification, R.layout.actionbar_badge_layout);
		RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(mn_notification);
		noti_count = (TextView)notifCount.findViewById(R.id.badge_count);
		updateNotiCount();
		// Opening notifications counts as reading them: the stored count is set to "0" first, so
		// the badge hides before the new screen starts.
		notifCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storage.setValueString("noti_count","0");
				updateNotiCount();
				startActivity(new Intent(ActivityTemplateDiet.this,ActivityNotification.class));
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		//unregistering the receiver
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * noti_count exists only after onCreateOptionsMenu runs, so a broadcast that arrives earlier
	 * does nothing here.
	 */
	private void updateNotiCount(){
		if (noti_count == null) {
			return;
		}
		// A stored count of "0" hides the badge; any other text is shown as the count.
		String bg_count = storage.getValueString("noti_count");
		if(bg_count.equalsIgnoreCase("0")){
			noti_count.setVisibility(View.GONE);
		}else{
			noti_count.setVisibility(View.VISIBLE);
			noti_count.setText(bg_count);
		}
	}
	/**
	 * Always seven pages, one per weekday; each getItem call builds a fresh DayPage bound to this
	 * activity.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int pos) {
			return new DayPage(ActivityTemplateDiet.this, pos);
		}
		@Override
		public int getCount() {
			return 7;
		}
	}

	/**
	 * Asks the server for the template list, sending curr_diet_id so the current plan can be
	 * recognised; success fills the spinner, a non-"1" status shows the empty layout, and a failed
	 * request shows the reload view.
	 */
	public void getdietList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id",helper.getDeviceID());
		params.put("reg_id",storage.getValueString("reg_id"));
		params.put("curr_diet_id",curr_diet_id);
		// Both callbacks call hideLoader, so the loader covers the screen only while this request
		// is out.
		showLoader();
		TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_TEMPLATE_LIST, params, new TLHTTPCallback() {
			@Override
			public void processFinish(String output) {
				hideLoader();
				Log.e("Output Data: ", output);
				try {
					JSONObject jObj = new JSONObject(output);
					if(jObj.getString("status").equalsIgnoreCase("1")) {
						JSONArray diet_data = jObj.getJSONArray("data");
						// One extra slot holds the prompt row at index 0.
						diet_ids = new String[diet_data.length()+1];
						diet_names = new String[diet_data.length()+1];
						diet_ids[0] = "0";
						diet_names[0] = "Choose Any Diet Template";
						int j = 1;
						for(int i=0;i<diet_data.length();i++){
							JSONObject row = diet_data.getJSONObject(i);
							// The plan passed in as curr_diet_id is left out of the choices, so j
							// can finish below the array length; the arrays are cut to j below.
							if(!curr_diet_id.equalsIgnoreCase(row.getString("id"))){
								diet_ids[j] = row.getString("id");
								diet_names[j]   = row.getString("title");
								j++;
							}
						}
						// Example: three rows where one has the current plan's id leave j at 3, so
						// both arrays become the prompt plus two templates.
						diet_ids = Arrays.copyOf(diet_ids, j);
						diet_names = Arrays.copyOf(diet_names, j);
						findViewById(R.id.temp_list_data).setVisibility(View.VISIBLE);
						findViewById(R.id.temp_list_nodata).setVisibility(View.GONE);
						findViewById(R.id.lbl_dbd).setVisibility(View.VISIBLE);
						findViewById(R.id.layoutFragment).setVisibility(View.VISIBLE);
						diet_template.setAdapter(new MyAdapter(mContext,R.layout.template_dropdown,diet_names));
						diet_template.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
								// Position 0 is the prompt row: it clears diet_id_pos and hides
								// the day label, and diet_id keeps its last value.
								if(position> 0){
									diet_id_pos = position;
									findViewById(R.id.lbl_dbd).setVisibility(View.VISIBLE);
									diet_id = diet_ids[position];
									// Setting the same adapter again makes the pager build its
									// page views anew, so each day page runs onCreateView again
									// and reads the new diet_id_pos and diet_id.
									pager.setAdapter(pagerAdapter);
									Calendar cal = new GregorianCalendar();
									int dow = cal.get(Calendar.DAY_OF_WEEK);
									// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on
									// a Wednesday (4) the pager opens page 3, the Wednesday page.
									pager.setCurrentItem((dow-1));
								}else{
									diet_id_pos = 0;
									findViewById(R.id.lbl_dbd).setVisibility(View.GONE);
									pager.setAdapter(pagerAdapter);
								}

							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								helper.showToast("None");
							}
						});
					}else {
						// A status other than "1" means no templates: the spinner area, day label
						// and pager are hidden and the empty-list layout is shown.
						findViewById(R.id.temp_list_data).setVisibility(View.GONE);
						findViewById(R.id.temp_list_nodata).setVisibility(View.VISIBLE);
						findViewById(R.id.lbl_dbd).setVisibility(View.GONE);
						findViewById(R.id.layoutFragment).setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A malformed answer only logs; the loader is already hidden and the layout
					// stays as it was.
					Log.e("JSON Failed",e.getMessage());
					e.printStackTrace();
				}
			}
			@Override
			public void processFailed(int responseCode, String output) {
				// The reload view hides serverDataContainer; reloadContent brings it back and
				// repeats this request.
				showReload();
				hideLoader();
				Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
			}
		});
		requestHttp.execute();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = true;
		int id = item.getItemId();
		if (id == R.id.action_notification) {
			helper.showToast("Notification");
		}else if(id == R.id.action_home){
			// CLEAR_TASK with NEW_TASK starts the dashboard in a fresh task, so Back from there
			// does not return to this screen.
			Intent intent = new Intent(this,DashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}else {

			status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	/**
	 * Posts the plan id and date range; only status "1" shows the toast and moves on, and a failed
	 * request only hides the loader and logs, with no reload view.
	 */
	public void addDietData(HashMap<String, String> params){
		showLoader();
		TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_TEMPLATE_SAVE, params, new TLHTTPCallback() {
			@Override
			public void processFinish(String output) {
				Log.e("Output",output);
				hideLoader();
				try {
					JSONObject jObj = new JSONObject(output);
					// Only status "1" counts as added; another status leaves the screen as it is.
					if(jObj.getString("status").equalsIgnoreCase("1")) {
						helper.showToast("Trainer-Designed Nutrition Plan Added Successfully");
						gotoDiet();
					}
				} catch (JSONException e) {
					Log.e("JSON Failed",output);
					e.printStackTrace();
				}

			}
			@Override
			public void processFailed(int responseCode, String output) {
				hideLoader();
				Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
			}
		});
		requestHttp.execute();
	}
	/**
	 * Closes this screen and opens the recipe screen, so Back from there skips the template
	 * picker.
	 */
	public  void gotoDiet(){
		Intent intent = new Intent(this,ActivityRecipeMain.class);
		finish();
		startActivity(intent);
	}
	/**
	 * Each call inflates a new diet_dates view and points txtStartDate and txtEndDate at its
	 * fields, which the picker listeners and ValidateDates then write to.
	 */
	private void initiatePopupWindow(){
		AlertDialog.Builder date_popup = new AlertDialog.Builder(this);
		date_popup.setTitle("Choose Diet Plan Duration");
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.diet_dates, null);
		date_popup.setView(v);
		txtStartDate = (EditText)v.findViewById(R.id.txtStartDate);
		txtEndDate = (EditText)v.findViewById(R.id.txtEndDate);

		// The listener given here is empty; the real handler is attached after show(), below.
		date_popup.setPositiveButton("Add Diet", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		date_popup.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				start_date = "";
				end_date = "";
				initCalendarData();
				dialog.dismiss();
			}
		});
		AlertDialog date_popup_dialog = date_popup.create();
		date_popup_dialog.show();
		// getButton returns the button only after show(). Replacing its click listener stops
		// AlertDialog's automatic dismiss, so the dialog stays open when ValidateDates finds a
		// date missing.
		Button positiveButton = date_popup_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValidateDates();
			}
		});
	}
	/**
	 * Opens at startCalendar's day, and that day is also the earliest allowed, so until a start
	 * date is picked the earliest choice is today.
	 */
	public void addListenerOnStart(View v) {
		DatePickerDialog dpd = DatePickerDialog.newInstance(
				startDatePickerListener,
				startCalendar.get(Calendar.YEAR),
				startCalendar.get(Calendar.MONTH),
				startCalendar.get(Calendar.DAY_OF_MONTH));
		dpd.setThemeDark(true);
		dpd.setMinDate(startCalendar);
		dpd.show(getFragmentManager(), "Datepickerdialog");
	}
	/**
	 * With no end date yet, the picker opens at the start day; once one is set, it reopens at
	 * endCalendar. Either way the earliest allowed day is startCalendar, so the end cannot be set
	 * before the start.
	 */
	public void addListenerOnEnd(View v) {
		if(txtEndDate.getText().toString().isEmpty()){
			DatePickerDialog dpd2 = DatePickerDialog.newInstance(
					endDatePickerListener,
					startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH),
					startCalendar.get(Calendar.DAY_OF_MONTH));
			dpd2.setThemeDark(true);
			dpd2.setMinDate(startCalendar);
			dpd2.show(getFragmentManager(), "Datepickerdialog");
		}else{
			DatePickerDialog dpd2 = DatePickerDialog.newInstance(
					endDatePickerListener,
					endCalendar.get(Calendar.YEAR),
					endCalendar.get(Calendar.MONTH),
					endCalendar.get(Calendar.DAY_OF_MONTH));
			dpd2.setThemeDark(true);
			dpd2.setMinDate(startCalendar);
			dpd2.show(getFragmentManager(), "Datepickerdialog");
		}
	}
	/**
	 * Shows the chosen start as the month name from helper.getMonthName, the day, " , " and the
	 * year, and keeps start_date for the request.
	 */
	private DatePickerDialog.OnDateSetListener startDatePickerListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePickerDialog view, int myear, int monthOfYear, int dayOfMonth) {
			startCalendar.set(myear, monthOfYear, dayOfMonth);
			String sdate = helper.getMonthName(startCalendar.get(Calendar.MONTH)) + " " + Integer.toString(startCalendar.get(Calendar.DAY_OF_MONTH)) +" , "+ Integer.toString(startCalendar.get(Calendar.YEAR)) ;
			txtStartDate.setText(sdate);
			// Picker months are zero-based as in Calendar, so one is added; the parts are not
			// zero-padded, so monthOfYear 2 with day 7 gives "-3-7".
			start_date = String.valueOf(myear)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
			// A new start clears the end date, so the end must be picked again against the new
			// earliest day.
			end_date = "";
			txtEndDate.setText("");
		}
	};
	/**
	 * Same text and request formats as the start listener, with the month made one-based.
	 */
	private DatePickerDialog.OnDateSetListener endDatePickerListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePickerDialog view, int myear, int monthOfYear, int dayOfMonth) {
			endCalendar.set(myear, monthOfYear, dayOfMonth);
			String edate = helper.getMonthName(endCalendar.get(Calendar.MONTH)) + " " + Integer.toString(endCalendar.get(Calendar.DAY_OF_MONTH)) +" , "+ Integer.toString(endCalendar.get(Calendar.YEAR)) ;
			end_date = String.valueOf(myear)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
			txtEndDate.setText(edate);
		}
	};
	/**
	 * Both dates are checked before anything is sent, so both fields can show an error at once;
	 * when both are empty, focus lands on txtEndDate because it is checked last.
	 */
	public void ValidateDates(){
		Boolean isValid = true;
		View focusView = null;
		// start_date and end_date begin as "" and are set only by the pickers (Cancel clears
		// them), so an empty value means nothing was picked.
		if (start_date.isEmpty()) {
			txtStartDate.setError("Please Enter Start Date");
			isValid = false;
			focusView = txtStartDate;
		}
		if (end_date.isEmpty()) {
			txtEndDate.setError("Please Enter End Date");
			isValid = false;
			focusView = txtEndDate;
		}
		// diet_id is the id of the template picked in the spinner; device_type "A" is sent with
		// each save.
		if(isValid){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device_id",helper.getDeviceID());
			params.put("device_type","A");
			params.put("reg_id",storage.getValueString("reg_id"));
			params.put("id",diet_id);
			params.put("start_date",start_date);
			params.put("end_date",end_date);
			addDietData(params);
		}else{
			focusView.requestFocus();
		}
	}
	/**
	 * Takes the current dates and diet_id into the map now, so picking other dates while the
	 * confirm dialog is open does not change what Yes sends.
	 */
	public void saveDiet(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_id",helper.getDeviceID());
		params.put("device_type","A");
		params.put("reg_id",storage.getValueString("reg_id"));
		params.put("id",diet_id);
		params.put("start_date",start_date);
		params.put("end_date",end_date);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Add Diet Plan");
		alertDialogBuilder.setMessage("Are you sure, You want to add this Diet Plan");
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addDietData(params);
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	// The support library adds only public static fragment classes; this one carries the activity,
	// so it has no constructor without arguments to rebuild it from saved state.
	public static class DayPage extends RecipeFragment {
		/**
		 * a.super(fragment) makes the activity the enclosing instance of the inner RecipeFragment,
		 * so the page can read the activity's diet_id, diet_id_pos, helper and other fields.
		 */
		public DayPage(ActivityTemplateDiet a, int fragment) {
			a.super(fragment);
		}
	}
	/**
	 * An inner fragment for one weekday that shares the activity's state: it reads diet_id and
	 * diet_id_pos to decide what to load, and calls the activity's showReload on failure.
	 */
	@SuppressLint("ValidFragment")
	public class RecipeFragment extends Fragment {
		int day;
		private RecyclerView mRecyclerView;
		private ItemAdapter adapter;
		ArrayList<TLTemplateRecipeList> recipes;
		TextView txtNoData;
		JSONArray jData;
		LinearLayout diet_content,nodata_layout;
		LinearLayout diet_content_block;
		/**
		 * Takes the zero-based pager position and keeps a one-based day, so page 0 is day 1
		 * (Sunday) and page 6 is day 7 (Saturday); this day number is what the server receives.
		 */
		public RecipeFragment(int fragment){
			day = fragment+1;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			View v = inflater.inflate(R.layout.fragment_recipe_template, container, false);
			mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
			// The first page has no previous day and the last has no next day, so those buttons
			// are hidden.
			if(day == 1){
				v.findViewById(R.id.btn_pre).setVisibility(View.GONE);
			}
			if(day == 7){
				v.findViewById(R.id.btn_next).setVisibility(View.GONE);
			}
			diet_content = (LinearLayout)v.findViewById(R.id.mainContainer);
			nodata_layout = (LinearLayout)v.findViewById(R.id.nodata_layout);
			txtNoData = (TextView)v.findViewById(R.id.txtNoData);
			recipes = new ArrayList<TLTemplateRecipeList>();
			mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
			// Reads the activity's current choice each time the view is built; with only the
			// prompt picked, no request is made and the next button is hidden as well.
			if(diet_id_pos > 0){
				getDietContent();
			}else{
				diet_content.setVisibility(View.GONE);
				nodata_layout.setVisibility(View.VISIBLE);
				txtNoData.setText("Choose a Diet Plan");
				v.findViewById(R.id.btn_next).setVisibility(View.GONE);
			}
			return v;
		}
		/**
		 * Asks for this page's recipes by plan_id and day; status "1" shows the list, any other
		 * status shows "No Recipe Available", and a failed request switches the activity to its
		 * reload view.
		 */
		public void getDietContent(){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device_id",helper.getDeviceID());
			params.put("plan_id",diet_id);
			params.put("day",String.valueOf(day));
			TLHTTPRequest requestHttp = new TLHTTPRequest(API.URL_DIET_TEMPLATE_CONTENT, params, new TLHTTPCallback() {
				@Override
				public void processFinish(String output) {
					Log.e("Output Data: ", output);
					try {

						JSONObject jObj = new JSONObject(output);
						// This reads "data" before the status check, so an answer without a data
						// array goes to the catch and leaves the page as it was.
						Log.e("Data",""+jObj.getJSONArray("data").length());
						if(jObj.getString("status").equalsIgnoreCase("1")){
							jData = jObj.getJSONArray("data");
							diet_content.setVisibility(View.VISIBLE);
							nodata_layout.setVisibility(View.GONE);
							// An empty list still shows the content area; renderData then builds
							// an adapter with zero rows.
							if(jData.length() == 0){
								txtNoData.setText("No Recipe Available");
							}
							renderData();
						}else {
							diet_content.setVisibility(View.GONE);
							txtNoData.setText("No Recipe Available");
							nodata_layout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						Log.e("JSON Failed",e.getMessage());
						e.printStackTrace();
					}
				}
				@Override
				public void processFailed(int responseCode, String output) {
					showReload();
					Log.e("Response Failed",Integer.toString(responseCode)+" - "+output);
				}
			});
			requestHttp.execute();
		}
		public void renderData() throws JSONException{
			// A page rebuilt while its request was out gets two answers: each one lists the day anew.
			recipes = new ArrayList<TLTemplateRecipeList>();
			int datasize =  jData.length();
			for (int i = 0; i < datasize; i++) {
				JSONObject jo = jData.getJSONObject(i);
				TLTemplateRecipeList ral = new TLTemplateRecipeList(jo);
				recipes.add(ral);
			}
			// Each call builds a new adapter over the recipes of this answer.
			adapter = new ItemAdapter(getApplicationContext(), recipes);
			mRecyclerView.setAdapter(adapter);
		}
		/**
		 * Binds one TLTemplateRecipeList per row; visibility is set on every bind so recycled rows
		 * do not keep an earlier row's state.
		 */
		public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.CustomViewHolder> {

			private ArrayList<TLTemplateRecipeList> items;
			private Context mContext;
			public class CustomViewHolder extends RecyclerView.ViewHolder  {

				private ImageView txtImage;
				private TextView txtTitle;
				private TextView txtRserving;
				private TextView txtFoodType;
				private TextView txtMeal;
				private LinearLayout layout_meal,layout_recipe,layout_nodata;
				private Button btn_open_popup;
				public View        curr_view;
				public CustomViewHolder(View view) {
					super(view);
					this.txtImage = (ImageView) view.findViewById(R.id.txtImage);
					this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
					this.txtRserving = (TextView) view.findViewById(R.id.txtRserving);
					this.txtFoodType = (TextView) view.findViewById(R.id.txtFoodType);
					this.txtMeal = (TextView) view.findViewById(R.id.txtMeal);
					this.layout_meal = (LinearLayout) view.findViewById(R.id.layout_meal);
					this.layout_recipe = (LinearLayout) view.findViewById(R.id.layout_recipe);
					this.layout_nodata = (LinearLayout) view.findViewById(R.id.layout_nodata);
					this.btn_open_popup = (Button) view.findViewById(R.id.btn_open_popup);
					curr_view = view;
				}
			}
			public ItemAdapter(Context context, ArrayList<TLTemplateRecipeList> items) {
				this.items = items;
				this.mContext = context;
			}
			@Override
			public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_template_recipe, parent, false);
				CustomViewHolder viewHolder = new CustomViewHolder(view);
				return viewHolder;
			}
			@Override
			public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {

				TLTemplateRecipeList tic = items.get(i);
				// A null entry leaves the recycled row exactly as it was last bound.
				if(tic != null){
					customViewHolder.txtMeal.setText(tic.type);
					// Resets the recipe and empty layouts first, because a recycled row may still
					// show the empty layout from an earlier bind.
					customViewHolder.layout_recipe.setVisibility(View.VISIBLE);
					customViewHolder.layout_nodata.setVisibility(View.GONE);
					// view "0" marks a meal slot with no recipe: its placeholder layout replaces
					// the recipe details.
					if(tic.view.equalsIgnoreCase("0")){
						customViewHolder.layout_recipe.setVisibility(View.GONE);
						customViewHolder.layout_nodata.setVisibility(View.VISIBLE);
					}
					// strip "0" hides the meal header for this row.
					if(tic.strip.equalsIgnoreCase("0")){
						customViewHolder.layout_meal.setVisibility(View.GONE);
					}else{
						customViewHolder.layout_meal.setVisibility(View.VISIBLE);
					}
					customViewHolder.txtTitle.setText(tic.name);
					customViewHolder.txtRserving.setText(tic.rserving);
					customViewHolder.txtFoodType.setText(tic.food_type);
					Glide.with(mContext).load(tic.image).centerCrop().into(customViewHolder.txtImage);
					customViewHolder.btn_open_popup.setText(btn_text);
					// Only the last row, where i + 1 equals the number of entries in jData, shows
					// the add or change button; with four rows it appears on index 3.
					if(active_tab > 0 && i+1 == jData.length()){
						customViewHolder.btn_open_popup.setVisibility(View.VISIBLE);
					}else{
						customViewHolder.btn_open_popup.setVisibility(View.GONE);
					}
					customViewHolder.btn_open_popup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initiatePopupWindow();
						}
					});
				}
			}

			@Override
			public int getItemCount() {
				Log.e("Item Size",""+items.size());
				// Returns zero when items is null; the log line above reads items.size() first.
				return (null != items ? items.size() : 0);
			}
		}
	}
	/**
	 * Draws the spinner rows and the closed spinner from one template_dropdown layout, taking each
	 * label from the activity's diet_names.
	 */
	public class MyAdapter extends ArrayAdapter<String>{
		public MyAdapter(Context context, int textViewResourceId,
						 String[] objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}
		/**
		 * Inflates a new row on each call and ignores convertView; the label comes from
		 * diet_names, the same array this adapter was given.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			@SuppressWarnings("static-access")
			LayoutInflater inflater=getLayoutInflater();
			View row=inflater.inflate(R.layout.template_dropdown, parent, false);
			TextView label=(TextView)row.findViewById(R.id.textView1);
			label.setText(diet_names[position]);
			return row;
		}
	}

	/**
	 * Restores the content area hidden by showReload, then requests the template list again.
	 */
	public void reloadContent(View v){
		findViewById(R.id.serverDataReload).setVisibility(View.GONE);
		findViewById(R.id.serverDataContainer).setVisibility(View.VISIBLE);
		getdietList();
	}
	public void showReload(){
		findViewById(R.id.serverDataContainer).setVisibility(View.GONE);
		findViewById(R.id.serverDataReload).setVisibility(View.VISIBLE);
	}
	/**
	 * Both loader helpers toggle the same pair of views, so every showLoader needs a matching
	 * hideLoader to bring mainContainer back.
	 */
	private void hideLoader(){
		findViewById(R.id.loaderContainer).setVisibility(View.GONE);
		findViewById(R.id.mainContainer).setVisibility(View.VISIBLE);
	}
	private void showLoader(){
		findViewById(R.id.loaderContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.mainContainer).setVisibility(View.GONE);
	}
}
