/*
 * Shows setup guidance and opens the system settings screen where the user grants either
 * notification access or accessibility access, chosen by CommonUtils.useNotificationListener().
 * Each time the activity resumes it checks the same access and finishes once that access is on.
 */
package es.calribex.wappstash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

public class FirstTimeActivity extends Activity {	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_time_layout);
		
		Button button = (Button) findViewById(R.id.button1);
		View.OnClickListener buttonListener = new View.OnClickListener() {
			public void onClick(View v) {
				// This is the same test as in onResume, so the settings screen opened matches the
				// check that closes this activity.
				if (CommonUtils.useNotificationListener()){
					startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				}else{
					startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);					
				}
			}
		};
    	button.setOnClickListener(buttonListener);
	}

	/**
	 * Back opens the home screen and leaves this activity in place, instead of returning to the
	 * activity beneath it.
	 */
	@Override
	public void onBackPressed() {
	    Intent homeIntent = new Intent();
	    homeIntent.setAction(Intent.ACTION_MAIN);
	    homeIntent.addCategory(Intent.CATEGORY_HOME);
	    startActivity(homeIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonUtils.useNotificationListener()){
			if (NotificationListener.isNotificationAccessEnabled){
				finish();
			}
		}else{
			if (CommonUtils.isAccessibilitySettingsOn(this)){
				finish();
			}			
		}
	}

}
