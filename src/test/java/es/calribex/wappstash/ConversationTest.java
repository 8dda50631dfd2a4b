/*
 * Builds conversations by posting notifications, opens one from MainActivity into ContactActivity
 * and checks the message rows that MessageAdapter draws: day headers, the unread header, sender
 * names and times. It then checks that deleting a conversation leaves the others in place. It also
 * tests MySQLiteHelper directly: single and group chats of one contact kept apart, unread counts,
 * marking read, deletion, reset, and an upgrade that keeps a current table but recreates one with
 * the wrong columns.
 */
package es.calribex.wappstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The conversation screen and deleting a conversation, then the database rules that they rest
 * on.
 */
public class ConversationTest extends AppTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void groupConversationShowsHeadersReadsAndDeletes() throws Exception {
		NotificationListener listener = listener();
		post(listener, WA, "Ana", "single", "2026-12-14 08:00:00");
		post(listener, WA, "Ana @ Team", "first", "2026-12-15 10:00:00");
		// The first group message is marked read before the next two arrive, so the group holds
		// two unread messages out of three.
		db().updateUnreadMessages(WA, "Team", "Ana");
		post(listener, WA, "Bob @ Team", "second", "2026-12-16 09:00:00");
		post(listener, WA, "Ana @ Team", "third", "2026-12-16 09:30:00");

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = main.get().getListView();
		// Team holds the newest message, so it is the first row; clicking it starts
		// ContactActivity with NUM_UNREAD 2.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("NUM_UNREAD", 0));
		ActivityController<ContactActivity> conversation = Robolectric.buildActivity(ContactActivity.class, open).setup();
		ContactActivity screen = conversation.get();
		assertEquals("Team", screen.getTitle().toString());

		ListView messages = screen.getListView();
		assertEquals(3, messages.getAdapter().getCount());
		View first = messages.getAdapter().getView(0, null, messages);
		View second = messages.getAdapter().getView(1, null, messages);
		View third = messages.getAdapter().getView(2, null, messages);
		// The first two messages fall on different days, so each opens a date header; the third
		// shares the second's day and gets none.
		assertEquals(View.VISIBLE, shown(first, R.id.msg_header_date));
		assertEquals(View.VISIBLE, shown(second, R.id.msg_header_date));
		assertEquals(View.GONE, shown(third, R.id.msg_header_date));
		assertEquals(View.GONE, shown(first, R.id.msg_header_unread));
		// The unread header sits over the first unread message, the second row, and counts the two
		// messages passed as NUM_UNREAD.
		assertEquals(View.VISIBLE, shown(second, R.id.msg_header_unread));
		assertEquals("2 new messages", text(second, R.id.msg_header_unread_text));
		assertEquals("Bob", text(second, R.id.msg_name));
		// In a group each message shows its sender.
		assertEquals(View.VISIBLE, shown(second, R.id.msg_name));
		// The row shows the hour and minute of the stored date.
		assertEquals("09:30", text(third, R.id.msg_date));

		// Pausing and resuming MainActivity reloads its list, and the badge is now hidden because
		// ContactActivity marked the group read when it was created.
		main.pause().resume();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, shown(row, R.id.contact_unread));

		// The delete item removes only Team's messages, so the single chat with Ana is left as the
		// only row.
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete)));
		assertTrue(screen.isFinishing());
		main.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ana", ((Contact) list.getAdapter().getItem(0)).getContact());
	}

	@Test
	public void singleChatHidesSenderName() throws Exception {
		post(listener(), WA, "Ana", "hola", "2026-12-16 10:00:00");
		Intent open = new Intent().putExtra("CONTACT_NAME", "Ana").putExtra("NUM_UNREAD", 1);
		ContactActivity screen = Robolectric.buildActivity(ContactActivity.class, open).setup().get();
		assertEquals("Ana", screen.getTitle().toString());
		View row = screen.getListAdapter().getView(0, null, screen.getListView());
		// A single chat shows no sender name; the title already names the contact.
		assertEquals(View.GONE, shown(row, R.id.msg_name));
		// With NUM_UNREAD 1 the header uses the singular form.
		assertEquals("1 new message", text(row, R.id.msg_header_unread_text));
	}

	@Test
	public void groupAndSingleChatOfOneContactStayApart() throws Exception {
		NotificationListener listener = listener();
		post(listener, WA, "Ana", "single", "2026-12-16 10:00:00");
		post(listener, WA, "Ana @ Team", "group", "2026-12-16 10:01:00");
		post(listener, WA, "Bob @ Team", "group too", "2026-12-16 10:02:00");

		assertEquals(2, db().getAllContacts(WA).size());
		assertEquals(1, db().getAllMessages(WA, null, "Ana").size());
		// When a group is given the contact does not narrow the result: both Team messages come
		// back, Bob's included.
		assertEquals(2, db().getAllMessages(WA, "Team", "Ana").size());
		// An empty group selects the single chat, which holds Ana's one unread message.
		assertEquals(1, db().getConversationUnreadCount(WA, "", "Ana"));
		// A null contact with the group counts both unread group messages.
		assertEquals(2, db().getConversationUnreadCount(WA, "Team", null));

		db().updateUnreadMessages(WA, null, "Ana");
		assertEquals(0, db().getConversationUnreadCount(WA, null, "Ana"));
		// Marking the single chat read leaves the two group messages unread.
		assertEquals(2, db().getServiceUnreadCount(WA));

		db().deleteContactMsgs(WA, null, "Ana");
		assertEquals(0, db().getAllMessages(WA, null, "Ana").size());
		// Deleting the single chat leaves Team's two messages.
		assertEquals(2, db().getAllMessages(WA, "Team", null).size());

		db().resetDB();
		assertEquals(0, db().getAllContacts(WA).size());
	}

	@Test
	public void upgradeKeepsCurrentTableAndRecreatesOutdatedOne() throws Exception {
		post(listener(), WA, "Ana", "kept", "2026-12-16 10:00:00");
		SQLiteDatabase sql = db().getWritableDatabase();
		// Upgrading with a table that has the current columns keeps the stored message.
		db().onUpgrade(sql, 1, 2);
		assertEquals(1, db().getAllContacts(WA).size());

		sql.execSQL("DROP TABLE T_MESSAGES");
		// The table is swapped for one lacking most columns, so the next upgrade recreates it
		// empty, and a new post is stored in it normally.
		sql.execSQL("CREATE TABLE T_MESSAGES (_ID integer primary key, SERVICIO TEXT)");
		db().onUpgrade(sql, 1, 2);
		assertEquals(0, db().getAllContacts(WA).size());
		post(listener(), WA, "Ana", "again", "2026-12-16 10:00:00");
		assertEquals("again", db().getAllMessages(WA, null, "Ana").get(0).getText());
	}
}
