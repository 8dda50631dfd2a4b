/*
 * Counts resumed activities: each resume raises the count and each pause lowers it, so any count
 * above zero means an activity of the app is in the foreground. NotificationListener reads this to
 * skip its own unread notification while the app is shown.
 */
package es.calribex.wappstash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's resumed activities, so the services know whether the app is in the foreground.
 */
public class MyLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

	private static int resumed = 0;

	public static boolean isApplicationInForeground() {
		return resumed > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resumed++;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumed--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
