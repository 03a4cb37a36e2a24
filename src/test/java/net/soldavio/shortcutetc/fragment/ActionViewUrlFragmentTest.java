/*
 * Robolectric tests for the screen that turns a typed or picked URL into a view-URL shortcut.
 * setUp installs two apps with view filters, seeds three rows into the test provider's table and
 * starts screen 1. Each test types and clicks through the form, catches the request sent to a
 * picker activity, replies with a chosen row and checks the extras of the finished shortcut
 * intent.
 */
package net.soldavio.shortcutetc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.ShortcutTestBase;
import net.soldavio.shortcutetc.dialog.BookmarkSelectDialogActivity;
import net.soldavio.shortcutetc.dialog.ViewAppSelectDialogActivity;

public class ActionViewUrlFragmentTest extends ShortcutTestBase {

	private ComponentName browser;

	@Before
	public void setUp() {
		// Only this filter matches http, since the mail app's filter takes just mailto, so the app
		// picker for an http URL is expected to list the browser alone.
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		browser = installApp("com.example.browser", "Browser", 0, http);
		IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
		mailto.addDataScheme("mailto");
		installApp("com.example.mail", "Mail", 0, mailto);
		registerProviders();

		// A 16 by 16 favicon is stored with the Docs row only, so a shortcut icon of width 16 can
		// only have come from picking Docs.
		Bitmap favicon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		favicon.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Values are chosen so the two lists order differently: bookmarks by visits give News (9)
		// then Docs (3), while history by date gives Visited (300), Docs (100), News (50), and
		// Visited is not a bookmark.
		TestProvider.db.insert("rows", null, values("title", "Docs", "url", "http://docs.example",
				"favicon", png.toByteArray(), "bookmark", 1, "visits", 3, "date", 100));
		TestProvider.db.insert("rows", null, values("title", "News", "url", "http://news.example",
				"bookmark", 1, "visits", 9, "date", 50));
		TestProvider.db.insert("rows", null, values("title", "Visited", "url",
				"http://visited.example", "bookmark", 0, "visits", 1, "date", 300));
		start(1);
	}

	/**
	 * Builds the row view straight from the adapter with no recycled view and reads its title
	 * text.
	 */
	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.btitle)).getText().toString();
	}

	@Test
	public void typedUrlWithoutIconBecomesTheShortcut() {
		// Pressing OK with a name but no URL must show the missing-URL message rather than produce
		// a shortcut.
		type(R.id.edit_shortcutname, "Example");
		click(R.id.btn_ok);
		assertMessage(R.string.message_shortcuturl_notinput);

		type(R.id.edit_url, "http://example.com/");
		click(R.id.btn_ok);
		Intent result = shortcut();
		Intent view = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/"), view.getData());
		// With no app chosen the view intent names no component, so any app that handles the URL
		// may open it.
		assertNull(view.getComponent());
		assertEquals("Example", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(result.hasExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void bookmarkPickedFromTheListBecomesTheShortcut() throws InterruptedException {
		click(R.id.btn_select_url_from_bookmark);
		IntentForResult sent = sent();
		BookmarkSelectDialogActivity picker = picker(BookmarkSelectDialogActivity.class, sent);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// Bookmarks only, most visited first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("News", title(list, 0));
		assertEquals("Docs", title(list, 1));
		// Position 1 is Docs, the only row with a favicon, which the icon check below depends on.
		pickRow(list, 1);
		answer(sent, picker);
		assertEquals("Docs", text(R.id.edit_shortcutname));
		assertEquals("http://docs.example", text(R.id.edit_url));

		click(R.id.btn_ok);
		Intent result = shortcut();
		assertEquals("Docs", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(Uri.parse("http://docs.example"),
				((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getData());
		assertEquals(16, ((Bitmap) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON))
				.getWidth());
	}

	@Test
	public void historyListsEveryRowNewestFirst() {
		click(R.id.btn_select_url_from_history);
		ListView list = (ListView) picker(BookmarkSelectDialogActivity.class, sent())
				.findViewById(R.id.listview);
		// All three rows appear here, including the one that is not a bookmark.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Visited", title(list, 0));
		assertEquals("Docs", title(list, 1));
		assertEquals("News", title(list, 2));
	}

	@Test
	public void chosenAppIsTargetedUntilUnticked() throws InterruptedException {
		type(R.id.edit_shortcutname, "Example");
		type(R.id.edit_url, "http://example.com/");
		CheckBox useApp = (CheckBox) activity.findViewById(R.id.chk_use_app);
		// Ticking use-app before any app is chosen makes OK show the no-app message.
		useApp.setChecked(true);
		click(R.id.btn_ok);
		assertMessage(R.string.message_appnotselect);

		click(R.id.btn_select_app);
		IntentForResult sent = sent();
		// The typed URL is passed to the app picker under the "url" extra.
		assertEquals("http://example.com/", sent.intent.getStringExtra("url"));
		ViewAppSelectDialogActivity picker = picker(ViewAppSelectDialogActivity.class, sent);
		ListView list = loadedList(picker);
		assertEquals(1, list.getAdapter().getCount());
		pickRow(list, 0);
		answer(sent, picker);
		assertTrue(useApp.isChecked());
		assertEquals("Browser", text(R.id.txt_app_name));

		click(R.id.btn_ok);
		assertEquals(browser, ((Intent) shortcut().getParcelableExtra(
				Intent.EXTRA_SHORTCUT_INTENT)).getComponent());

		// Restarts screen 1 so the second half begins from an empty form, then shows that
		// unticking after a pick drops the component again.
		start(1);
		type(R.id.edit_shortcutname, "Example");
		type(R.id.edit_url, "http://example.com/");
		click(R.id.btn_select_app);
		sent = sent();
		picker = picker(ViewAppSelectDialogActivity.class, sent);
		pickRow(loadedList(picker), 0);
		answer(sent, picker);
		((CheckBox) activity.findViewById(R.id.chk_use_app)).setChecked(false);
		click(R.id.btn_ok);
		assertNull(((Intent) shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
				.getComponent());
	}

}
