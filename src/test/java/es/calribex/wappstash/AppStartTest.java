/*
 * Checks that the launcher intent resolves to MainActivity, that the application object is
 * MainApplication, and that the started screen has a list and an AdView. It then checks that the
 * resumed MainActivity counts as foreground in MyLifeCycleHandler and that pausing it drops the
 * count back.
 */
package es.calribex.wappstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: the launcher starts MainApplication and MainActivity.
 */
public class AppStartTest extends AppTest {

	@Test
	public void startsFromTheLauncher() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(app instanceof MainApplication);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		assertNotNull(main.get().getListView());
		assertTrue(main.get().findViewById(R.id.adView) instanceof AdView);
		// setup() runs create, start and resume, so the handler has seen exactly one resume.
		assertTrue(MyLifeCycleHandler.isApplicationInForeground());
		main.pause();
		assertFalse(MyLifeCycleHandler.isApplicationInForeground());
	}
}
