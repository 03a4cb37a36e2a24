/*
 * Turns rows of a browser bookmarks cursor into list rows showing favicon, title and URL, and
 * supplies the two queries that fill it: saved bookmarks by visit count, and all entries by date.
 * Both queries share one projection, so getView reads the same columns from either cursor.
 */
package net.soldavio.shortcutetc.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.soldavio.shortcutetc.R;

public class BookmarkCursorAdapter extends CursorAdapterBase {

	public BookmarkCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

		super(context, layout, c, from, to);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		// A new row is inflated on every call; inView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_bookmarkselect_listview_item, null);

		// Moves to pos before the reads, so every column value below comes from that row.
		c.moveToPosition(pos);
		String bookmark = c.getString(c.getColumnIndex(Browser.BookmarkColumns.TITLE));
		String url = c.getString(c.getColumnIndex(Browser.BookmarkColumns.URL));
		byte[] favicon = c.getBlob(c.getColumnIndex(Browser.BookmarkColumns.FAVICON));

		// Rows with no favicon keep whatever image the row layout already has.
		if (favicon != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.bimage);
			Bitmap bmp = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
			iv.setImageBitmap(bmp);
		}

		TextView bTitle = (TextView) v.findViewById(R.id.btitle);
		bTitle.setText(bookmark);

		TextView bUrl = (TextView) v.findViewById(R.id.burl);
		bUrl.setText(url);

		return v;
	}

	/**
	 * Queries the browser bookmarks, most visited first.
	 */
	public static Cursor getBookmarkCoursor(ContentResolver cr) {

		String[] projection = new String[] {
				BaseColumns._ID, Browser.BookmarkColumns.URL, Browser.BookmarkColumns.TITLE,
				Browser.BookmarkColumns.FAVICON
		};

		// Keeps only rows flagged as bookmarks; entries with the flag set to 0, such as plain
		// history, are left out.
		String strCondition = Browser.BookmarkColumns.BOOKMARK + "=1";
		String strSortOrder = Browser.BookmarkColumns.VISITS + " DESC";

		return cr.query(Browser.BOOKMARKS_URI, projection, strCondition, null, strSortOrder);
	}

	/**
	 * Queries the browser history, newest first.
	 */
	public static Cursor getHistoryCoursor(ContentResolver cr) {

		String[] projection = new String[] {
				BaseColumns._ID, Browser.BookmarkColumns.URL, Browser.BookmarkColumns.TITLE,
				Browser.BookmarkColumns.FAVICON
		};

		// No condition, so every row under the bookmarks URI is returned, bookmarked or not.
		String strCondition = null;
		String strSortOrder = Browser.BookmarkColumns.DATE + " DESC";

		return cr.query(Browser.BOOKMARKS_URI, projection, strCondition, null, strSortOrder);

	}

}
