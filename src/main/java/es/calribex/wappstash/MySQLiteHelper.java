/*
 * Stores captured notification messages in one SQLite table. It answers the queries the screens
 * need: a conversation's messages, a per-conversation summary with unread counts, unread totals,
 * marking messages read, and deleting. A conversation is identified by service plus group name, or
 * by contact when the group is null. onCreate and onUpgrade share one path that rebuilds the table
 * only when it lacks an expected column. Callers reach the database through getInstance.
 */
package es.calribex.wappstash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper{

	/**
	 * Holds the one instance handed out by getInstance.
	 */
	private static MySQLiteHelper mInstance= null;
	
	/**
	 * Raising this runs onUpgrade, which rebuilds the table only if a column is missing.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "WappstashDB";
	private static final String TABLE_NAME = "T_MESSAGES";
	
	// Columns from table
	private static final String KEY_ID 			= "_ID";
	private static final String KEY_SERVICE 	= "SERVICIO";
	private static final String KEY_IS_GROUP 	= "IND_GRUPO";
	private static final String KEY_GROUP 		= "GRUPO";
	private static final String KEY_CONTACT 	= "CONTACTO";
	private static final String KEY_TEXT 		= "TEXTO";
	private static final String KEY_DATE 		= "FECHA";
	private static final String KEY_IS_READ 	= "IND_LEIDO";

	/**
	 * Same order as the CREATE TABLE columns and as the positional indexes 0 to 7 that
	 * getAllMessages and printTable read.
	 */
	private static final String[] COLUMNS = {KEY_ID, KEY_SERVICE, KEY_IS_GROUP, KEY_GROUP, KEY_CONTACT, KEY_TEXT, KEY_DATE, KEY_IS_READ};
	
	/**
	 * getInstance calls this with the application context; calling it directly makes a separate
	 * helper on the same database file.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lazily creates one shared instance on the application context, so no activity is held.
	 * Later calls reuse it.
	 */
	public static MySQLiteHelper getInstance(Context ctx) {		
		if (mInstance == null) {
			mInstance = new MySQLiteHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}
	
	private boolean isOldDBOutdated(SQLiteDatabase db, String table) {
	    boolean isOutDated = true;
	     
	    List<String> RList = Arrays.asList(COLUMNS);
	    List<String> CList = new ArrayList<String>();	
	    Cursor cursor =  db.rawQuery("PRAGMA table_info(" + table + ")",null);
	    if(cursor.moveToFirst()){
	        do{
	        	CList.add(cursor.getString(1));
	        }while(cursor.moveToNext());
	    }
	    cursor.close();	    

	    Log.v("wappstash", "RList: "+RList.toString());
	    Log.v("wappstash", "CList: "+CList.toString());
	    Log.v("wappstash", "Check: "+CList.containsAll(RList));
	    
	    isOutDated = (!CList.containsAll(RList));

	    return isOutDated;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v("wappstash", "ONCREATE FUNCTION");
		// Create notifications table
		if (isOldDBOutdated(db, TABLE_NAME)) {

			// Dropping an outdated table discards every stored message it held.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
 
	        String CREATE_MSGS_TABLE =  "CREATE TABLE "+ TABLE_NAME +"("  
	        		+ KEY_ID		+" integer primary key autoincrement not null, "
	        		+ KEY_SERVICE	+" TEXT, "
	        		+ KEY_IS_GROUP	+" INTEGER, "
	        		+ KEY_GROUP		+" TEXT, "
	        		+ KEY_CONTACT	+" TEXT, "
	        		+ KEY_TEXT		+" TEXT, "
	        		+ KEY_DATE		+" TEXT, "
	        		+ KEY_IS_READ	+" INTEGER )";
	        
			db.execSQL(CREATE_MSGS_TABLE);
			Log.v("wappstash", "Creando tabla... SE CREA UNA NUEVA TABLA");
		}else{
			Log.v("wappstash", "Creando tabla... SE MANTIENE LA TABLA EXISTENTE");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Recreates the table only if its columns are outdated
		this.onCreate(db);		
	}
	
	// Reset Database initializing it
	public void resetDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Initialize table		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// After the drop the column check finds nothing, so onCreate always recreates the table
		// empty.
		this.onCreate(this.getWritableDatabase());
	}	
	
	// Closing database
	public void close() {
		// Closes the helper's open database; a later get*Database call reopens it.
		super.close();
	}	
	
	public void addMsg(Message msg){
		// A message that matches an existing row is skipped without notice; see
		// messageAlreadyExists for what counts as a match.
		if (!messageAlreadyExists(msg)){
			 
	        ContentValues values = new ContentValues();
	        values.put(KEY_SERVICE, msg.getService());
	        values.put(KEY_IS_GROUP, msg.getIsGroup());
	        values.put(KEY_GROUP, msg.getGroup());
	        values.put(KEY_CONTACT, msg.getContact());
	        values.put(KEY_TEXT, msg.getText());			
	        values.put(KEY_DATE, msg.getDate());
	        values.put(KEY_IS_READ, msg.getIsRead());

	        // Inserting Row
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.insert(TABLE_NAME, null, values);
		}
	}

	// Does the notification already exists in the table?	
	public boolean messageAlreadyExists(Message msg) {
		// A match needs the same group (or a null group when isGroup is not 1), contact, text and
		// date; service and read flag are not compared. A null field is concatenated as the word
		// null, and "= null" never matches in SQL, so a message with a null contact or text never
		// finds a duplicate.
		boolean res = false;
		
		SQLiteDatabase db = this.getReadableDatabase();
		 
		String queryRepeated = "SELECT * FROM " + TABLE_NAME 
				+ " WHERE ";		

		// Only an isGroup of 1 compares group names; any other value requires the stored group to
		// be NULL.
		if (msg.getIsGroup() == 1) {
			queryRepeated += KEY_GROUP+" = " + (msg.getGroup() == null ? null : DatabaseUtils.sqlEscapeString(msg.getGroup()));
		} else {
			queryRepeated += KEY_GROUP+" IS NULL";
		}
		
		queryRepeated +=  " AND "+ KEY_CONTACT +" = " + (msg.getContact() == null ? null : DatabaseUtils.sqlEscapeString(msg.getContact()));
		queryRepeated +=  " AND "+ KEY_TEXT    +" = " + (msg.getText() == null ? null : DatabaseUtils.sqlEscapeString(msg.getText()));
		queryRepeated +=  " AND "+ KEY_DATE    +" = '" + msg.getDate() + "';";
	 
		Cursor cursor = db.rawQuery(queryRepeated,null);
		if (cursor.moveToFirst()){
			res = true;
		}
		
		cursor.close();
		
		return res;
	}
	
	/**
	 * Logs every row, column by column, at verbose level; MainActivity calls it on each list
	 * refresh.
	 */
	public void printTable(){
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + TABLE_NAME;		
		Cursor cursor = db.rawQuery(query,null);
		if (cursor.moveToFirst()){
	        do{
	        	Log.v("wappstash", "> KEY_ID: "		+cursor.getInt(0));
	        	Log.v("wappstash", "> KEY_SERVICE: "+cursor.getString(1));
	        	Log.v("wappstash", "> KEY_IS_GROUP: "+cursor.getInt(2));
	        	Log.v("wappstash", "> KEY_GROUP: "	+cursor.getString(3));
	        	Log.v("wappstash", "> KEY_CONTACT: "+cursor.getString(4));
	        	Log.v("wappstash", "> KEY_TEXT: "	+cursor.getString(5));
	        	Log.v("wappstash", "> KEY_DATE: "	+cursor.getString(6));
	        	Log.v("wappstash", "> KEY_IS_READ: "+cursor.getInt(7));
	        	Log.v("wappstash", "----------------------------------");
	        	
	        }while(cursor.moveToNext());
	    }
		
		cursor.close();
	}
	
	// Getting all messages	
	public ArrayList<Message> getAllMessages(String service, String group, String contact) {
	    // A non-empty group selects every row of that group, whoever sent it. A null or empty
	    // group selects rows with a NULL group and the given contact. Example: group "" and
	    // contact "Ann" give GRUPO IS NULL AND CONTACTO = 'Ann'.
	    ArrayList<Message> listMessages = new ArrayList<Message>();
	    
	    SQLiteDatabase db = this.getReadableDatabase();
	    
		String query = "SELECT "
				+" * "
				+" FROM "+TABLE_NAME 
				+" WHERE "+KEY_SERVICE+" = "+DatabaseUtils.sqlEscapeString(service);
				
		if(group != null && group.length() > 0){
			query+=" AND "+KEY_GROUP+" = "+DatabaseUtils.sqlEscapeString(group);
		}else{
			query+=" AND "+KEY_GROUP+" IS NULL";
			query+=" AND "+KEY_CONTACT+" = "+DatabaseUtils.sqlEscapeString(contact);
		}
		
		// Dates are stored as TEXT, so this is string order and matches time order only if the
		// stored format sorts that way.
		query+=" ORDER BY "+KEY_DATE+" asc";
				
		Cursor cursor = db.rawQuery(query,null);
		if (cursor.moveToFirst()){
	        do{
	        	Message msg = new Message();
	        	msg.setId(cursor.getInt(0));
	        	msg.setService(cursor.getString(1));
	        	msg.setIsGroup(cursor.getInt(2));
	        	msg.setGroup(cursor.getString(3));
	        	msg.setContact(cursor.getString(4));
	        	msg.setText(cursor.getString(5));
	        	msg.setDate(cursor.getString(6));
	        	msg.setIsRead(cursor.getInt(7));

	        	listMessages.add(msg);
	        }while(cursor.moveToNext());
	    }
		
		cursor.close();
		
		return listMessages;
	}
	
	public ArrayList<Contact> getAllContacts(String service) {
		
	    // Rows are bucketed by group name; for a non-null group the CASE yields NULL, so all of a
	    // group's rows share one bucket, while NULL-group rows split by contact. The SUM counts
	    // rows with IND_LEIDO 0. Example: a chat with Ann holding 2 unread rows and 1 read row
	    // gives one Contact with 2 unread.
	    ArrayList<Contact> listContacts = new ArrayList<Contact>();
	    
	    SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT "
			+KEY_GROUP 	+" , "
			+KEY_CONTACT+" , "
			+KEY_TEXT 	+" , "
			+"MAX("+KEY_DATE+") , "
			+"SUM(CASE WHEN "+KEY_IS_READ+" = 0 THEN 1 ELSE 0 END)";
			query+=" FROM "+TABLE_NAME;
			query+=" WHERE "+KEY_SERVICE+" = \'"+service+"\'";
			query+=" GROUP BY "+KEY_GROUP+" , (CASE WHEN "+KEY_GROUP+" IS NULL THEN "+KEY_CONTACT+" END)";
			// MAX makes the other columns come from each conversation's latest row, so its last
			// text and date show. Conversations are listed newest first by the date column.
			query+=" ORDER BY "+KEY_DATE+" DESC";
		
		// Reads by position, following the SELECT list: group, contact, text, latest date, unread
		// count.
		Cursor cursor = db.rawQuery(query,null);
		if (cursor.moveToFirst()){
	        do{
	        	Contact contact = new Contact();
	        	contact.setGroup(cursor.getString(0));
	        	contact.setContact(cursor.getString(1));
	        	contact.setText(cursor.getString(2));
	        	contact.setDate(cursor.getString(3));
	        	contact.setNumUnread(cursor.getInt(4));
	        	
	        	listContacts.add(contact);
	        }while(cursor.moveToNext());
	    }
		
		cursor.close();
		
		return listContacts;
	}
	
	// Deleting all messages of a conversation: a group, or a single chat with a Contact
	public void deleteContactMsgs(String service, String group, String contact) {	
		String groupComp;
		
		// Only a null group means a single chat here. An empty string is matched literally as a
		// group name, unlike in the other queries. A group matches every contact in it.
		if(group == null){
			groupComp = " and "+KEY_GROUP+" IS NULL and "+KEY_CONTACT+" ="+DatabaseUtils.sqlEscapeString(contact)+" ";
		}else{
			groupComp = " and "+KEY_GROUP+" ="+DatabaseUtils.sqlEscapeString(group)+" ";
		}
		
		// Rows of other services are never touched.
		String deleteQuery = "DELETE FROM "+TABLE_NAME
				+" WHERE "+KEY_SERVICE+" ='"+service+"' "
				+groupComp+";";
		
		SQLiteDatabase db = this.getWritableDatabase();	 	
		
    	// Delete all rows matching filter
		db.execSQL(deleteQuery);
	}
	
	// Getting number of unread notifications of a Service
	public int getServiceUnreadCount(String service){
		
		// count(1) always returns one row; this is the number of unread rows across every
		// conversation of the service.
		int number = 0;
		String queryCount = "SELECT "
				+" count(1)"
				+" FROM"
				+" "+TABLE_NAME
				+" WHERE "+KEY_SERVICE+" ='"+service+"'" 
				+" AND "+KEY_IS_READ+" =0";
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor =  db.rawQuery(queryCount,null);
	    if(cursor.moveToFirst()){
	        	number = cursor.getInt(0);
	    }
	    
	    cursor.close();
		
		return number;
	}

	// Getting number of unread notifications of a contact
	public int getConversationUnreadCount(String service, String group, String contact){
		
		// Uses the same conversation filter as getAllMessages, so for a group it counts unread
		// rows from every sender.
		int number = 0;
		String queryCount = "SELECT "
				+" count(1)"
				+" FROM"
				+" "+TABLE_NAME
				+" WHERE "+KEY_SERVICE+" ='"+service+"'";
		
		if (group != null && group.length() > 0){
			queryCount +=" AND "+KEY_GROUP+" = "+DatabaseUtils.sqlEscapeString(group);
		}else{
			queryCount +=" AND "+KEY_GROUP+" IS NULL";
			queryCount +=" AND "+KEY_CONTACT+" = "+DatabaseUtils.sqlEscapeString(contact);			
		}
		
		queryCount +=" AND "+KEY_IS_READ+" = 0";

		Log.v("wappstash_db", "DB quey -> getConversationUnreadCount: "+queryCount);
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor =  db.rawQuery(queryCount,null);
	    if(cursor.moveToFirst()){
	        	number = cursor.getInt(0);
	    }
	    
	    cursor.close();
	    
		return number;
	}
	
	// Updating unread notifications from one contact
	public void updateUnreadMessages(String service, String group, String contact) {
	    // Sets every row of the conversation to read. As in getAllMessages, an empty group is
	    // treated like null here, unlike in deleteContactMsgs.
	    String updateQuery = "UPDATE "+TABLE_NAME
	    		+" SET "+KEY_IS_READ+" = 1"
	    		+" WHERE "+KEY_SERVICE+" ='"+service+"'";
	    
		if(group == null || group.length() == 0){			
			updateQuery+=" AND "+KEY_GROUP+" IS NULL ";
			updateQuery+=" AND "+KEY_CONTACT+" ="+DatabaseUtils.sqlEscapeString(contact);
		}else{
			updateQuery+=" AND "+KEY_GROUP+" ="+DatabaseUtils.sqlEscapeString(group);			
		}
	    
		Log.v("wappstash_db", "DB quey -> updateUnreadMessages: "+updateQuery);
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(updateQuery);
	}
}
