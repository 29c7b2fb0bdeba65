package toplogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import appconfig.APP;

/**
 * UI and formatting helpers shared by the screens. The context may be an Activity or the
 * application context; dialogs need an Activity, so with any other context the loader shows
 * nothing and alerts become toasts.
 */
public class TLHelper {

    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    private Context context;
    private ProgressDialog loader;

    public TLHelper(Context context) {
        this.context = context;
    }

    /**
     * Whether a save reply reports status "1". Otherwise the user is told: "Your Response could
     * not be Saved" for any other status, "Unknown Response" for a reply that does not parse.
     */
    public boolean responseSaved(String output) {
        try {
            if (new JSONObject(output).getString("status").equalsIgnoreCase("1")) {
                return true;
            }
            showToast("Your Response could not be Saved");
        } catch (JSONException e) {
            showToast("Unknown Response");
            e.printStackTrace();
        }
        return false;
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoader(String msg) {
        if (!(context instanceof Activity))
            return;
        if (loader == null) {
            loader = new ProgressDialog(context);
            loader.setCancelable(false);
        }
        loader.setMessage(msg);
        loader.show();
    }

    /**
     * Does nothing when no loader is showing.
     */
    public void hideLoader() {
        if (loader != null && loader.isShowing())
            loader.dismiss();
    }

    public void showAlert(String title, String msg) {
        if (!(context instanceof Activity)) {
            showToast(msg);
            return;
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    public void noConnection() {
        showAlert("No Internet Connection", "Please check your internet connection and try again.");
    }

    public void showPermissionAlert() {
        showAlert("Permission Denied", "Please allow the permission in the app settings to use this feature.");
    }

    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String ByteToString(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * month is 0-based, as in Calendar.MONTH: 1 gives "February".
     */
    public String getMonthName(int month) {
        return MONTHS[month];
    }

    /**
     * Seconds as "HH:MM:SS", for example "3725" gives "01:02:05"; text that is not a number
     * gives "".
     */
    public String getDuration(String seconds) {
        try {
            long s = (long) Double.parseDouble(seconds);
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Rounds half up for c of 0 to 2 by adding half a unit before truncating; other values of c
     * truncate. Same as ActivityService.setRound(double, int).
     */
    public double setRound(double d, int c) {
        if (c == 0) { d += 0.5; }
        else if (c == 1) { d += 0.05; }
        else if (c == 2) { d += 0.005; }
        int temp = (int) (Math.pow(10, c) * d);
        return temp / Math.pow(10, c);
    }

    public String makeRound(String value, String decimals) {
        try {
            return String.valueOf(setRound(Double.parseDouble(value), Integer.parseInt(decimals)));
        } catch (Exception e) {
            return "";
        }
    }

    public float pxFromDp(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Whole kilograms, like ActivityService.lbsToKg; "" for empty or non-numeric text.
     */
    public String lbsToKg(String lbs) {
        try {
            return Long.toString(Math.round(Double.parseDouble(lbs) * APP.KG_FACTOR));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whole pounds; "" for empty or non-numeric text.
     */
    public String kgToLbs(String kg) {
        try {
            return Long.toString(Math.round(Double.parseDouble(kg) * APP.LBS_FACTOR));
        } catch (Exception e) {
            return "";
        }
    }

    public String mileToKm(String miles) {
        return convert(miles, APP.KM_FACTOR, 2);
    }

    public String kmToMile(String km) {
        return convert(km, APP.MILES_FACTOR, 2);
    }

    public String inchToCm(String inch) {
        return convert(inch, 2.54, 1);
    }

    public String cmToInch(String cm) {
        return convert(cm, 1 / 2.54, 1);
    }

    /**
     * Centimetres as whole {feet, inches}, for example "170" gives {"5", "7"}; {"", ""} for empty
     * or non-numeric text.
     */
    public String[] cmToFeetInch(String cm) {
        try {
            long inches = Math.round(Double.parseDouble(cm) / 2.54);
            return new String[]{Long.toString(inches / 12), Long.toString(inches % 12)};
        } catch (Exception e) {
            return new String[]{"", ""};
        }
    }

    /**
     * {feet, inches} as whole centimetres; an empty part counts as 0, both empty or non-numeric
     * text gives "".
     */
    public String feetInchToCm(String[] ftIn) {
        try {
            if (ftIn[0].isEmpty() && ftIn[1].isEmpty())
                return "";
            double ft = ftIn[0].isEmpty() ? 0 : Double.parseDouble(ftIn[0]);
            double in = ftIn[1].isEmpty() ? 0 : Double.parseDouble(ftIn[1]);
            return Long.toString(Math.round((ft * 12 + in) * 2.54));
        } catch (Exception e) {
            return "";
        }
    }

    private String convert(String value, double factor, int decimals) {
        try {
            return String.valueOf(setRound(Double.parseDouble(value) * factor, decimals));
        } catch (Exception e) {
            return "";
        }
    }
}
