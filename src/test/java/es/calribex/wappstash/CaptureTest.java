/*
 * Posts notifications through a connected NotificationListener and through
 * AccesibilityNotificationService's event handler. It then checks what MySQLiteHelper holds, how
 * many refresh broadcasts went out and whether the app's own unread notification appears. It also
 * drives CommonUtils.isAccessibilitySettingsOn through the secure settings. The counters read
 * Robolectric's shadows of the application and the notification manager, which record broadcasts
 * and posted notifications.
 */
package es.calribex.wappstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

/**
 * Capture through the listener and the accessibility service, and the app's own notification.
 */
public class CaptureTest extends AppTest {

	private int updateBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Only the refresh action that storeNotification broadcasts is counted; any other
			// recorded intent is ignored.
			if ("wappstash_update_screen".equals(intent.getAction())) count++;
		}
		return count;
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	@Test
	public void listenerStoresSingleAndGroupChats() throws Exception {
		NotificationListener listener = listener();
		assertTrue(NotificationListener.isNotificationAccessEnabled);
		post(listener, WA, "Ana", "hola", "2026-12-16 10:30:00");
		// The same title, text and date are posted twice, yet only one row is expected below, so
		// the database keeps a repeat only once.
		post(listener, WA, "Ana", "hola", "2026-12-16 10:30:00");
		post(listener, WA, "Bob @ Team", "hi all", "2026-12-16 11:00:00");
		// A package other than com.whatsapp returns before anything is stored or broadcast, which
		// is why four posts give three broadcasts.
		post(listener, "com.other", "Eve", "spam", "2026-12-16 12:00:00");

		ArrayList<Message> single = db().getAllMessages(WA, null, "Ana");
		assertEquals(1, single.size());
		assertEquals(0, single.get(0).getIsGroup());
		assertNull(single.get(0).getGroup());
		assertEquals("hola", single.get(0).getText());
		assertEquals("2026-12-16 10:30:00", single.get(0).getDate());
		assertEquals(WA, single.get(0).getService());

		ArrayList<Message> group = db().getAllMessages(WA, "Team", null);
		assertEquals(1, group.size());
		assertEquals(1, group.get(0).getIsGroup());
		assertEquals("Bob", group.get(0).getContact());
		assertEquals(0, group.get(0).getIsRead());

		// Two conversations result: the single chat with Ana and the group Team.
		assertEquals(2, db().getAllContacts(WA).size());
		assertEquals(3, updateBroadcasts());
		listener.onListenerDisconnected();
		assertFalse(NotificationListener.isNotificationAccessEnabled);
	}

	@Test
	public void ownNotificationCountsUnreadOnlyWhenOnAndInBackground() throws Exception {
		NotificationListener listener = listener();
		post(listener, WA, "Ana", "one", "2026-12-16 10:00:00");
		post(listener, WA, "Ana", "two", "2026-12-16 10:01:00");
		assertEquals(1, notifications().size());
		Notification own = notifications().getAllNotifications().get(0);
		// No activity has resumed, so the app counts as background; both messages are unread, so
		// the notification_unread text carries 2.
		assertEquals("2 unread messages", own.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(own.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cleared so that the size check below sees only what the next post adds.
		manager().cancelAll();
		// With the preference off, storeNotification skips its own notification even while the app
		// is in the background.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NOTIFICATION", false).commit();
		post(listener, WA, "Ana", "three", "2026-12-16 10:02:00");
		assertEquals(0, notifications().size());
	}

	@Test
	public void openMainScreenShowsPostedMessageWithoutOwnNotification() throws Exception {
		NotificationListener listener = listener();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, main.get().getListAdapter().getCount());

		post(listener, WA, "Ana", "hola", "2026-12-16 10:30:00");
		// Idling the main looper delivers the refresh broadcast to MainActivity, which then
		// reloads its list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.get().getListAdapter().getCount());
		// MainActivity is resumed, so isApplicationInForeground is true and no notification of the
		// app's own is posted.
		assertEquals(0, notifications().size());
	}

	@Test
	public void accessibilityServiceStoresEventNotification() throws Exception {
		AccesibilityNotificationService service = Robolectric.setupService(AccesibilityNotificationService.class);
		// The service acts only on this event type, and only when the parcelable data is a
		// Notification.
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(WA);
		event.setParcelableData(notification("Bob @ Team", "hi", "2026-12-16 11:00:00"));
		service.onAccessibilityEvent(event);

		assertEquals("hi", db().getAllMessages(WA, "Team", null).get(0).getText());
		assertEquals(1, updateBroadcasts());
	}

	@Test
	public void accessibilitySettingsOnNeedsEnabledAndThisService() {
		ContentResolver resolver = app.getContentResolver();
		// The list is split on colons and each entry is a short component name, which
		// ComponentName.unflattenFromString expands with its package before comparing.
		Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"other.app/.Service:es.calribex.wappstash/.AccesibilityNotificationService");
		Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		// The service is listed but accessibility as a whole is off, so the check fails at its
		// first step.
		assertFalse(CommonUtils.isAccessibilitySettingsOn(app));
		Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		assertTrue(CommonUtils.isAccessibilitySettingsOn(app));
		// Accessibility is on, but the list no longer names this service.
		Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/.Service");
		assertFalse(CommonUtils.isAccessibilitySettingsOn(app));
	}
}
