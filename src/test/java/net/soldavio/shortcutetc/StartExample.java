/*
 * Builds MainActivity through setup with an ACTION_CREATE_SHORTCUT intent, then only prints: the
 * action bar title, the text of each drawer row, and, after onBackPressed, the result code and
 * whether the activity is finishing. It asserts nothing, so it passes whatever those values are.
 */
package net.soldavio.shortcutetc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: does a launcher's part and no more. It starts MainActivity with
 * ACTION_CREATE_SHORTCUT, prints what shows, presses Back and prints the result.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT))
				.setup();
		MainActivity activity = controller.get();
		System.out.println("Action bar title: " + activity.getActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		// getChildCount counts the rows the list has laid out as views after setup, not the
		// adapter's entries.
		for (int i = 0; i < drawer.getChildCount(); i++) {
			System.out.println("Drawer item " + i + ": " + ((TextView) drawer.getChildAt(i)).getText());
		}
		activity.onBackPressed();
		// The label is added only when the code equals RESULT_CANCELED.
		System.out.println("Result code: " + shadowOf(activity).getResultCode()
				+ (shadowOf(activity).getResultCode() == MainActivity.RESULT_CANCELED
						? " (RESULT_CANCELED)" : ""));
		System.out.println("Finished: " + activity.isFinishing());
	}

}
