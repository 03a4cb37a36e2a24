/*
 * Shows either the browser's bookmarks or its history, chosen by the MODE extra, and returns the
 * row the user taps. The favicon, URL and title are read back from that row's views and stored in
 * the static resultMap; the result becomes RESULT_OK while the Intent carries nothing. closeCursor
 * detaches row images and closes the adapter's cursor, both before a list is filled and on
 * destroy.
 */
package net.soldavio.shortcutetc.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.adapter.BookmarkCursorAdapter;
import net.soldavio.shortcutetc.adapter.CursorAdapterBase;
import net.soldavio.shortcutetc.util.BmpUtil;

/**
 * ホーム画面へのショートカット設定、インテント・アクションにURLを設定したときに動作する実行ファイル選択画面。
 *
 * インテントからの起動でのみ、利用可能。
 *
 * お気に入り選択、履歴選択両方の画面。
 *
 */
public class BookmarkSelectDialogActivity extends Activity {

	/**
	 * MODE takes MODE_BOOKMARK or MODE_HISTORY; any other value, or none, leaves the list empty
	 * and the result cancelled.
	 */
	public static final String MODE = "mode";
	public static final String MODE_BOOKMARK = "mode_bookmark";
	public static final String MODE_HISTORY = "mode_history";

	/**
	 * Keys in resultMap: the icon is stored as bytes, the URL and title as strings.
	 */
	public static final String RESULT_URL_ICON = "result_url_icon";
	public static final String RESULT_URL = "result_url";
	public static final String RESULT_URL_TITLE = "result_url_title";

	/**
	 * 選択結果。呼び出し元はこのフィールドを参照する。
	 */
	public static HashMap<String, Object> resultMap = null;

	private String mode = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Reuses the app selection layout; only its listview is used here.
		setContentView(R.layout.dialog_actionmainselect);

		// デフォルトのリザルトを設定する
		setResult(RESULT_CANCELED);

		// 表示モードの取得
		Intent intent = getIntent();
		mode = intent.getStringExtra(MODE);

		// The constant is on the left, so a missing extra (null mode) compares false instead of
		// throwing.
		if (MODE_BOOKMARK.equals(mode)) {

			setBookmarks();

		} else if (MODE_HISTORY.equals(mode)) {

			setHistory();

		}
	}

	@Override
	protected void onDestroy() {

		//--------------------------
		// 後始末
		//--------------------------
		// フィールドの後始末
		closeCursor();

		super.onDestroy();
	}

	/**
	 * ListViewのOnItemClickListenerイベント。
	 *
	 * @return
	 */
	public AdapterView.OnItemClickListener eventListViewOnItemClickListener() {

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Values come from the row's views, not the cursor, so they match what getView
				// displayed.
				ImageView bImage = (ImageView) view.findViewById(R.id.bimage);
				TextView bUrl = (TextView) view.findViewById(R.id.burl);
				TextView bTitle = (TextView) view.findViewById(R.id.btitle);

				BitmapDrawable drawable = (BitmapDrawable) bImage.getDrawable();
				byte[] iconByte = BmpUtil.getIconByte(drawable);

				resultMap = new HashMap<String, Object>();
				resultMap.put(RESULT_URL_ICON, iconByte);
				resultMap.put(RESULT_URL, bUrl.getText().toString());
				resultMap.put(RESULT_URL_TITLE, bTitle.getText().toString());

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		};

		return listener;
	}

	/**
	 * リストの画像を外し、アダプタのCursorを閉じる。
	 */
	protected void closeCursor() {

		ListView listView = (ListView) findViewById(R.id.listview);
		try {
			// Bitmapの後始末
			for (int i = 0; i < listView.getCount(); i++) {

				ImageView imgView = (ImageView) listView.getChildAt(i).findViewById(R.id.bimage);

				// drawable破棄
				Drawable drawable = imgView.getDrawable();
				drawable.setCallback(null);
			}
			listView.removeAllViews();
		} catch (Exception e) {
			// 失敗時は何もしない。
		}

		// Runs even when the image clean-up above failed; on first use there is no adapter yet, so
		// nothing is closed.
		CursorAdapterBase adapter = (CursorAdapterBase) listView.getAdapter();
		if (adapter != null) {
			try {
				Cursor cur = adapter.getCursor();
				if (cur != null) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * お気に入り一覧を表示する。
	 */
	private void setBookmarks() {
		// listviewクローズ
		closeCursor();

		ContentResolver cr = getContentResolver();
		// The from and to arrays are empty because getView reads the columns itself; the cursor
		// from the query is owned by this adapter until closeCursor closes it.
		BookmarkCursorAdapter adapter = new BookmarkCursorAdapter(
				getApplicationContext(),
				R.layout.dialog_bookmarkselect_listview_item,
				BookmarkCursorAdapter.getBookmarkCoursor(cr),
				new String[] {}, new int[] {}
				);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(eventListViewOnItemClickListener());

		setTitle(getString(R.string.select_from_bookmark));
	}

	/**
	 * 履歴一覧を表示する。
	 */
	private void setHistory() {
		// listviewクローズ
		closeCursor();

		ContentResolver cr = getContentResolver();
		BookmarkCursorAdapter adapter = new BookmarkCursorAdapter(
				getApplicationContext(),
				R.layout.dialog_bookmarkselect_listview_item,
				BookmarkCursorAdapter.getHistoryCoursor(cr),
				new String[] {}, new int[] {}
				);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(eventListViewOnItemClickListener());

		setTitle(getString(R.string.select_from_history));
	}

}
