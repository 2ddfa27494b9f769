/*
 * Resolves the launcher activity through the package manager instead of naming it, and asserts
 * that it is MainMenu. It then builds that activity with the launch intent and clicks each of its
 * three buttons. For each click it checks the started class, and for the two gallery buttons also
 * the "type" extra, "clear" or "signed", which picks PumpkinGallery's folder.
 */
package bel.droid.pumpkin.kit.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as its host does: the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherShowsMainMenuWhoseButtonsOpenTheScreens() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Class.forName and asSubclass throw if the manifest's launcher class is missing or is not
		// an Activity.
		Class<? extends Activity> launcher = Class.forName(
				launch.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(MainMenu.class, launcher);

		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowActivity shadow = shadowOf(menu);

		// getNextStartedActivity removes the intent it returns, so each check sees only the intent
		// from the click just before it.
		menu.findViewById(R.id.mainmenu_button_create).performClick();
		assertEquals(Constructor.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.mainmenu_button_view_clear).performClick();
		Intent clear = shadow.getNextStartedActivity();
		assertEquals(PumpkinGallery.class.getName(), clear.getComponent().getClassName());
		assertEquals("clear", clear.getStringExtra("type"));

		menu.findViewById(R.id.mainmenu_button_view_signed).performClick();
		Intent signed = shadow.getNextStartedActivity();
		assertEquals(PumpkinGallery.class.getName(), signed.getComponent().getClassName());
		assertEquals("signed", signed.getStringExtra("type"));
	}
}
