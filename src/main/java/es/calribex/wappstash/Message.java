/*
 * Carries one captured message between NotificationListener, which fills it from a notification,
 * and MySQLiteHelper, which stores it and reads it back. isGroup and isRead are ints that the
 * capture sets to 1 or 0. group stays null for a single chat.
 */
package es.calribex.wappstash;

/**
 * One captured message, as stored in a row of T_MESSAGES.
 */
public class Message {

	private int id;
	private String service;
	/**
	 * Set to 1 when the notification title held " @ ", and to 0 otherwise.
	 */
	private int isGroup;
	private String group;
	private String contact;
	private String text;
	private String date;
	/**
	 * Every captured message starts at 0.
	 */
	private int isRead;

	public void setId(int id) {
		this.id = id;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}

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

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
