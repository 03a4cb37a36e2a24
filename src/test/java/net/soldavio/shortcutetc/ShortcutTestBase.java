package net.soldavio.shortcutetc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the launcher and the device: starts MainActivity with ACTION_CREATE_SHORTCUT, runs the
 * pickers that its screens start and hands their results back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShortcutTestBase {

	protected MainActivity activity;

	/** Starts MainActivity as a launcher does and picks the drawer's screen at position. */
	protected MainActivity start(int position) {
		activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		if (position > 0) {
			ListView drawerList = (ListView) activity.findViewById(R.id.navigation_drawer);
			drawerList.performItemClick(null, position, position);
			settle();
		}
		return activity;
	}

	/** Runs the main looper and the drawer's slide until both are done. */
	protected void settle() {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 60; i++) {
			drawer.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected IntentForResult sent() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Starts the picker from the intent that the screen sent. */
	protected <T extends Activity> T picker(Class<T> type, IntentForResult sent) {
		assertEquals(type.getName(), sent.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, sent.intent).setup().get();
	}

	/** Hands the picker's result back to the screen that started it. */
	protected void answer(IntentForResult sent, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(activity).receiveResult(sent.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands a gallery pick back: a content URI under media that the test provider resolves. */
	protected void answerPick(IntentForResult sent, String type, Uri media, String path) {
		assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
		assertEquals(type, sent.intent.getType());
		ContentValues row = new ContentValues();
		row.put("_data", path);
		long id = TestProvider.db.insert("rows", null, row);
		answerPick(sent, Uri.withAppendedPath(media, "" + id));
	}

	/** Hands the picked URI back as a picker's result. */
	protected void answerPick(IntentForResult sent, Uri picked) {
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a list that a worker thread fills. */
	protected static ListView loadedList(Activity picker) throws InterruptedException {
		ListView list = (ListView) picker.findViewById(R.id.listview);
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	protected static void pickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** The shortcut that the launcher reads back after OK. */
	protected Intent shortcut() {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	protected void assertMessage(int message) {
		assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}

	/** Registers an app whose activity answers filter. */
	protected static ComponentName installApp(String pkg, String label, int icon,
			IntentFilter filter) {
		ComponentName component = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager packageManager = shadowOf(
				RuntimeEnvironment.getApplication().getPackageManager());
		ActivityInfo activityInfo = packageManager.addActivityIfNotPresent(component);
		activityInfo.nonLocalizedLabel = label;
		activityInfo.icon = icon;
		packageManager.addOrUpdateActivity(activityInfo);
		packageManager.addIntentFilterForActivity(component, filter);
		return component;
	}

	protected static File writePng(String name, int width, int height) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	protected static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof byte[]) {
				values.put((String) pairs[i], (byte[]) pairs[i + 1]);
			} else {
				values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
			}
		}
		return values;
	}

	/**
	 * The device's providers, MediaStore ("media"), the browser's bookmarks ("browser") and one
	 * without a file path column ("documents"), over one table of rows that a test inserts. A
	 * media or documents URI's last segment is the row's id.
	 */
	public static class TestProvider extends ContentProvider {

		public static SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			if (db == null) {
				db = SQLiteDatabase.create(null);
				db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY, _data TEXT, url TEXT,"
						+ " title TEXT, favicon BLOB, bookmark INTEGER, visits INTEGER, date INTEGER)");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			if ("documents".equals(uri.getAuthority())) {
				projection = new String[] { "_id" };
			}
			if (!"browser".equals(uri.getAuthority())) {
				selection = "_id = ?";
				args = new String[] { uri.getLastPathSegment() };
			}
			return db.query("rows", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Registers the providers; SQLite's in-memory table is new for each test. */
	protected static void registerProviders() {
		if (TestProvider.db != null) {
			TestProvider.db.close();
			TestProvider.db = null;
		}
		Robolectric.buildContentProvider(TestProvider.class).create("media");
		Robolectric.buildContentProvider(TestProvider.class).create("browser");
		Robolectric.buildContentProvider(TestProvider.class).create("documents");
	}

}
