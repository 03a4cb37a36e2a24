/*
 * Lets the user walk folders from the external storage root and hand one file back. fill rebuilds
 * the adapter for a folder, onListItemClick either descends into a folder by calling fill again or
 * returns the picked file and finishes, and the inner adapter draws each row. currentDir is the
 * state they share: the adapter tells the parent row from the others by comparing each item with
 * currentDir's parent.
 */
package net.soldavio.filechooser;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the storage from its top folder; a picked file ends the activity with its absolute
 * path in the extra "fileSelected".
 */
public class FileChooser extends ListActivity {

	private File currentDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDir = Environment.getExternalStorageDirectory();
		fill(currentDir);
	}

	/**
	 * Lists the parent row, then the folders, then the files, each group by name.
	 */
	private void fill(File dir) {
		setTitle(getString(R.string.currentDir) + ": " + dir.getAbsolutePath());

		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		// listFiles gives null when dir can't be read as a folder; the list then holds only the
		// parent row, or nothing at all at the root.
		File[] children = dir.listFiles();
		if (children != null) {
			// Files compare by pathname, and every child shares one parent, so this orders each
			// group by name before the split below, which keeps that order.
			Arrays.sort(children);
			for (File child : children) {
				(child.isDirectory() ? folders : files).add(child);
			}
		}
		if (dir.getParentFile() != null) {
			// Index 0 is the ".." row; the root has no parent and gets no such row.
			folders.add(0, dir.getParentFile());
		}
		folders.addAll(files);
		setListAdapter(new FileArrayAdapter(this, folders));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		File file = (File) l.getItemAtPosition(position);
		if (file.isDirectory()) {
			// This must change before the rows are drawn again, since getView finds the parent row
			// through currentDir.
			currentDir = file;
			fill(currentDir);
		} else {
			Intent intent = new Intent();
			intent.putExtra("fileSelected", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Rows of file_view: the icon, the name, and the kind or size.
	 */
	private class FileArrayAdapter extends ArrayAdapter<File> {

		FileArrayAdapter(Context context, List<File> items) {
			super(context, R.layout.file_view, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView != null ? convertView : LayoutInflater.from(getContext())
					.inflate(R.layout.file_view, parent, false);
			File file = getItem(position);
			ImageView img = (ImageView) v.findViewById(R.id.img1);
			TextView name = (TextView) v.findViewById(R.id.TextView01);
			TextView detail = (TextView) v.findViewById(R.id.TextView02);

			if (file.equals(currentDir.getParentFile())) {
				img.setImageResource(R.drawable.back32);
				name.setText("..");
				detail.setText(R.string.parentDirectory);
			} else if (file.isDirectory()) {
				img.setImageResource(R.drawable.folder_icon);
				name.setText(file.getName());
				detail.setText(R.string.folder);
			} else {
				img.setImageResource(R.drawable.whitepage32);
				name.setText(file.getName());
				// length() is in bytes, so a file holding "hello" shows a size of 5.
				detail.setText(getString(R.string.fileSize) + ": " + file.length());
			}
			return v;
		}
	}

}
