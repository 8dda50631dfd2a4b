/*
 * Registers MyLifeCycleHandler for activity lifecycle callbacks when the app starts.
 */
package es.calribex.wappstash;

import android.app.Application;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		registerActivityLifecycleCallbacks(new MyLifeCycleHandler());
	}
}
