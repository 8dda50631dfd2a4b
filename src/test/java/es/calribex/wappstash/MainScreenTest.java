/*
 * Drives MainActivity and FirstTimeActivity through Robolectric. It checks the order of the
 * conversation list and its unread counts, and the redirect to the tips screen when notification
 * access is off. It also covers the menu's notification switch with its stored NOTIFICATION
 * preference, and the clean item. For the tips screen it checks the settings button, the back key
 * and that the screen closes once access is on.
 */
package es.calribex.wappstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The main list, the tips screen, the notification switch and clean.
 */
public class MainScreenTest extends AppTest {

	private MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listsConversationsNewestFirstWithUnreadCounts() throws Exception {
		NotificationListener listener = listener();
		post(listener, WA, "Bob @ Team", "hi", "2026-12-16 10:00:00");
		post(listener, WA, "Ana", "hola", "2026-12-16 11:00:00");
		// Cid's group message is the newest, so Team comes first with its last text and two unread
		// messages, ahead of Ana with one.
		post(listener, WA, "Cid @ Team", "yo", "2026-12-16 11:05:00");
		MainActivity main = openMain();

		ListAdapter adapter = main.getListAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(0, null, main.getListView());
		assertEquals("Team", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("yo", ((TextView) row.findViewById(R.id.contact_text)).getText().toString());
		assertEquals("11:05", ((TextView) row.findViewById(R.id.contact_date)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.contact_unread)).getText().toString());
		assertEquals("Ana", ((Contact) adapter.getItem(1)).getContact());
		assertEquals(1, ((Contact) adapter.getItem(1)).getNumUnread());
		// While conversations are listed, the first_time_text hint stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.first_time_text).getVisibility());
	}

	@Test
	public void accessOffOpensTipsScreen() {
		// listener() is not called here, so isNotificationAccessEnabled stays false after the
		// reset and MainActivity starts FirstTimeActivity.
		MainActivity main = openMain();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstTimeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(View.GONE, main.findViewById(R.id.first_time_text).getVisibility());
	}

	@Test
	public void switchStoresNotificationPreference() {
		// Connecting the listener keeps MainActivity from opening the tips screen.
		listener();
		MainActivity main = openMain();
		Menu menu = new PopupMenu(main, main.getListView()).getMenu();
		main.onPrepareOptionsMenu(menu);
		// The menu is prepared twice yet holds two items, so preparing it again adds no
		// duplicates.
		main.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		Switch sw = (Switch) menu.findItem(R.id.menu_notification_main).getActionView().findViewById(R.id.switch_notification);
		// The preference defaults to true, so the switch starts checked.
		assertTrue(sw.isChecked());

		// Each change writes the preference and shows the matching toast.
		sw.setChecked(false);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("NOTIFICATION", true));
		assertEquals(main.getString(R.string.notification_toast_off), ShadowToast.getTextOfLatestToast());
		sw.setChecked(true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("NOTIFICATION", false));
		assertEquals(main.getString(R.string.notification_toast_on), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cleanEmptiesList() throws Exception {
		post(listener(), WA, "Ana", "hola", "2026-12-16 10:00:00");
		MainActivity main = openMain();
		assertEquals(1, main.getListAdapter().getCount());

		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clean)));
		// Clean empties both the list and the stored messages, so no unread count remains and the
		// first_time_text hint is shown.
		assertEquals(0, main.getListAdapter().getCount());
		assertEquals(0, db().getServiceUnreadCount(WA));
		assertEquals(View.VISIBLE, main.findViewById(R.id.first_time_text).getVisibility());
	}

	@Test
	public void tipsScreenOpensSettingsClosesOnAccessAndGoesHome() {
		ActivityController<FirstTimeActivity> controller = Robolectric.buildActivity(FirstTimeActivity.class).setup();
		FirstTimeActivity tips = controller.get();
		assertFalse(tips.isFinishing());

		tips.findViewById(R.id.button1).performClick();
		// The first button opens the notification listener settings screen.
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(tips).getNextStartedActivity().getAction());
		tips.onBackPressed();
		// Back starts the home screen.
		assertTrue(shadowOf(tips).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		listener();
		controller.pause().resume();
		// Once the listener is connected, resuming the tips screen finishes it.
		assertTrue(tips.isFinishing());
	}
}
