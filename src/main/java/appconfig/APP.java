/*
 * Holds app-wide constants as plain static fields: unit conversion factors, broadcast action
 * names, a preference name, a chat domain and display strings.
 */
package appconfig;

public class APP {
	
	/**
	 * KG_FACTOR and LBS_FACTOR are near reciprocals: 10 lb × 0.453592 ≈ 4.54 kg, and 4.54 ×
	 * 2.20462 ≈ 10 lb.
	 */
	public static double KG_FACTOR=0.453592;	
	public static double LBS_FACTOR=2.20462;	
	
	public static double KM_FACTOR=1.60934;	
	public static double MILES_FACTOR=0.6214;	
	public static final String BROADCAST_ACTION_NOTIFICATION_COUNT = "com.zentavo.zentavo.NCOUNT";
	public static final String BROADCAST_ACTION_SYNC = "com.zentavo.zentavo.SYNCBROADCAST";
	
	public static int PO_WIDTH = 10;
	
	public static String PREF_NAME = "tulasi";
	
	public static String DOMAIN = "chat.wellness.example";
	public static String BROADCAST_PRESENCE ="chat.present";
	public static String BROADCAST_CHAT_COUNT ="chat.count";
	
	public static String MERCHANT = "Example Wellness Co.";
	
	public static String CHARITY_TEXT = "Give A Mile, Change A Life";
	public static String CHARITY_TEXT_NEW="<font color='#800080'>"+CHARITY_TEXT+"</font>";
	
}
