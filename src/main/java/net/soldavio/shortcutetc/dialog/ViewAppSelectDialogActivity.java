/*
 * Shows the activities that can handle an ACTION_VIEW intent built from the caller's type and url
 * extras, and returns the one the user taps. onCreate resets state and calls actionViewInit. That
 * method queries the package manager on a worker thread, turns each match into a row map of label,
 * class, package and icon bytes, and posts setMyAdapter to the UI thread. A tap stores that row in
 * the static resultMap and finishes with RESULT_OK. closeBmp releases row bitmaps before a new
 * adapter is set and on destroy.
 */
package net.soldavio.shortcutetc.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.util.BmpUtil;

/**
 * アプリ選択ダイアログ
 */
public class ViewAppSelectDialogActivity extends Activity {
	// result extras
	public static final String APP_NAME = "app_name";
	public static final String APP_CLASS_NAME = "app_class_name";
	public static final String APP_PACKAGE = "app_package";
	public static final String APP_ICON = "app_icon";

	/**
	 * Keys of the incoming intent extras; either, both or neither may be given.
	 */
	public static final String TYPE = "type";
	public static final String URI = "url";

	/**
	 * Holds the tapped row, since the result intent carries no extras. It is reset in onCreate so
	 * a choice from an earlier run is not seen.
	 */
	public static HashMap<String, Object> resultMap = null;

	private String type = null;
	private String uri = null;

	/**
	 * One map per resolved activity, in sorted order; list view positions index straight into it.
	 */
	private ArrayList<HashMap<String, Object>> items = null;

	// アプリ一覧取得時にハンドラを使用
	private Handler handler = new Handler();

	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_actionmainselect);

		// Set up front so leaving before any tap reports a cancellation.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		type = intent.getStringExtra(TYPE);
		uri = intent.getStringExtra(URI);

		resultMap = null;
		items = null;
		// Created on the UI thread, so runnables the loader posts to it run there.
		handler = new Handler();

		// アプリ選択ビュー初期化
		actionViewInit();

		setTitle(getResources().getString(R.string.select_app));
	}

	@Override
	protected void onDestroy() {
		closeBmp();

		items = null;
		handler = null;

		super.onDestroy();
	}

	/**
	 * イベントリスナー ListView用 OnItemClick
	 */
	public AdapterView.OnItemClickListener eventListViewOnItemClickListener() {
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter was built from this same list, so the clicked position selects the
				// matching row.
				HashMap<String, Object> map = items.get(position);
				resultMap = map;

				// The intent is empty on purpose; the caller reads the selection from resultMap.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		return onItemClickListener;
	}

	/**
	 * Recycles each row icon's bitmap, detaches its callback, then removes the child views. Any
	 * exception is caught and ignored so teardown goes on.
	 */
	protected void closeBmp() {
		try {
			AbsListView mListView = (AbsListView)findViewById(R.id.listview);
			for (int i = 0; i < mListView.getCount(); i++) {
				View listitemView = mListView.getChildAt(i);
				ImageView imgView = (ImageView) listitemView.findViewById(R.id.app_icon);
				BitmapDrawable bmpd = (BitmapDrawable) imgView.getDrawable();
				bmpd.getBitmap().recycle();
				bmpd.setCallback(null);
			}

			mListView.removeAllViews();
		} catch (Exception e) {
		}
	}

	/**
	 * アプリ選択ビュー関連初期化
	 */
	protected void actionViewInit() {
		// A spinner that cannot be cancelled is shown while the query runs off the UI thread; the
		// worker dismisses it whether or not loading succeeded.
		final ProgressDialog progressDialog = new ProgressDialog(ViewAppSelectDialogActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Runnable run = new Runnable() {
			public void run() {
				// 一覧取得

				try {
					// アプリ取得
					// 呼び出し元が指定したタイプのアプリを取得
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(uri)) {
						intent.setDataAndType(Uri.parse(uri), type);
					} else {
						if (!TextUtils.isEmpty(type)) {
							intent.setType(type);
						} else if (!TextUtils.isEmpty(uri)) {
							intent.setData(Uri.parse(uri));
						}
					}

					final PackageManager pm = getPackageManager();
					List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
					// Sorting by display label puts the rows in name order.
					Collections.sort(packages, new ResolveInfo.DisplayNameComparator(pm));

					items = new ArrayList<HashMap<String, Object>>();
					for (ResolveInfo r : packages) {
						HashMap<String, Object> m = new HashMap<String, Object>();

						String app_name = r.loadLabel(pm).toString();
						String app_class_name = r.activityInfo.name;
						String app_package = r.activityInfo.packageName;
						// Icons are stored as bytes; the view binder decodes them back into
						// bitmaps.
						byte[] app_icon = BmpUtil.getIconByte(r.loadIcon(pm));

						m.put(APP_NAME, app_name);
						m.put(APP_CLASS_NAME, app_class_name);
						m.put(APP_PACKAGE, app_package);
						m.put(APP_ICON, app_icon);
						// check is not among the adapter's from keys, so it is never bound to a
						// view.
						m.put("check", false);

						items.add(m);
					}

					// Adapter setup touches views, so it is handed to the UI thread through the
					// handler.
					handler.post(new Runnable() {
						public void run() {
							setMyAdapter();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		};

		Thread thread = new Thread(run);
		thread.start();

	}

	protected void setMyAdapter() {
		closeBmp();

		// SimpleAdapter生成
		SimpleAdapter adapter = new SimpleAdapter(this
				, items
				, R.layout.dialog_actionmainselect_listview_item
				, new String[] { APP_NAME, APP_CLASS_NAME, APP_PACKAGE, APP_ICON }
				, new int[] { R.id.app_name, R.id.app_class_name, R.id.app_package,
						R.id.app_icon });
		adapter.setViewBinder(listViewViewBinder());

		ListView listView = (ListView) findViewById(R.id.listview);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(eventListViewOnItemClickListener());
	}

	/**
	 * イベントリスナー ListView用 ViewBinder
	 */
	protected SimpleAdapter.ViewBinder listViewViewBinder() {
		SimpleAdapter.ViewBinder vv = new SimpleAdapter.ViewBinder() {
			// Returns true for the four bound ids so SimpleAdapter skips its default binding, and
			// false for any other id. Text values are also stored as the view's tag.
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				boolean ret = false;

				switch (view.getId()) {
				case R.id.app_icon:
					Bitmap bmp = BitmapFactory.decodeByteArray((byte[]) data, 0, ((byte[]) data).length);

					ImageView img = (ImageView) view;
					img.setImageBitmap(bmp);
					ret = true;
					break;
				case R.id.app_name:
				case R.id.app_package:
				case R.id.app_class_name:
					String val = (String) data;
					((TextView) view).setText(val);
					view.setTag(val);
					ret = true;
					break;
				}

				return ret;
			}
		};
		return vv;
	}

}
