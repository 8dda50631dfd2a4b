package es.calribex.wappstash;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens and the services: which capture service is used, whether it is
 * on, and how stored dates and sender names are shown.
 */
public class CommonUtils {

	// The form in which MySQLiteHelper stores dates, so that they sort as text.
	public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * From API 21 the notification listener reports its connection, so it is used instead of the
	 * accessibility service.
	 */
	public static boolean useNotificationListener() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * True when accessibility is on and AccesibilityNotificationService is among the enabled
	 * services.
	 */
	public static boolean isAccessibilitySettingsOn(Context context) {
		if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
			return false;
		}
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (services == null) {
			return false;
		}
		ComponentName service = new ComponentName(context, AccesibilityNotificationService.class);
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
		splitter.setString(services);
		for (String name : splitter) {
			if (service.equals(ComponentName.unflattenFromString(name))) {
				return true;
			}
		}
		return false;
	}

	// Hour and minute of a stored date, or the date as given when it can't be read.
	public static String getMessageHourMinFormatted(String date, Locale locale) {
		return format(date, new SimpleDateFormat("HH:mm", locale));
	}

	// Day of a stored date in the locale's long form, or the date as given when it can't be read.
	public static String getMessageDateFormatted(String date, Locale locale) {
		return format(date, DateFormat.getDateInstance(DateFormat.LONG, locale));
	}

	private static String format(String date, DateFormat format) {
		try {
			Date parsed = new SimpleDateFormat(DB_DATE_FORMAT, Locale.US).parse(date);
			return format.format(parsed);
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * A colour of the name's hash, the same for the same name. Each channel stays below 0x80, so
	 * the name reads on the light bubble.
	 */
	public static String convertToHexColor(String name) {
		// Short names have small hashes: the product spreads them into the high bytes taken here.
		int hash = name.hashCode() * 0x9E3779B1;
		return String.format("#%02X%02X%02X", (hash >>> 24) & 0x7F, (hash >>> 16) & 0x7F, (hash >>> 8) & 0x7F);
	}
}
