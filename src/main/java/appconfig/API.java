/*
 * Holds the client's server endpoint addresses as public static strings. Each one is built once,
 * at class initialization, by joining a site root with a script path and an action query
 * parameter; the root comes from a system property with a built-in default. SITE_URL feeds
 * BASE_URL, which feeds every URL field except the map image prefix, which uses SITE_URL directly.
 * The class has no methods, so callers read the fields and add their own parameters. All fields
 * are non-final, so any code can reassign one, and doing so changes only that field, never the
 * strings already derived from it.
 */
package appconfig;

public class API {
	/**
	 * Not built from SITE_URL, so changing the site property leaves this value exactly as written
	 * here.
	 */
	public static String GCM_KEY = "YOUR_GCM_SENDER_ID";

	private static String SITE_URL=	System.getProperty("zentavo.site_url", "https://wellness.example/");
	private static String BASE_URL= SITE_URL +"api/";
	public static String URL_LOGIN = BASE_URL + "user.php?action=login";
	/**
	 * Resolves to exactly the same string as URL_LOGIN; the two are separate fields, so
	 * reassigning one does not change the other.
	 */
	public static String URL_LOGIN_New = BASE_URL + "user.php?action=login";
	public static String URL_PROFILE_DATA =BASE_URL + "user.php?action=get_profile";	
	public static String URL_FORGOT_PASSWORD = BASE_URL + "user.php?action=forgot_password";
	public static String URL_REGISTRATION =BASE_URL + "user.php?action=register";
	public static String URL_FBLOGIN =BASE_URL + "user.php?action=fb_check_email";
	public static String URL_FBREGISTRATION =BASE_URL + "user.php?action=fb_register";
	public static String URL_WIZARD = BASE_URL + "user.php?action=wizard_data";
	public static String URL_PROFILE_UPDATEPIC =BASE_URL + "user.php?action=profile_pic";	
	/**
	 * Several fields share activity.php and differ only in their action value.
	 */
	public static String URL_ACTIVITY_LIST = BASE_URL + "activity.php?action=get_activity";
	public static String URL_ACTIVITY_DETAILS = BASE_URL + "activity.php?action=get_activity_details";
	/**
	 * Repetitions, count and distance saves are distinct actions on the same script, so each needs
	 * its own field.
	 */
	public static String URL_ACTIVITY_SAVE = BASE_URL + "activity.php?action=save_activity_Repetitions";
	public static String URL_ACTIVITY_COUNT_SAVE = BASE_URL + "activity.php?action=save_activity_Count";
	public static String URL_ACTIVITY_DISTANCE_SAVE_NGSM = BASE_URL + "activity.php?action=save_activity_Dist_Ngsm";	
	public static String URL_SAVE_LONG_LAT =BASE_URL + "activity.php?action=save_pos";
	public static String URL_SAVED_ACTIVITY_DATE_WISE =BASE_URL + "activity.php?action=get_saved_activity";
	public static String URL_ACTIVITY_SYNC =BASE_URL + "sync.php?action=activitysync";
	public static String URL_GPS_MAP_IMAGE = SITE_URL + "photos/activity_map/";
	/**
	 * These fields and the two delete actions further down go to activity_saved.php rather than
	 * activity.php.
	 */
	public static String URL_ACTIVITY_GPSDETAILS = BASE_URL +"activity_saved.php?action=get_activity_savedgps";
	public static String URL_ACTIVITY_NONGPSDETAILS = BASE_URL +"activity_saved.php?action=get_activity_savednongps";
	public static String URL_ACTIVITY_GPSDETAILSNODATA = BASE_URL +"activity_saved.php?action=get_activity_savedgpsnodata";	

	public static String URL_WORKOUT_TEMPLATE_LIST = BASE_URL +"activity.php?action=get_stworkout";	
	public static String URL_WORKOUT_TEMPLATE_CONTENT =BASE_URL + "activity.php?action=get_workout_content";
	
	/**
	 * Random activities use their own script, activity_random.php, as does
	 * URL_ACTIVITY_RAND_DETAILS further down.
	 */
	public static String URL_ACTIVITY_RANDOM_LIST = BASE_URL + "activity_random.php?action=get_activity";
	public static String URL_ACTIVITY_RANDOM_DDL = BASE_URL + "activity_random.php?action=get_rand_activity";
	public static String URL_ACTIVITY_RANDOM_SAVE =BASE_URL + "activity_random.php?action=save_activity";
	
