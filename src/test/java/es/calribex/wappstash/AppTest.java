/*
 * Base of the Robolectric tests. Before each test it closes and clears the MySQLiteHelper
 * singleton, sets MyLifeCycleHandler's resumed count to zero and clears the listener's access
 * flag; all three are static and would otherwise carry over from one test to the next. Its helpers
 * build a connected NotificationListener and post StatusBarNotifications to it with a given
 * package, title, text and date in the stored form.
 */
package es.calribex.wappstash;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Resets the app's static state between tests and posts notifications as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String WA = "com.whatsapp";

	Application app;

	@Before
	public void resetStatics() {
		app = RuntimeEnvironment.getApplication();
		// The old helper is closed before the field is cleared, so its database connection is not
		// left open, and the next getInstance call starts from a null field.
		MySQLiteHelper previous = ReflectionHelpers.getStaticField(MySQLiteHelper.class, "mInstance");
		if (previous != null) previous.close();
		ReflectionHelpers.setStaticField(MySQLiteHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MyLifeCycleHandler.class, "resumed", 0);
		NotificationListener.isNotificationAccessEnabled = false;
	}

	// The listener as Android builds it, connected.
	static NotificationListener listener() {
		NotificationListener listener = Robolectric.setupService(NotificationListener.class);
		// Calling the connect callback by hand sets isNotificationAccessEnabled, as the system's
		// own call would.
		listener.onListenerConnected();
		return listener;
	}

	static Notification notification(String title, String text, String date) throws Exception {
		// The date is parsed with DB_DATE_FORMAT into the notification's when field, and
		// storeNotification formats it back the same way, so tests can compare stored dates as
		// text.
		return new Notification.Builder(RuntimeEnvironment.getApplication(), "test")
				.setContentTitle(title).setContentText(text)
				.setWhen(new SimpleDateFormat(CommonUtils.DB_DATE_FORMAT, Locale.US).parse(date).getTime())
				.build();
	}

	static void post(NotificationListener listener, String pkg, String title, String text, String date) throws Exception {
		// storeNotification reads only the package and the notification; the other arguments just
		// fill the constructor.
		listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0,
				notification(title, text, date), Process.myUserHandle(), null, 0));
	}

	MySQLiteHelper db() {
		return MySQLiteHelper.getInstance(app);
	}
}
