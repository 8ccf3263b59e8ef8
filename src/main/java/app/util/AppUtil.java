/*
 * Static Android helpers grouped in one class with no fields, so calls share no state and need no
 * order. Storage paths are built in layers: getExternalRestaurantDir adds "/Restaurant",
 * getStoragePath adds the user's storage folder, and the server, client, banner, buffet and dash
 * helpers add their own subfolders. The geocoding and driving-distance methods build a maps
 * request from ServerConfig and AppSettings, pass it to fetchUrlText, and parse the JSON reply; a
 * null reply means the request failed. The rest covers formatting, parsing, validation, keyboard
 * and reveal animations, dialogs and notifications.
 */
package app.util;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.elvania.and.resto.and.ui.ActionCallback;
import com.elvania.and.resto.and.ui.MessageDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.imenu4u.us.masterapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.RestaurantSync;
import app.account.ServerConfig;
import app.model.Coupon;
import app.model.Order;
import app.account.AppSettings;
import app.tooltip.TooltipView;
import app.core.text.format.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil {

	/**
	 * Integer division gives whole minutes, and the int cast drops the fraction before widening to
	 * double. For example, a 150,000 ms gap gives 2.0.
	 */
	public static double minutesBetween(long time1, long time2) {
	    return (int) ((time1 - time2) / (1000 * 60));
	}
	
	public static boolean isAlwaysEnabled() {
		return true;
	}
	
	/**
	 * The stroke uses the fill color, so the border only widens the shape and never shows as a
	 * second color.
	 */
	public static GradientDrawable createRoundedDrawable(int color, int radius, int borderWidth) {
		GradientDrawable roundedShape = new GradientDrawable();
		roundedShape.setColor(color);
		roundedShape.setCornerRadius(radius);
		roundedShape.setStroke(borderWidth, color);
		return roundedShape;
	}
	
	/**
	 * Returns null when both inputs are zero or negative. When days is positive, minutes are
	 * ignored, e.g. (2, 30) gives "2 days". Otherwise minutes above 60 are split into hours, e.g.
	 * (0, 90) gives "1 hour 30 min".
	 */
	public static String formatDuration(int days, int minutes) {
		String duration = null;
		if(days>0 || minutes >0) {
			if(days>0) duration = days + (days>1 ? " days" : " day");
			if(StringUtils.isBlank(duration)) {
				// The split only starts above 60, so exactly 60 stays in the minutes branch.
				int hours = (minutes>60 ? minutes/60 : 0);
				minutes = (minutes>60 ? minutes%60 : minutes);
				if(hours>0) {
					duration = hours + " hour " + (minutes>0 ? minutes + " min" : "");
				} else {
					duration = minutes + " min";
				}
			}
		}
		return duration;
	}

	public static int getColorRes(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	/**
	 * Returns the whole response body, with each line ending in "\n". It returns null when the
	 * status is not 200 or 201, or when the URL or any read fails; every caller tests for that
	 * null.
	 */
	private static String fetchUrlText(String url) {
		String str = null;
		URL u =null;
		HttpURLConnection conn = null;
		try {
			u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();

			conn.setRequestMethod("GET");

			//Set optional settings, if desired
			conn.setRequestProperty("Content-length", "0");
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);

			//Connect to the server
			conn.connect();

			int status = conn.getResponseCode();
			// Any other status leaves str null, so callers cannot tell an HTTP error from a
			// network failure.
			if(status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
				String line = "";
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line+"\n");
				}
				br.close();
				str = sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();	
		}

		return str;
	}

	/**
	 * Picks a color by band: below 2 is ratingOne, [2,3) ratingTwo, [3,4) ratingThree, [4,5)
	 * ratingFour, [5,6) ratingFive, and 6 or more lightGray. For example, 3.5 falls in
	 * ratingThree.
	 */
	public static int getRatingColor(Context context, float rating) {
		return ((rating < 2) ? context.getResources().getColor(R.color.ratingOne) :
				(rating < 3) ? context.getResources().getColor(R.color.ratingTwo) :
				(rating < 4) ? context.getResources().getColor(R.color.ratingThree) :
				(rating < 5) ? context.getResources().getColor(R.color.ratingFour) :
				(rating < 6) ? context.getResources().getColor(R.color.ratingFive) : context.getResources().getColor(R.color.lightGray));

	}

	/**
	 * Treats null, whitespace-only text and the literal word "null" in any case as blank, so a
	 * value serialized from a null counts as missing.
	 */
	public static boolean isBlank(String str) {
		return (str == null || str.trim().length() <= 0 || str.equalsIgnoreCase("null")) ? true : false;
	}
	
	public static String getServerFilePath(Context context, String fname) {
		return (getServerPath(context) + "/" + fname);
	}

	/**
	 * For restaurant 42 the fileName parameter becomes "42_logo.png", and the image location is
	 * always receipt_images.
	 */
	public static String getLogoUrl(int restId){
		StringBuilder logoUrl = new StringBuilder();
		logoUrl.append("https://dinehub.example/rweb/FileRendererServlet?fileName=");
		logoUrl.append(restId);
		logoUrl.append("_logo.png");
		logoUrl.append("&imgLoc=");
		logoUrl.append("receipt_images");
		return logoUrl.toString();
	}

	public static String getBannersPath(Context context){
		return (getServerPath(context) + "/banners");
	}

	public static String getBuffetPath(Context context){
		return (getServerPath(context) + "/buffet");
	}

	public static String getBuffetFilePath(Context context, String fname){
		return (getBuffetPath(context) + "/" + fname);
	}

	public static File getBuffetFile(Context context, String fname){
		String path = getBuffetFilePath(context, fname);
		return new File(path);
	}

	public static String getDashPath(Context context){
		return (getServerPath(context) + "/dash");
	}

	/**
	 * The result is the storage path plus "/server"; every server-side file, banner, buffet and
	 * dash path is built on this.
	 */
	public static String getServerPath(Context context) {
		return (getStoragePath(context) + "/server");
	}

	public static String getClientPath(Context context) {
		return (getStoragePath(context) + "/client");
	}

	public static String getClientFilePath(Context context, String fname) {
		return (getClientPath(context) + "/" + fname);
	}

    /**
     * Depends on the user prefs' storage folder name, so paths change when that preference
     * changes. Nothing here creates the directories.
     */
    public static String getStoragePath(Context context) {
        return (getExternalRestaurantDir(context) + "/" + AppSettings.getUserPrefs(context).getStorageFolderName());
    }

	/**
	 * getExternalFilesDir can return null when external storage is unavailable; string
	 * concatenation then turns it into the text "null".
	 */
	public static String getExternalRestaurantDir(Context context) {
		return (context.getExternalFilesDir(null) + "/Restaurant");
	}

	/**
	 * The server URL is joined with no separator, so it must already end with a slash. The
	 * trailing "?" leaves room for the caller to append query parameters.
	 */
	public static String getRequestProcessorUrl(Context context) {
		return new ServerConfig(context).getServerUrl() + "AppRequestProcessor?";
	}

	/**
	 * Accepts an optional leading minus on plain digits, such as "-5", or digits with any dashes
	 * removed, such as "12-34". "1.5" and "--" are rejected, and a null argument throws.
	 */
	public static boolean isNumeric(String val) {
		if (val.matches("-?[0-9]+")) { // match an integer with optional leading '-'
			return true;
		}else if(val.contains("-") && val.replace("-", "").matches("[0-9]+")){ // digits in groups joined by '-'
			return true;
		}
		else {
			return false;
		}
	}
   
    public static void showSnackbar(View  view, String msg) {
		Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
	}

	public static String getStringRes(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * Builds and shows the tooltip on view at once. It uses the app config's tooltip text and
	 * hides on its own or when tapped.
	 */
	public static void decorateView(Context context, View view) {
        TooltipView decor = new TooltipView(view);
		String template = AppSettings.getAppConfig(context).getTooltipText();
        decor.setText(template);
        decor.setAutoHide(true);
		decor.setClickToHide(true);
		decor.setTextColor(Color.BLACK);
		decor.setBackgroundColor(context.getResources().getColor(R.color.MsgbgColorbg));
        decor.setCornerRadius(5.0f);
        decor.setPadding(10);
		decor.show();
    }

	/**
	 * Type "P" takes a percentage of the subtotal and "A" a flat amount; any other type gives 0.
	 * For example, 10 percent of 250 is 25, then a positive max discount of 20 caps it at 20. A
	 * null type throws.
	 */
	public static float getDiscountAmount(Coupon coupon, Order order) {
		float discount = 0;
		String type = coupon.getDiscountType();
		if(type.equals("P")) {
			discount = ((coupon.getDiscountValue()/100f)*order.getSubtotal());
		} else if(type.equals("A")) {
			discount = (coupon.getDiscountValue());
		}
		// A max discount of zero or less means no cap.
		if(coupon.getMaxDiscount()>0 && discount >coupon.getMaxDiscount()) {
			discount = coupon.getMaxDiscount();
		}
		return discount;
	}
	
	public static String getTrackOrderUrl(int orderId) {
		StringBuilder trackUrl = new StringBuilder();
		trackUrl.append("https://dinehub.example/rweb/hmpg/default/TrackOrderForm.jsp");
		trackUrl.append("?trackorderId=");
		trackUrl.append(StringUtils.encodeId(orderId, "R"));
		trackUrl.append("&hto=Y");
		return trackUrl.toString();
	}
	
	/**
	 * A blank path falls back to the bundled poppins-regular.ttf asset. A path naming a missing
	 * asset makes Typeface.createFromAsset throw.
	 */
	public static Typeface getTypeface(Context context, String typePath) {
		return Typeface.createFromAsset(context.getAssets(), StringUtils.isBlank(typePath) ? "poppins-regular.ttf" : typePath);
    }

	/**
	 * Returns "" for a null or empty array or an index at or past the end; otherwise the char as a
	 * one-letter string.
	 */
	public static String getCharAt(char[] chars, int index) {
		String value = "";
		if(chars != null && chars.length != 0 && chars.length > index) {
			String str = String.valueOf(chars[index]);
			if(!"null".equalsIgnoreCase(str)) {
				value = str;
			}
		}
		return value;
	}

	/**
	 * Only indexes past the end give ""; a null array throws.
	 */
	public static String getStringAt(String[] values, int index) {
		if(values.length <= index) return "";
		return values[index];
	}

	/**
	 * Maps Calendar day constants (SUNDAY through SATURDAY) to upper-case English names; any other
	 * value gives "".
	 */
	public static String getDayName(int dayOfWeek) {
		String dayName;
		switch (dayOfWeek) {
			case Calendar.SUNDAY: dayName = "SUNDAY"; break;
			case Calendar.MONDAY: dayName = "MONDAY"; break;
			case Calendar.TUESDAY: dayName = "TUESDAY"; break;
			case Calendar.WEDNESDAY: dayName = "WEDNESDAY"; break;
			case Calendar.THURSDAY: dayName = "THURSDAY"; break;
			case Calendar.FRIDAY: dayName = "FRIDAY"; break;
			case Calendar.SATURDAY: dayName = "SATURDAY"; break;
			default: dayName = ""; break;
		}
		return dayName;
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) );
	}

	public static boolean isNetworkLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) );
	}

	/**
	 * Returns {formatted address, latitude, longitude}. Any failure, such as a null reply, a
	 * status other than OK or a parse error, is logged, and the defaults "", "0.0" and "0.0" are
	 * returned, so callers must treat 0,0 as "not found".
	 */
	public static String[] geocodeAddress(Context context, String address, String restAddress) {
		String[] geocode = { "", "", "" };
		double latitude = 0;
		double longitude = 0;
		String formattedAddress = "";
		try {
			// https://maps.googleapis.com/maps/api/geocode/json?address=1600+Amphitheatre+Parkway,+Mountain+View,+CA&key=YOUR_API_KEY
			address = (isBlank(address) ? restAddress : address);
			String urlStr = new ServerConfig(context).getMapsApiUrl() + "geocode/json" + "?address=" + URLEncoder.encode(address, "UTF-8") + "&sensor=false";
			// The config's maps key is preferred. When it is blank, the value
			// RestaurantSync.getConfigValue returns for this restaurant under the named key is used
			// instead.
			String key = (!isBlank(AppSettings.getAppConfig(context).getMapsApiKey())) ? ("&key=" + AppSettings.getAppConfig(context).getMapsApiKey())
					: ("&key=" + new RestaurantSync(context).getConfigValue(AppSettings.getUserPrefs(context).getBrandId(), 0, 0,
							"MASTERAPP_CONFIG_GCM_SERVER_API_KEY"));
			urlStr = (urlStr + key);
			String urlText = fetchUrlText(urlStr);

			if (urlText != null) {
				JSONObject resultJson = new JSONObject(urlText);
				String status = (String) resultJson.get("status");
				// Only the first result is read, even when the service returns several matches.
				if (status.equals("OK")) {
					JSONArray jsonArr = resultJson.getJSONArray("results");
					JSONObject addressObj = (JSONObject) jsonArr.get(0);
					formattedAddress = (String) addressObj.get("formatted_address");
					JSONObject geometryObj = (JSONObject) addressObj.get("geometry");
					JSONObject locationObj = (JSONObject) geometryObj.get("location");
					latitude = (double) locationObj.get("lat");
					longitude = (double) locationObj.get("lng");
				}
			}
		} catch (Exception e) {
			ErrorLogger.logException(context, e);
		}
		geocode[0] = formattedAddress;
		geocode[1] = String.valueOf(latitude);
		geocode[2] = String.valueOf(longitude);
		return geocode;
	}

	/**
	 * Reports true while a network is still connecting, not just once it is connected. Errors are
	 * logged and read as offline.
	 */
	public static boolean isInternetAvailable(Context context) {
		boolean status = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			status = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		} catch (Exception e) {
			ErrorLogger.logException(context,e, "AndroidAppUtil:Error in isInternetAvailable");
		}    
		return status;
	}

	/**
	 * A read or write error ends the copy and is thrown on, wrapped in a RuntimeException. Neither
	 * stream is closed; both belong to the caller.
	 */
	public static void copyStream(InputStream input, OutputStream output) {
		// read returns -1 at end of stream, and only bytesRead bytes are written, because the last
		// chunk can be shorter than the buffer.
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		try {
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shows the "internet not available" toast as a side effect, so it must run on a thread that
	 * can show toasts.
	 */
	public static boolean checkInternetConnection(Context context){
		boolean isInternetAvailable = isInternetAvailable(context);
		if(!isInternetAvailable){
			Toast.makeText(context, getStringRes(context,R.string.internetNotAvailable), Toast.LENGTH_LONG).show();
		}
		return isInternetAvailable;
	}

	public static void copyToClipboard(Activity activity,String copyText) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
		android.content.ClipData clip = android.content.ClipData.newPlainText("DineHub", copyText);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Unlike List.isEmpty, a null list is treated as empty here instead of throwing.
	 */
	public static boolean isNotEmpty(List list) {
		return (list != null && list.size() > 0);
	}

	/**
	 * Two passes: the first decodes only the image bounds, and the second decodes pixels at the
	 * chosen sample size. The stream is reopened because the first pass consumes it. Returns null
	 * when the file is missing or unreadable.
	 */
	public static Bitmap decodeScaledBitmap(File file) {
		try {
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			int scale = 1;
			boundsOptions.inJustDecodeBounds = true;
			FileInputStream boundsStream = new FileInputStream(file);
			BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
			boundsStream.close();
			// halve the sample size until either side would drop below 70px
			int width = boundsOptions.outWidth;
			int height = boundsOptions.outHeight;
			// Example: a 1000x800 image halves to 500x400, then 250x200, then 125x100. The next
			// halving gives 62, below 70, so the loop stops and scale is 8.
			while (width / 2 >= 70 && height / 2 >= 70) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = scale;
			FileInputStream stream = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
			stream.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the platform default charset. Base64.DEFAULT wraps lines, so the result can contain
	 * line breaks.
	 */
	public static String encodeBase64(String value) {
		return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
	}

	/**
	 * The reward config is split on "P", and the part after it, or the whole string when there is
	 * no "P", is read as a float. Rewards count as enabled only when that number is positive, e.g.
	 * "P5" yields 5 and is enabled.
	 */
	public static boolean isRewardEnabled(Context context) {
		boolean hasConfig = StringUtils.isNotBlank(AppSettings.getAppConfig(context).getRewardConfig());
		boolean enabled = false;
		if(hasConfig) {
			String[] parts = AppSettings.getAppConfig(context).getRewardConfig().split("P");
			if(StringUtils.toFloat(parts.length > 1 ? parts[1] : parts[0]) > 0) {
				enabled = true;
			}
		}
		return enabled;
	}

	/**
	 * True when the restaurant's service charge is a percentage, written "P" followed by the
	 * percent (e.g. "P10"); a flat amount such as "10" gives false.
	 */
	public static boolean hasPercentDiscount(Context context) {
		String serviceCharge = AppSettings.getSettings(context).getServiceCharge();
		return StringUtils.isNotBlank(serviceCharge) && serviceCharge.split("P").length > 1;
	}

	/**
	 * A null or finishing activity counts as destroyed. isDestroyed is only checked on API 17 and
	 * later, where it exists.
	 */
	public static boolean isActivityDestroyed(Activity activity) {
		return ((activity == null || activity.isFinishing()) ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()));
    }

	/**
	 * Returns the integer "value" of the first leg of the first route. It returns 0 when the
	 * request failed, and throws when the status is not OK. Source and destination are placed into
	 * the URL exactly as given.
	 */
	public static float getDrivingDistance(Context context, String source, String destination) throws Exception {
		float distance = 0;
		String urlStr = new ServerConfig(context).getMapsApiUrl() + "directions/json?"
				+ "origin=" + source + "&destination=" + destination + "&key=" + (AppSettings.getAppConfig(context).getMapsApiKey());
		String urlText = fetchUrlText(urlStr);
		if(urlText != null) {
			JSONObject resultJson = new JSONObject(urlText);
			String status = (String) resultJson.get("status");
			if(status.equals("OK")) {
				JSONArray jsonArr = (JSONArray) resultJson.get("routes");
				JSONObject routeObj = (JSONObject) jsonArr.get(0);
				JSONArray legsArr = (JSONArray) routeObj.get("legs");
				JSONObject legsObj = (JSONObject) legsArr.get(0);
				JSONObject distanceObj = (JSONObject) legsObj.get("distance"); 
				distance = ((Integer)distanceObj.get("value")).intValue();
			} else {
				throw new Exception();
			}
		}
		
		return distance;
	}
	


	/**
	 * Sorts the first result's address components by their first type. Postal code, state (short
	 * name) and locality go to their own keys; county and country are skipped; all other
	 * components are joined, one per line, into addressLine. Returns an empty map when the fetch
	 * fails and throws on a non-OK status.
	 */
	public static Map<String, String> reverseGeocodeDetails(Context context, double latitude, double longitude) throws Exception {
		Map<String, String> addressDetail = new HashMap<String, String>(); 
		String urlStr = new ServerConfig(context).getMapsApiUrl() + "geocode/json" + "?latlng=+" + latitude + "," + longitude + "&key=" + (AppSettings.getAppConfig(context).getMapsApiKey());
		String urlText = fetchUrlText(urlStr);	
		if(urlText != null) {
			JSONObject resultJson = new JSONObject(urlText);
			String status = (String) resultJson.get("status");
			if(status.equals("OK")) {
				JSONArray jsonArr = resultJson.getJSONArray("results");
				JSONObject addressObj = (JSONObject) jsonArr.get(0);
				String formattedAddress = (String) addressObj.get("formatted_address");
				JSONArray addComponents = addressObj.getJSONArray("address_components");
				String pin = "";
				String city = "";
				String state = "";
				String addline = "";
				String type = "";
				StringBuilder str = new StringBuilder();
				for(int i = 0 ; i < addComponents.length() ; i++){
					// Only the first entry of each component's types array decides its bucket. A
					// later component of the same type overwrites an earlier one.
					type = (String) addComponents.getJSONObject(i).getJSONArray("types").get(0);
					if(type.equalsIgnoreCase("postal_code")){
						pin = (String) addComponents.getJSONObject(i).get("long_name");
					} else if(type.equalsIgnoreCase("administrative_area_level_1")){
						state = (String) addComponents.getJSONObject(i).get("short_name");
					} else if(type.equalsIgnoreCase("locality")){
						city = (String) addComponents.getJSONObject(i).get("long_name");
					} else if(type.equalsIgnoreCase("administrative_area_level_2") || type.equalsIgnoreCase("country")){
						continue;
					} else {
						str.append(((String) addComponents.getJSONObject(i).get("long_name") +"\n"));
						addline = str.toString();
						continue;
					}
				}
				addressDetail.put("addressPin", pin);
				addressDetail.put("addressCity", city);
				addressDetail.put("addressState", state);
				addressDetail.put("addressLine", addline);
				addressDetail.put("formatted_address", formattedAddress);
			} else {
				throw new Exception();
			}
		} 
		return addressDetail;
	}
	
	/**
	 * Returns {versionName, versionCode as text}. Both entries stay null if the package lookup
	 * fails.
	 */
	public static String[] getAppVersionInfo(Context context) {
		String[] versionInfo = new String[2];
	    try {
	    	PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        versionInfo[0] = pInfo.versionName;
	        versionInfo[1] = String.valueOf(pInfo.versionCode);
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return versionInfo;
	}
	
	public static boolean isTablet(Context context) {
	    // Counts both large and xlarge screen layouts as tablets, because the comparison is >= on
	    // the masked size.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * True only in state 1, meaning a login id is present and the person id is positive.
	 */
	public static boolean isDeliveryMode(Context context) {
		return (getUserState(context) == 1);
	}
	
	/**
	 * Returns 1 when the user has a login id and a positive person id. Otherwise it returns 3 for
	 * person id -11 and 2 for anything else.
	 */
	public static int getUserState(Context context) {
		return (isBlank(AppSettings.getUserPrefs(context).getMemberLoginId()) || AppSettings.getUserPrefs(context).getPersonId() <= 0)? ((AppSettings.getUserPrefs(context).getPersonId() == -11) ? 3 : 2) : 1;
	}
	
	/**
	 * Checks first that some activity can handle the VIEW intent, so a missing browser shows a
	 * toast instead of throwing from startActivity.
	 */
	public static void openUrl(Activity activity,String urlString){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlString));
			PackageManager packageManager = activity.getPackageManager();
			ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
			if (resolveInfo != null) {
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity,"Could not open the URL. Browser app not found.",Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * All errors are swallowed, so a view that is not attached simply leaves the keyboard as it
	 * was.
	 */
	public static void hideKeyboard(Context context, EditText searchEdt) {
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * When nothing has focus, getCurrentFocus returns null; the resulting exception is caught and
	 * the call does nothing.
	 */
	public static void hideKeyboardForActivity(Activity activity) {
		if(activity == null) return;
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	public static void hideDialogKeyboard(Context context, AlertDialog dialog) {
		if(context == null || dialog == null) return;
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * SHOW_IMPLICIT is a request the system may ignore, e.g. when the view does not have focus.
	 */
	public static void showKeyboard(Context context, EditText searchEdt) {
		if(context == null || searchEdt == null) return;
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEdt, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only null or empty text maps to 0. Any other text that is not a number, including
	 * whitespace, throws NumberFormatException, and the same holds for the three parsers below.
	 */
	public static float parseFloat(String value){
		return ((value!=null && value.length()>0) ? Float.parseFloat(value) : 0);
	}
	
	public static double parseDouble(String value) {
		return ((value!=null && value.length()>0) ? Double.parseDouble(value) : 0);
	}
	
	public static long parseLong(String value) {
		return ((value!=null && value.length()>0) ? Long.parseLong(value) : 0);
	}
	
	public static int parseInt(String value){
		return ((value!=null && value.length()>0) ? Integer.parseInt(value) : 0);
	}

	/**
	 * Uses the same key fallback as geocodeAddress. Returns the first result's formatted address,
	 * or null when the fetch fails, and throws on a non-OK status.
	 */
	public static String reverseGeocode(Context context, double latitude, double longitude) throws Exception {
		String address = null;
		String urlStr = new ServerConfig(context).getMapsApiUrl() + "geocode/json" + "?latlng=+" + latitude + "," + longitude + "&key=" +
				((!isBlank(AppSettings.getAppConfig(context).getMapsApiKey())) ?
						(AppSettings.getAppConfig(context).getMapsApiKey()) :
						new RestaurantSync(context).getConfigValue(AppSettings.getUserPrefs(context).getBrandId(), 0, 0, "MASTERAPP_CONFIG_GCM_SERVER_API_KEY"));
		String urlText = fetchUrlText(urlStr);
		if (urlText != null) {
			JSONObject resultJson = new JSONObject(urlText);
			String status = (String) resultJson.get("status");
			if(status.equals("OK")) {
				JSONArray jsonArr = resultJson.getJSONArray("results");
				JSONObject addressObj = (JSONObject) jsonArr.get(0);
				address = (String) addressObj.get("formatted_address");
			} else {
				throw new Exception();
			}
		}
		
		return address;
	}
	
	/**
	 * Matches the whole string against the platform email pattern; a null email throws.
	 */
	public static boolean isValidEmail(String email) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Allows only ASCII letters, dots, apostrophes and spaces. Because of the trailing *, an empty
	 * string is valid.
	 */
	public static boolean isValidName(String name) {
		String nameReg = "[a-zA-Z.\' ]*";
		if(!name.matches(nameReg)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns "" unless tillTime is after the current time. Hours and days come from integer
	 * division and minutes keep their fraction. For example, 5,430,000 ms left gives 90.5 minutes,
	 * of which 30.5 remain after the hours; hours is 1 and days is 0, so the result is "1.0hr
	 * 30.5mins ".
	 */
	public static String getTimeRemaining(Context context,long tillTime) {
		StringBuilder timeRemaining = new StringBuilder();
		long curTime = DateUtils.getCurrentDate(context).getTime();
		if (curTime < tillTime) {
			long timeLeftMilli = tillTime - curTime;
			double minutes = timeLeftMilli/1000.0/60 % 60.00;
			DecimalFormat df = new DecimalFormat("#.##");

			double hours = (timeLeftMilli/1000)/60/60 % 24;
			double days  = (timeLeftMilli/1000)/60/60/24;

			if(days > 0) {
				timeRemaining.append(days + (days==1 ? " day" : "days") +" "+ hours + "hrs" + df.format(minutes) + "mins ");
			} else if(hours > 0) {
				timeRemaining.append(hours + (hours==1 ? "hr" : "hrs") +" "+ df.format(minutes) + "mins ");
			} else if(minutes > 0) {
				timeRemaining.append(df.format(minutes) + " " + "min");
			} else {
				return "";
			}
		}

		return timeRemaining.toString();
	}

	/**
	 * The circle shrinks from half the view's height to zero over 500 ms, centered on the view.
	 * Only when it ends is the view hidden and the activity finished. Before Lollipop both happen
	 * at once.
	 */
	public static void hideWithReveal(final Activity activity, final View viewToHide) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			viewToHide.setVisibility(View.GONE);
			activity.finish();
			return;
		}
		int cx = viewToHide.getWidth() / 2;
		int cy = viewToHide.getHeight() / 2;
		float initialRadius = viewToHide.getHeight() / 2;
		Animator anim = ViewAnimationUtils.createCircularReveal(viewToHide, cx, cy, initialRadius, 0);
		anim.setDuration(500);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				viewToHide.setVisibility(View.GONE);
				activity.finish();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	/**
	 * With a positive fraction, the center is the measured size divided by fraction (2 gives the
	 * middle) and the radius is half the larger side. Otherwise (x, y) is the center and the
	 * radius is 2.5 times larger. Pre-Lollipop devices just make the view visible.
	 */
	public static void revealView(View viewToReveal, int fraction, int x, int y, long duration) {
		Animator anim;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			viewToReveal.setVisibility(View.VISIBLE);
		} else {
			int cx = (fraction>0) ? viewToReveal.getMeasuredWidth()/fraction : x;
			int cy = (fraction>0) ? viewToReveal.getMeasuredHeight()/fraction : y;
			//get the final radius for the clipping circle
			int finalRadius = Math.max(viewToReveal.getWidth(), viewToReveal.getHeight()) / 2;
			finalRadius = (fraction>0) ? finalRadius : (int) (finalRadius * 2.5);
			//create the animator for this view (the start radius is zero)
			anim = ViewAnimationUtils.createCircularReveal(viewToReveal, cx, cy, 0, finalRadius);
			//start the animation
			anim.setDuration(duration);
			anim.start();
		}
	}
	/**
	 * Location.distanceTo returns the distance in meters as a float.
	 */
	public static float distanceBetween(double start_lati, double start_longi, double end_lati, double end_longi) {
		Location locationA = new Location("Source");
		locationA.setLatitude(start_lati);
		locationA.setLongitude(start_longi);

		Location locationB = new Location("Destination");
		locationB.setLatitude(end_lati);
		locationB.setLongitude(end_longi);
		return locationA.distanceTo(locationB);
	}

	/**
	 * Adds the minutes through the context's calendar from DateUtils; a negative mins moves the
	 * time back.
	 */
	public static long addMinutes(Context context, long anchorTime, int mins) {
		Calendar c = DateUtils.getCalendar(context, anchorTime);
		c.add(Calendar.MINUTE, mins);
		return c.getTime().getTime();
	}

	/**
	 * Chooses rupees only when the device's default time zone id is exactly "Asia/Calcutta"; every
	 * other zone gets the dollar string.
	 */
	public static String getCurrencySymbol(Context context) {
		boolean isIndia = TimeZone.getDefault().getID().equals("Asia/Calcutta");
		return context.getResources().getString(isIndia ? R.string.Currency_Rs : R.string.Currency_Dollar);
	}

	/**
	 * The activity itself is cast to ActionCallback, so it must implement that interface or the
	 * cast throws.
	 */
	public static void showOrderDialog(FragmentActivity fragmentActivity,
                                       String title, String message, String positive,String negative, int iconRes) {

		MessageDialogFragment dialog = MessageDialogFragment.newInstance((ActionCallback)fragmentActivity, title, message,positive, negative, iconRes);
		if(dialog.isAdded())
			return;
		dialog.show(fragmentActivity.getSupportFragmentManager(), "iMenu4u Dialog");

	}

	/**
	 * Use this when the dialog's callback is some object other than the host activity.
	 */
	public static void showDialogWithRef(ActionCallback callback,
										 FragmentActivity fragmentActivity,
										 String title, String message, String positive,String negative, int iconRes) {
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(callback, title, message,positive, negative, iconRes);
		dialog.show(fragmentActivity.getSupportFragmentManager(), "iMenu4u Dialog");
	}

	/**
	 * Lollipop and later use the platform normalizer; older versions use normalizePhone below.
	 */
	public static String normalizePhoneNumber(String number){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? PhoneNumberUtils.normalizeNumber(number):normalizePhone(number);
	}

	/**
	 * Returns null when the number is acceptable, otherwise an error message. Only length is
	 * checked: fewer than 10 characters after normalization, e.g. 7 digits, fails.
	 */
	public static String validateMobile(String phone){
		String errorMessage = null;
		String mobileNo = normalizePhoneNumber(phone);
		if(mobileNo.length() < 10){	//Verify number length
			errorMessage = "Please enter correct mobile number";
		}

		return errorMessage;
	}


	@SuppressWarnings("deprecation")
	private static String normalizePhone(String number) {
		String dialString = "";

		if (TextUtils.isEmpty(number)) {
			return "";
		}
		int len = number.length();
		for (int i = 0; i < len; i++) {
			char c = number.charAt(i);
			int digit = Character.digit(c,10);
			if (digit != -1) {
				dialString += digit;
			} else if (i == 0 && c == '+') {
				dialString += c;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				return normalizePhone(PhoneNumberUtils.convertKeypadLettersToDigits(number));
			}
		}
		return dialString;
	}

	public static StringBuilder formatCardNumber(String numbers){
		StringBuilder sb = new StringBuilder();
		int offset = 0;

		// \W strips everything except letters, digits and underscores, so spaces and dashes in the
		// input are removed before grouping.
		char[] card = numbers.replaceAll("\\W", "").toCharArray();

		for(int i = 0 ; i < card.length; i++){
			if((i % 4 == 0) && (i != 0)){

				// offset + i always equals the builder's current length, so the dash goes at the
				// end, before the fifth, ninth and later characters. For example, "1234 5678 9012"
				// gives "1234-5678-9012".
				sb.insert(offset + i, "-");
				sb.append(card[i]);
				offset++;

			} else {
				sb.append(card[i]);
			}
		}
		return sb;
	}

	/**
	 * Zero and negative values give 0. Others are formatted to two decimals with US symbols, so
	 * the text always uses '.' and parses back; e.g. 3.14159 becomes 3.14. The "0.00" pattern
	 * keeps the leading zero for values below 1.
	 */
	public static float formatFloat(double value){
		if(value <= 0) return 0;
		DecimalFormat decim;
		if(value < 1){
			decim = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		} else {
			decim = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		}
		return parseFloat(decim.format(value));
	}

	public static String trimOrEmpty(String value){
		return value == null ? "" : value.trim();
	}

	/**
	 * A blank title falls back to the app name, and a blank body falls back to that title. The
	 * body becomes the notification's title line and text its content. Posting with the same num
	 * replaces the earlier notification.
	 */
	public static void showNotification(Context ctx, PendingIntent pi, String text,
			boolean autoCancel, int num, boolean sound,
			Uri alertSound,String title,String body) {
		String channelId = "im10001";
		String appName = isBlank(title)?getStringRes(ctx,R.string.app_name):title;
		body = isBlank(body)?appName : body;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(ctx,channelId)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(body)
				.setContentText(text)
				.setTicker(appName)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(autoCancel)
				.setPriority(100);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Every call re-registers the same channel id. Once a channel exists, the system keeps
			// its original sound, so later alertSound values have no effect on Android O and
			// later.
			NotificationChannel mChannel = new NotificationChannel(
					channelId, "DineHub Notifications", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription("");
			mChannel.setLightColor(Color.GREEN);
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			if (sound) {
				// A null alertSound with sound requested falls back to the default notification
				// ringtone, in both branches.
				if(alertSound == null) alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mChannel.setSound(alertSound, new AudioAttributes.Builder().setContentType(
						AudioAttributes.CONTENT_TYPE_UNKNOWN)
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build());
			}
			nm.createNotificationChannel(mChannel);
		} else {
			if (sound) {
				if(alertSound == null) alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notiBuilder.setSound(alertSound);
			}
		}

		// The content intent is set after the builder chain but before build, so pi fires when the
		// user taps the notification.
		notiBuilder.setContentIntent(pi);
		nm.notify(num, notiBuilder.build());
	}
}