	public static String URL_INVITE_ALLIES_BY_ACTIVITY =BASE_URL + "activity.php?action=invitation_allys_by_activity";
	public static String URL_SAVE_INVITATION_ALLIES =BASE_URL + "activity.php?action=save_invitation_allys";
	public static String URL_WORKOUT_TEMPLATE_SAVE =BASE_URL + "activity.php?action=add_selftworkout";	
	public static String URL_WORKOUT_TEMPLATE_UPGRADE =BASE_URL + "activity.php?action=upgrade_selftworkout";	
	public static String URL_WORKOUT_STATUS = BASE_URL + "activity.php?action=get_workout";
	public static String URL_WORKOUT_DATE_SAVE = BASE_URL + "activity.php?action=save_workout_date";	
	public static String URL_ACTIVITY_INVITE_LIST = BASE_URL + "activity.php?action=get_invitation_list";
	public static String URL_ACTIVITY_INVITE_RSVP = BASE_URL + "activity.php?action=save_invitation_rsvp";
	/**
	 * Registration-token updates go through user.php, alongside the login and profile actions.
	 */
	public static String URL_UPDATE_GCM_REG = BASE_URL + "user.php?action=updatereg";
	
	public static String URL_SHARED_ACTIVITY_DATE_WISE =BASE_URL + "activity.php?action=get_shared_activity";
	public static String URL_GET_ALL_NOTIFICATIONS =BASE_URL + "notifications.php?action=get_allnotifications";
	public static String URL_GET_NOTIFICATION_COUNT =BASE_URL + "notifications.php?action=get_notification_count";
	public static String URL_UPDATE_NOTIFICATION_COUNT =BASE_URL + "notifications.php?action=update_notification_count";
	/**
	 * Biomarker reads and saves share biomarker.php, with one save action per measurement; the
	 * graph fields below use a separate biomarker_graph.php script.
	 */
	public static String URL_GET_ALL_BIOMARKER =BASE_URL + "biomarker.php?action=getallbm";	
	public static String URL_SAVE_BIOMARKER_WEIGHT =BASE_URL + "biomarker.php?action=save_weight";
	public static String URL_SAVE_BIOMARKER_BP =BASE_URL + "biomarker.php?action=save_bp";	
	public static String URL_SAVE_BIOMARKER_BG =BASE_URL + "biomarker.php?action=save_bg";
	public static String URL_SAVE_BIOMARKER_A1C =BASE_URL + "biomarker.php?action=save_a1c";	
	public static String URL_SAVE_BIOMARKER_CH =BASE_URL + "biomarker.php?action=save_ch";
	/**
	 * Event listings are split by scope into separate actions, each read through its own field;
	 * participation and the ally list use the same events.php script.
	 */
	public static String URL_GET_EVENT_DETAILS =BASE_URL + "events.php?action=event_details";	
	public static String URL_GET_EVENTS_OPEN =BASE_URL + "events.php?action=all_open_events";
	public static String URL_GET_EVENTS_COACH =BASE_URL + "events.php?action=coach_events";	
	public static String URL_GET_EVENTS_EMPLOYER =BASE_URL + "events.php?action=employer_events";
	public static String URL_GET_EVENTS_SIGNED =BASE_URL + "events.php?action=my_signed_events";
	public static String URL_GET_EVENTS_POSTED =BASE_URL + "events.php?action=my_event";
	public static String URL_EVENT_PARTICIPATE =BASE_URL + "events.php?action=event_participate";
	public static String URL_EVENT_FAMILY =BASE_URL + "events.php?action=get_ally_list";	
	
	/**
	 * Each meal type has its own action on diet.php, with recipe details and recording beside
	 * them.
	 */
	public static String URL_GET_RECIPE_BREAKFAST =BASE_URL + "diet.php?action=get_breakfast";
	public static String URL_GET_RECIPE_LUNCH =BASE_URL + "diet.php?action=get_lunch";	
	public static String URL_GET_RECIPE_SNACKS =BASE_URL + "diet.php?action=get_snack";
	public static String URL_GET_RECIPE_DINNER =BASE_URL + "diet.php?action=get_dinner";
	public static String URL_GET_RECIPE_DETAILS =BASE_URL + "diet.php?action=get_recipe_details";
	public static String URL_RECIPE_RECORDING =BASE_URL + "diet.php?action=recipe_recording";
	
	public static String URL_DIET_TEMPLATE_LIST = BASE_URL +"diet.php?action=get_diet_templete_list";	
	public static String URL_DIET_TEMPLATE_CONTENT =BASE_URL + "diet.php?action=get_std_diet_meal";
	public static String URL_DIET_TEMPLATE_SAVE =BASE_URL + "diet.php?action=save_diet_template";	
	
