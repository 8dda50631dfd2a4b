/*
 * Lists the stored conversations of one service and opens a conversation screen when one is
 * tapped. onCreate stores a default for the NOTIFICATION preference and starts the capture
 * service. It also creates a receiver that calls updateScreen when a "wappstash_update_screen"
 * broadcast arrives; onResume registers that receiver and onPause unregisters it. updateScreen
 * reloads the conversations from the shared MySQLiteHelper and launches FirstTimeActivity while
 * the chosen access mode is off. The options menu holds a switch bound to the NOTIFICATION flag
 * and a clean action that empties the message table.
 */
package es.calribex.wappstash;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends ListActivity {

    /**
     * The single helper returned by MySQLiteHelper.getInstance; every read and write on this
     * screen goes through it.
     */
    private MySQLiteHelper db;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BroadcastReceiver activityReceiver;
    /**
     * Action the receiver filters on; a sender must broadcast exactly this action for the list to
     * refresh.
     */
    private final String SERVICE_UPDATE_BROADCAST="wappstash_update_screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_main);

        // Notifications are enabled by default
        db = MySQLiteHelper.getInstance(this);
        prefs =  PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Writes back either the stored value or true, so the flag exists after the first launch
        // and a later launch keeps the user's choice.
        editor.putBoolean("NOTIFICATION", prefs.getBoolean("NOTIFICATION", true));
        editor.commit();

        activityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateScreen();
            }
        };

        enableDisableService();

        if (activityReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(SERVICE_UPDATE_BROADCAST);
            registerReceiver(activityReceiver, intentFilter);
        }

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
		super.onResume();		
		
		// Paired with unregisterReceiver in onPause, so refresh broadcasts are handled only while
		// this screen is in the foreground.
		registerReceiver(activityReceiver, new IntentFilter(SERVICE_UPDATE_BROADCAST));		
		// Reloads on every resume, which covers changes made while the screen was paused and the
		// return from FirstTimeActivity.
		updateScreen();
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	
    	unregisterReceiver(activityReceiver);
    }

    /**
     * Rebuilds the list adapter from the database on each call, after dumping the table to the
     * log. If the chosen access is off, it starts FirstTimeActivity and hides the empty-list hint.
     * Otherwise the hint shows only when there are no conversations. Example: access on with 0
     * contacts gives VISIBLE; access off gives GONE whatever the count.
     */
    public void updateScreen(){
    	db.printTable();

    	ArrayList<Contact> listContacts;
    	boolean isFirstActivity= false;
    	
    	// Updating contacts listview
    	listContacts = db.getAllContacts("com.whatsapp");
		setListAdapter(new ContactAdapter(this, listContacts));	
		
		if (CommonUtils.useNotificationListener()){		
			// FirstTimeActivity finishes only once access is on, so every refresh while access is
			// off starts it again.
			if (!NotificationListener.isNotificationAccessEnabled){
				isFirstActivity = true;

				// If the service was disabled we give tips about how to enable it
				Intent firstTimeIntent = new Intent(this, FirstTimeActivity.class);
				startActivity(firstTimeIntent);				
			}
		}else{			
			if ( (!CommonUtils.isAccessibilitySettingsOn(this)) ){
				isFirstActivity = true;

				// If AA is not activated we give tips about how to enable it
				Intent firstTimeIntent = new Intent(this, FirstTimeActivity.class);
				startActivity(firstTimeIntent);
			}
		}
		
		if (!isFirstActivity){
			if (listContacts.size() == 0 ){
				findViewById(R.id.first_time_text).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.first_time_text).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.first_time_text).setVisibility(View.GONE);
		}
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    		    	
    	// The extras identify the conversation the way the database queries do: by group name, or
    	// by contact when the group is null.
    	Contact contact =  (Contact) l.getAdapter().getItem(position);
    	
    	Intent i = new Intent(this, ContactActivity.class);
    	i.putExtra("GROUP_NAME", contact.getGroup());
    	i.putExtra("CONTACT_NAME", contact.getContact());
    	i.putExtra("NUM_UNREAD", contact.getNumUnread());
    	startActivity(i);
    }

    /**
     * Starts the capture service for the current mode. Both branches set the accessibility service
     * component to enabled; flag 0 does not include DONT_KILL_APP.
     */
    protected void enableDisableService(){

    	PackageManager pm  = getApplicationContext().getPackageManager();

    	if (CommonUtils.useNotificationListener()){

    		//Starting listener service
    		Intent intent = new Intent(getApplicationContext(), NotificationListener.class);
    		startService(intent);

    		pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), AccesibilityNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED ,  0);
    	}else{

    		//Starting service (if it is not running already) when AA already activated
    		Intent startAccessibilityServiceIntent = new Intent(getApplicationContext(), AccesibilityNotificationService.class);
    		startService(startAccessibilityServiceIntent);
    		pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), AccesibilityNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED ,  0);
    	}
    }

    /**
     * The menu is cleared and inflated again each time it is prepared, and the switch is re-read
     * from the stored NOTIFICATION flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.menu_notification_main);
        View view = item.getActionView();
        Switch sw = (Switch) view.findViewById(R.id.switch_notification);
        // The default true matches the default stored in onCreate, so the switch starts on before
        // the user has chosen.
        sw.setChecked(prefs.getBoolean("NOTIFICATION", true));
        
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.notification_toast_on), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.notification_toast_off), Toast.LENGTH_SHORT).show();
				}
				// The value is committed at once; the next time the menu is prepared, the switch
				// is set from it.
				editor.putBoolean("NOTIFICATION", isChecked);
				editor.commit();
			}
		});
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.menu_clean: {	        	
	    		// Drops and recreates the message table, then reloads the list, which is now
	    		// empty.
	    		db.resetDB();
	    		updateScreen();
	    		return true;
	        }       
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
}
