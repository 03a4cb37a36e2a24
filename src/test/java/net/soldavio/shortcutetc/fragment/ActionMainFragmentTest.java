/*
 * Tests the launch-app screen at drawer position 0 against two fake launcher apps, Mail with an
 * icon and Clock without one. selectApp drives the app picker end to end: it opens the picker from
 * the intent the screen sent, waits for the list, clicks the row whose name matches and hands the
 * result back. press reaches the rename dialog's buttons by their place in the layout. The tests
 * cover the shortcut built from a picked app, OK with no app, renaming with an empty name and with
 * Cancel, a picture scaled into the icon, and icon picks that give no file path.
 */
package net.soldavio.shortcutetc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.ShortcutTestBase;
import net.soldavio.shortcutetc.dialog.ActionMainSelectDialogActivity;
import net.soldavio.shortcutetc.dialog.EditLabelDialogActivity;

public class ActionMainFragmentTest extends ShortcutTestBase {

	private ComponentName mail;

	@Before
	public void setUp() {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Mail's component is kept to compare with the shortcut's target.
		mail = installApp("com.example.mail", "Mail", android.R.drawable.star_on, launcher);
		// Icon 0 gives Clock no icon of its own, yet it must still be listed.
		installApp("com.example.clock", "Clock", 0, launcher);
		// Each test gets an empty row table, so inserted row ids start over.
		registerProviders();
		start(0);
	}

	/** Select app, pick the app named name. */
	private void selectApp(String name) throws InterruptedException {
		click(R.id.btn_select_app);
		IntentForResult sent = sent();
		ActionMainSelectDialogActivity picker = picker(ActionMainSelectDialogActivity.class, sent);
		ListView list = loadedList(picker);
		assertEquals(2, list.getAdapter().getCount());
		// Rows come in name order, so the wanted app is found by its APP_NAME value instead of a
		// fixed index.
		int position = 0;
		for (int i = 0; i < 2; i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> row = (HashMap<String, Object>) list.getAdapter().getItem(i);
			if (name.equals(row.get(ActionMainSelectDialogActivity.APP_NAME))) {
				position = i;
			}
		}
		pickRow(list, position);
		// answer checks that the picker finished and returns its result code and intent to the
		// screen.
		answer(sent, picker);
	}

	/** Presses the dialog's OK (0) or Cancel (1) button, the row below the name. */
	private static void press(EditText label, int button) {
		// This depends on the dialog layout: the button row is the second child of the label's
		// parent, with OK first and Cancel second.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) label.getParent()).getChildAt(1);
		buttons.getChildAt(button).performClick();
	}

	@Test
	public void selectedAppBecomesTheShortcut() throws InterruptedException {
		click(R.id.btn_select_app);
		IntentForResult sent = sent();
		// loadedList polls until the worker thread sets an adapter, for up to 200 rounds of 10 ms.
		ListView list = loadedList(picker(ActionMainSelectDialogActivity.class, sent));
		// In name order, the app without an icon of its own listed too.
		assertEquals("Clock", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.app_name)).getText().toString());
		assertEquals("Mail", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.app_name)).getText().toString());

		selectApp("Mail");
		assertEquals("Mail", text(R.id.txt_app_name));
		assertNotNull(((ImageView) activity.findViewById(R.id.image_icon)).getDrawable());

		click(R.id.btn_ok);
		Intent result = shortcut();
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		// The launch intent names Mail's main class, so the component matches exactly.
		assertEquals(mail, launch.getComponent());
		assertEquals("Mail", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void okWithoutAppShowsMessage() {
		click(R.id.btn_ok);
		assertMessage(R.string.message_appnotselect);
	}

	@Test
	public void renameReachesTheShortcutAndEmptyNameIsRefused() throws InterruptedException {
		selectApp("Clock");
		click(R.id.btn_input_shortcutname);
		IntentForResult sent = sent();
		EditLabelDialogActivity dialog = picker(EditLabelDialogActivity.class, sent);
		EditText label = (EditText) dialog.findViewById(R.id.label_title);
		assertEquals("Clock", label.getText().toString());

		// An empty name is refused with a toast and the dialog stays open, so the same dialog can
		// be tried again.
		label.setText("");
		press(label, 0);
		assertEquals(dialog.getString(R.string.message_shortcutname_notinput),
				ShadowToast.getTextOfLatestToast());
		assertTrue(!dialog.isFinishing());

		label.setText("Alarm");
		press(label, 0);
		answer(sent, dialog);
		assertEquals("Alarm", text(R.id.txt_app_name));

		// Cancel changes nothing.
		click(R.id.btn_input_shortcutname);
		sent = sent();
		dialog = picker(EditLabelDialogActivity.class, sent);
		label = (EditText) dialog.findViewById(R.id.label_title);
		label.setText("Other");
		press(label, 1);
		answer(sent, dialog);
		assertEquals("Alarm", text(R.id.txt_app_name));

		click(R.id.btn_ok);
		assertEquals("Alarm", shortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void pickedPictureBecomesTheScaledIcon() throws Exception {
		selectApp("Mail");
		click(R.id.btn_select_icon);
		IntentForResult sent = sent();
		answerPick(sent, "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				writePng("photo.png", 300, 200).getAbsolutePath());
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_icon))
				.getDrawable()).getBitmap();
		// The 300 by 200 picture is scaled down to 75 wide.
		assertEquals(75, shown.getWidth());

		click(R.id.btn_ok);
		Bitmap icon = shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertEquals(75, icon.getWidth());
		// The height keeps the ratio: 75 / 300 is a quarter, and a quarter of 200 is 50.
		assertEquals(50, icon.getHeight());
		// The pixel matches the colour writePng filled in, so the icon comes from the picture.
		assertEquals(0xff3366cc, icon.getPixel(10, 10));
	}

	@Test
	public void iconPickWithoutAFilePathChangesNothingOnEveryScreen() throws Exception {
		Uri picture = Uri.fromFile(writePng("picture.png", 300, 200));
		for (int position = 0; position < 6; position++) {
			start(position);
			ImageView icon = (ImageView) activity.findViewById(R.id.image_icon);
			Drawable before = icon.getDrawable();
			click(R.id.btn_select_icon);
			// A null _data path must leave whatever icon the screen already showed.
			answerPick(sent(), "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
			assertSame(before, icon.getDrawable());

			// A file URI is read from its path.
			click(R.id.btn_select_icon);
			answerPick(sent(), picture);
			// 75 wide again, read from the same 300 by 200 file.
			assertEquals(75, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		}

		// No provider, no such row, a provider without the path column.
		start(0);
		// Media id 99 has no row, since the loop above inserted only six; screen 0 starts with no
		// icon, so each case must keep it empty.
		for (Uri picked : new Uri[] { Uri.parse("content://nowhere/1"),
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99"),
				Uri.parse("content://documents/1") }) {
			click(R.id.btn_select_icon);
			answerPick(sent(), picked);
			assertNull(((ImageView) activity.findViewById(R.id.image_icon)).getDrawable());
		}
	}

}