	public static String URL_DIET_STATUS =BASE_URL + "diet.php?action=get_diet";
	public static String URL_DIET_DATE_SAVE =BASE_URL + "diet.php?action=save_diet_date";
	public static String URL_DIET_UNFOLLOW =BASE_URL + "diet.php?action=diet_unfollow";
	/**
	 * Workout unfollow sits among the diet fields but targets activity.php, not diet.php.
	 */
	public static String URL_WORKOUT_UNFOLLOW =BASE_URL + "activity.php?action=workout_unfollow";
	public static String URL_DIET_PLAN_UPGRADE =BASE_URL + "diet.php?action=upgrade_selfdiet";
	
	public static String URL_GET_BIOMARKER_SAVED =BASE_URL + "biomarker.php?action=get_history";
	public static String URL_GET_BIOMARKER_IMPR =BASE_URL + "biomarker.php?action=get_impr";	
	public static String URL_GET_BM_WT_GRAPH =BASE_URL + "biomarker_graph.php?action=graph_weight";
	public static String URL_GET_BM_BP_GRAPH =BASE_URL + "biomarker_graph.php?action=graph_bp";	
	public static String URL_GET_BM_CH_GRAPH =BASE_URL + "biomarker_graph.php?action=graph_ch";	
	public static String URL_GET_BM_BG_GRAPH =BASE_URL + "biomarker_graph.php?action=graph_bg";
	
	/**
	 * Challenge saves use the same wt, bp, bg and ch suffixes as the biomarker save actions, each
	 * as its own action on challenge.php.
	 */
	public static String URL_GET_CHALLENGE =BASE_URL + "challenge.php?action=get_challenge";
	public static String URL_START_CHALLENGE =BASE_URL + "challenge.php?action=start_challenge";
	public static String URL_SAVE_CHALLENGE_WT =BASE_URL + "challenge.php?action=save_challenge_wt";	
	public static String URL_SAVE_CHALLENGE_BP =BASE_URL + "challenge.php?action=save_challenge_bp";	
	public static String URL_SAVE_CHALLENGE_BG =BASE_URL + "challenge.php?action=save_challenge_bg";	
	public static String URL_SAVE_CHALLENGE_CH =BASE_URL + "challenge.php?action=save_challenge_ch";
	
	/**
	 * Tips come from notifications.php, the same script as the notification list and counts.
	 */
	public static String URL_GET_ALL_TIPS =BASE_URL + "notifications.php?action=get_all_tips";
	
	public static String URL_ACTIVITY_RAND_DETAILS =BASE_URL + "activity_random.php?action=get_activity_data";
	
	/**
	 * This script serves both the currency details and the subscription save.
	 */
	public static String URL_TULASI_CURRENCY_DETAILS =BASE_URL + "tulasi.php?action=get_tulasi";	
	public static String URL_SAVE_SUBSCRIPTION =BASE_URL + "tulasi.php?action=save_subscription";
	
	/**
	 * Live tracking, route lookup, and start and stop all share tracking.php, each selected by its
	 * action value.
	 */
	public static String URL_GPSTRACKING =BASE_URL + "tracking.php?action=savetrack";
	public static String URL_GPSTRACKINGSTOP =BASE_URL + "tracking.php?action=stoptrack";
	public static String URL_GET_TRACK_LIST =BASE_URL + "tracking.php?action=getlist";
	public static String URL_GET_TRACK_LIVE =BASE_URL + "tracking.php?action=gettracklive";
	public static String URL_GET_TRACK_INFO =BASE_URL + "tracking.php?action=gettracklive_info";
	public static String URL_GET_ROUTES =BASE_URL + "tracking.php?action=getroute";
	public static String URL_SHOW_ROUTES =BASE_URL + "tracking.php?action=getroutedata";
	
	public static String URL_GET_BI_DATA =BASE_URL + "beverage.php?action=get_bi_data";
	
	/**
	 * There is one save field per beverage, all on beverage.php, alongside the read action above.
	 */
	public static String URL_SAVE_WATER_DATA =BASE_URL + "beverage.php?action=save_water";
	public static String URL_SAVE_BEER_DATA =BASE_URL + "beverage.php?action=save_beer";
	public static String URL_SAVE_JUICE_DATA =BASE_URL + "beverage.php?action=save_juice";
	public static String URL_SAVE_SODA_DATA =BASE_URL + "beverage.php?action=save_soda";
	public static String URL_SAVE_MILK_DATA =BASE_URL + "beverage.php?action=save_milk";
	
	/**
	 * Ally listing, pending requests, ally actions and search all go through community.php.
	 */
	public static String URL_COMMUNITY_ALLY_LIST =BASE_URL + "community.php?action=get_allies";
	public static String URL_COMMUNITY_ALLY_PENDING =BASE_URL + "community.php?action=get_pending";
	public static String URL_COMMUNITY_ALLY_ACTION =BASE_URL + "community.php?action=allyaction";
	public static String URL_COMMUNITY_ALLY_SEARCH =BASE_URL + "community.php?action=allysearch";
	
