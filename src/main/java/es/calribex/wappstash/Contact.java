package es.calribex.wappstash;

/**
 * One conversation of the main list: a group, or a single chat when the group is null, with its
 * last message and its unread count.
 */
public class Contact {

	private String group;
	private String contact;
	private String text;
	private String date;
	private int numUnread;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}
}
