/*
 * Tests the image (2), music (3), video (4) and file (5) screens. Each pick ends in
 * assertShortcut, which first checks the fields and icon the screen shows, then presses OK and
 * checks the launcher result: an ACTION_VIEW intent with the file URI and type, the name and the
 * icon. Gallery picks go through the test provider, whose row supplies the file path; the file
 * screen goes through FileChooser and then the app picker, whose chosen app becomes the shortcut's
 * target.
 */
package net.soldavio.shortcutetc.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import net.soldavio.filechooser.FileChooser;
import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.ShortcutTestBase;
import net.soldavio.shortcutetc.dialog.ViewAppSelectDialogActivity;

/** The image, music, video and file screens, which share one shape. */
public class ActionViewFileTypesTest extends ShortcutTestBase {

	@Before
	public void setUp() {
		registerProviders();
	}

	/** After a pick: the screen shows path, type and name, and OK returns them with the icon. */
	private void assertShortcut(String path, String type, String name, int iconWidth) {
		assertEquals("file://" + path, text(R.id.txt_file));
		assertEquals(type, text(R.id.txt_type));
		// The default name is the file name without its extension, such as "photo" for photo.png.
		assertEquals(name, text(R.id.edit_shortcutname));
		assertEquals(iconWidth, ((BitmapDrawable) ((ImageView) activity
				.findViewById(R.id.image_icon)).getDrawable()).getBitmap().getWidth());

		click(R.id.btn_ok);
		Intent result = shortcut();
		Intent view = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("file://" + path), view.getData());
		assertEquals(type, view.getType());
		assertEquals(name, result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(iconWidth,
				((Bitmap) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
	}

	@Test
	public void pickedImageBecomesTheShortcutWithItsThumbnail() throws IOException {
		String path = writePng("photo.png", 300, 200).getAbsolutePath();
		start(2);
		click(R.id.btn_select_image);
		answerPick(sent(), "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
		// A 300 by 200 picture gives a 75-wide thumbnail, and the png extension gives image/png.
		assertShortcut(path, "image/png", "photo", 75);

		start(2);
		click(R.id.btn_select_image);
		// The .qqq extension maps to no type, so OK is refused with a message.
		answerPick(sent(), "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				writePng("photo.qqq", 30, 20).getAbsolutePath());
		click(R.id.btn_ok);
		assertMessage(R.string.message_shortcuttype_notfound);
	}

	@Test
	public void pickedMusicAndVideoBecomeShortcutsWithTheAppIcon() {
		start(3);
		click(R.id.btn_select_music);
		answerPick(sent(), "audio/*", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/music/song.mp3");
		// Music and video get the 48-wide app icon, not a thumbnail; mp3 gives audio/mpeg.
		assertShortcut("/music/song.mp3", "audio/mpeg", "song", 48);

		start(4);
		click(R.id.btn_select_video);
		answerPick(sent(), "video/*", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/movies/clip.mp4");
		assertShortcut("/movies/clip.mp4", "video/mp4", "clip", 48);
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.TextView01)).getText() + " "
				+ ((TextView) row.findViewById(R.id.TextView02)).getText();
	}

	@Test
	public void fileChosenInTheChooserBecomesTheShortcut() throws Exception {
		// FileChooser starts at this same storage root, so docs appears as its first folder.
		File docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		File notes = new File(docs, "notes.txt");
		try (FileWriter writer = new FileWriter(notes)) {
			writer.write("hello");
		}
		start(5);
		type(R.id.edit_shortcutname, "Notes");
		click(R.id.btn_ok);
		// A name alone is not enough: OK without a file shows a message and keeps the screen open.
		assertMessage(R.string.message_shortcutfile_notselect);

		click(R.id.btn_select_file);
		IntentForResult sent = sent();
		FileChooser chooser = picker(FileChooser.class, sent);
		ListView list = chooser.getListView();
		// Row text is the name then the detail: the parent row first, then docs as a folder.
		assertEquals(".. Parent Directory", row(list, 0));
		assertEquals("docs Folder", row(list, 1));
		// Clicking the folder refills the same list in place.
		list.performItemClick(null, 1, 1);
		assertEquals(".. Parent Directory", row(list, 0));
		// "hello" is five bytes, hence size 5.
		assertEquals("notes.txt File Size: 5", row(list, 1));
		// Clicking the file finishes the chooser with its path.
		list.performItemClick(null, 1, 1);
		answer(sent, chooser);

		// Select app is sent the type and the file; the chosen app goes into the shortcut.
		ComponentName viewer = installApp("com.example.viewer", "Viewer", 0,
				IntentFilter.create(Intent.ACTION_VIEW, "text/plain"));
		click(R.id.btn_select_app);
		sent = sent();
		assertEquals("text/plain", sent.intent.getStringExtra("type"));
		assertEquals("file://" + notes.getAbsolutePath(), sent.intent.getStringExtra("url"));
		ViewAppSelectDialogActivity appPicker = picker(ViewAppSelectDialogActivity.class, sent);
		// Only the viewer answers text/plain, so row 0 is that app.
		pickRow(loadedList(appPicker), 0);
		answer(sent, appPicker);
		// With an app chosen, the icon is 32 wide.
		assertShortcut(notes.getAbsolutePath(), "text/plain", "notes", 32);
		assertEquals(viewer, ((Intent) shortcut().getParcelableExtra(
				Intent.EXTRA_SHORTCUT_INTENT)).getComponent());
	}

	@Test
	public void pickWithoutAFilePathKeepsTheEarlierChoice() throws IOException {
		File photo = writePng("photo.png", 300, 200);
		start(2);
		click(R.id.btn_select_image);
		// A file URI is read from its path.
		answerPick(sent(), Uri.fromFile(photo));
		// A second pick with a null path must keep the first choice.
		click(R.id.btn_select_image);
		answerPick(sent(), "image/*", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		assertShortcut(photo.getAbsolutePath(), "image/png", "photo", 75);

		start(3);
		click(R.id.btn_select_music);
		answerPick(sent(), "audio/*", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/music/song.mp3");
		click(R.id.btn_select_music);
		answerPick(sent(), "audio/*", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
		assertEquals("file:///music/song.mp3", text(R.id.txt_file));

		start(4);
		click(R.id.btn_select_video);
		answerPick(sent(), "video/*", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
		// With no earlier pick, the file field stays empty.
		assertEquals("", text(R.id.txt_file));
	}

}