	public static String URL_GET_LEADERBOARD=BASE_URL + "leaderboard.php?action=get_leaderboard";
	
	/**
	 * Calories, distance and duration improvements are three separate actions on activity.php.
	 */
	public static String URL_GET_CALORIES_IMP=BASE_URL + "activity.php?action=get_cal_improvement";
	public static String URL_GET_DISTANCE_IMP=BASE_URL + "activity.php?action=get_dist_improvement";
	public static String URL_GET_DURATION_IMP=BASE_URL + "activity.php?action=get_duration_improvement";
	
	public static String URL_ASSOCIATED_TODAY=BASE_URL + "associated.php?action=get_todays";
	public static String URL_ASSOCIATED_SAVE=BASE_URL + "associated.php?action=save_associated";
	
	/**
	 * Built the same way as the URL_ fields despite lacking that prefix, so it holds a full
	 * endpoint address.
	 */
	public static String ACTIVITY_WEEKLY_SCHEDULE =BASE_URL + "activity.php?action=get_weekly_schedule";
	
	public static String URL_IP_TODAY=BASE_URL + "ip.php?action=get_todays";
	public static String URL_IP_TODAY_SAVE=BASE_URL + "ip.php?action=save_todays";
	
	/**
	 * Deletes are split into GPS and non-GPS records, matching the separate detail fetches on the
	 * same script above.
	 */
	public static String URL_ACTIVITY_NONGPS_DELETE =BASE_URL +"activity_saved.php?action=activity_deletenongps";
	public static String URL_ACTIVITY_GPS_DELETE =BASE_URL +"activity_saved.php?action=activity_deletegps";
	
	/**
	 * Charity list, details, and miles grouped by activity or by charity all share charity.php.
	 */
	public static String URL_CHARITY_LIST =BASE_URL + "charity.php?action=get_charity";
	public static String URL_GET_MILES_ACTIVITY_WISE =BASE_URL + "charity.php?action=activity_miles";	
	public static String URL_GET_MILES_CHARITY_WISE =BASE_URL + "charity.php?action=charity_miles";
	public static String URL_GET_CHARITY_DETAILS =BASE_URL + "charity.php?action=charity_details";
	
	//-------------------------------COACH--------------------------------	
	public static String URL_COACH_CONNECTED =BASE_URL + "coach.php?action=get_connectedcoach";
	/**
	 * Coach endpoints all use coach.php; subscription reads and saves are separate actions here,
	 * as well as on tulasi.php above.
	 */
	public static String URL_COACH_AVAILABLE =BASE_URL + "coach.php?action=get_available_coach";
	public static String URL_COACH_PROFESSION =BASE_URL + "coach.php?action=get_professions";
	public static String URL_COACH_CONNECTED_PROFILE =BASE_URL + "coach.php?action=get_coach_connected_profile";
	public static String URL_COACH_APPOINTMENT =BASE_URL + "coach.php?action=get_coach_appointment";
	public static String URL_COACH_WELLNESS_PROGRAM =BASE_URL + "coach.php?action=get_wellness";
	public static String URL_COACH_PROFILE =BASE_URL + "coach.php?action=get_coach_profile";
	public static String URL_COACH_CONNECT_STATUS =BASE_URL + "coach.php?action=manage_connect_status";
	public static String URL_COACH_SERVICE_ALLOTED =BASE_URL + "coach.php?action=get_service_alloted";
	public static String URL_COACH_SERVICE_UPDATE =BASE_URL + "coach.php?action=set_service_alloted";
	public static String URL_COACH_SUBSCRIPTION =BASE_URL + "coach.php?action=get_coach_subs";
	public static String URL_SAVE_COACH_SUBSCRIPTION =BASE_URL + "coach.php?action=update_subscription";
	//----------------------------CHAT------------------------------
	
	public static String URL_GET_CHAT_USER_LIST = BASE_URL + "chat.php?action=get_chat_users";
	public static String URL_GET_CHAT_MESSAGE = BASE_URL + "chat?action=get_chat_message";
	public static String URL_UPDATE_SEEN = BASE_URL + "chat?action=update_seen";
	public static String URL_SYNC_MESSAGE_MULTI = BASE_URL + "chat?action=sync_message_multi";
	public static String URL_SYNC_MESSAGE = BASE_URL + "chat?action=sync_message";
	public static String URL_GET_IMAGE = BASE_URL + "chat?action=get_image";
}
