/*
 * Opens one conversation named by the intent extras GROUP_NAME and CONTACT_NAME and lists its
 * stored messages through MessageAdapter, together with the NUM_UNREAD count that the caller read
 * before opening. The messages are loaded first and only then marked read in MySQLiteHelper. The
 * delete menu item removes the conversation's messages and finishes the screen, so the caller's
 * list shows the change once it reloads.
 */
package es.calribex.wappstash;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows one conversation's messages, then marks them read. Its menu deletes the conversation.
 */
public class ContactActivity extends ListActivity {

	private static final String SERVICE = "com.whatsapp";

	private String group;
	private String contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		group = getIntent().getStringExtra("GROUP_NAME");
		contact = getIntent().getStringExtra("CONTACT_NAME");
		int numUnread = getIntent().getIntExtra("NUM_UNREAD", 0);
		// A group conversation is titled by the group; a single chat, where GROUP_NAME is absent,
		// is titled by the contact.
		setTitle(group != null ? group : contact);

		MySQLiteHelper db = MySQLiteHelper.getInstance(this);
		setListAdapter(new MessageAdapter(this, db.getAllMessages(SERVICE, group, contact), numUnread));
		db.updateUnreadMessages(SERVICE, group, contact);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contact, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_delete) {
			MySQLiteHelper.getInstance(this).deleteContactMsgs(SERVICE, group, contact);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
