/*
 * Turns the caller's list of Contact objects into rows of the conversation list. It reuses a
 * recycled row when the ListView passes one and inflates row_contact otherwise. Each row shows the
 * group name, or the contact for a single chat, then the last text, its hour and minute, and the
 * unread count.
 */
package es.calribex.wappstash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row a conversation: the group name (else the contact), the last text, its time and the
 * unread count, hidden when nothing is unread.
 */
public class ContactAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Contact> listContacts;

	public ContactAdapter(Context context, ArrayList<Contact> listContacts) {
		this.context = context;
		this.listContacts = listContacts;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// ListView hands a scrolled-off row back as convertView, so a row is inflated only when
		// none is offered and one view serves each visible row.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_contact, parent, false);
		}

		Contact contact = listContacts.get(position);
		TextView txtUnread = (TextView) rowView.findViewById(R.id.contact_unread);

		((TextView) rowView.findViewById(R.id.contact_name)).setText(contact.getGroup() != null ? contact.getGroup() : contact.getContact());
		((TextView) rowView.findViewById(R.id.contact_text)).setText(contact.getText());
		((TextView) rowView.findViewById(R.id.contact_date)).setText(CommonUtils.getMessageHourMinFormatted(contact.getDate(), Locale.getDefault()));
		// The count is turned into a String first, because setText with a bare int would be read
		// as a string resource id.
		txtUnread.setText(String.valueOf(contact.getNumUnread()));
		// A count of zero hides the badge, and GONE also frees its space in the row.
		txtUnread.setVisibility(contact.getNumUnread() > 0 ? View.VISIBLE : View.GONE);

		return rowView;
	}

	@Override
	public int getCount() {
		return listContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return listContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable key, so the position serves as the id.
		return position;
	}
}
