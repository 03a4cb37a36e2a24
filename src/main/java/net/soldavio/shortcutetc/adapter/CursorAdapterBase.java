package net.soldavio.shortcutetc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * List adapter over a Cursor that keeps the context and the cursor for its subclasses.
 */
public class CursorAdapterBase extends SimpleCursorAdapter {

	protected Context context;

	protected Cursor c;

	public CursorAdapterBase(Context context, int layout, Cursor c, String[] from, int[] to) {

		super(context, layout, c, from, to, 0);

		this.context = context;
		this.c = c;
	}

}
