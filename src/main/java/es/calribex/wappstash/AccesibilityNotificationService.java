package es.calribex.wappstash;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.view.accessibility.AccessibilityEvent;

/**
 * Captures the messages where the notification listener is not used: a notification event of
 * com.whatsapp carries the Notification, which is stored as the listener stores it.
 */
public class AccesibilityNotificationService extends AccessibilityService {

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				&& event.getParcelableData() instanceof Notification) {
			NotificationListener.storeNotification(this, event.getPackageName(), (Notification) event.getParcelableData());
		}
	}

	@Override
	public void onInterrupt() {
	}
}
