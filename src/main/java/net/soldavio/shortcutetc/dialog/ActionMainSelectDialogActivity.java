/*
 * Lists every launcher activity on the device, sorted by display name, and returns the one the
 * user taps. The list is built on a worker thread while a spinner shows, then handed to the UI
 * thread through the Handler to fill the ListView. The choice is not put in the result Intent; it
 * goes into the static resultMap, which each onCreate clears, and RESULT_OK is set only after a
 * tap.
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
import android.os.Bundle;
import android.os.Handler;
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
 * ホーム画面へのショートカット設定、インテント・アクションにMAINを設定したときに動作する実行ファイル選択画面。
 *
 * インテントからの起動でのみ、利用可能。
 *
 */
public class ActionMainSelectDialogActivity extends Activity {

	/**
	 * These keys name the fields of each item map and are also the from columns given to
	 * SimpleAdapter in setMyAdapter.
	 */
	public static final String APP_NAME = "app_name";

	public static final String APP_CLASS_NAME = "app_class_name";

	public static final String APP_PACKAGE = "app_package";

	public static final String APP_ICON = "app_icon";

	/**
	 * 選択結果。呼び出し元はこのフィールドを参照する。
	 */
	public static HashMap<String, Object> resultMap = null;

	/**
	 * Filled by the worker thread, then read on the UI thread by setMyAdapter and the click
	 * listener; its order matches the list positions.
	 */
	private ArrayList<HashMap<String, Object>> items = null;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_actionmainselect);

		// デフォルトのリザルトを設定する
		setResult(RESULT_CANCELED);

		// フィールド再作成
		resultMap = null;
		items = null;
		// A Handler made here is bound to the thread running onCreate, which is the thread that
		// later runs the posted setMyAdapter.
		handler = new Handler();

		// ActionMain
		actionMainInit();

		// タイトルのセット
		setTitle(getResources().getString(R.string.select_app));
	}

	@Override
	protected void onDestroy() {

		//--------------------------
		// 後始末
		//--------------------------
		// Bitmapの後始末
		closeBmp();

		// フィールド削除
		items = null;
		handler = null;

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

				// The item map itself becomes the result, so the caller gets the name, class name,
				// package, icon bytes and the check flag.
				resultMap = items.get(position);

				Intent intent = new Intent();
				// The Intent is empty; the caller reads resultMap instead.
				setResult(RESULT_OK, intent);
				finish();
			}
		};

		return listener;
	}

	/**
	 * リスト内のBitmapを解放する。
	 */
	protected void closeBmp() {
		try {
			// Bitmapの後始末
			AbsListView mListView = (AbsListView) findViewById(R.id.listview);
			// Each row's icon bitmap is recycled and its callback cleared; any exception stops the
			// loop and is ignored by the catch.
			for (int i = 0; i < mListView.getCount(); i++) {

				ImageView imgView = (ImageView) mListView.getChildAt(i).findViewById(R.id.app_icon);

				// drawable破棄
				BitmapDrawable drawable = (BitmapDrawable) imgView.getDrawable();
				drawable.getBitmap().recycle();
				drawable.setCallback(null);
			}
			mListView.removeAllViews();
		} catch (Exception e) {
			// 失敗時は何もしない。
		}
	}

	//-----------------------------------------------------------------------------------------------------------------------------
	// [Action Main]
	//-----------------------------------------------------------------------------------------------------------------------------
	/**
	 * 起動可能なアプリの一覧を別スレッドで取得する。
	 */
	protected void actionMainInit() {
		//----------------------------
		// プログレスバーの表示
		//----------------------------
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("Please wait...");
		// The spinner cannot be cancelled, so the screen waits until the worker dismisses it.
		dialog.setCancelable(false);
		dialog.show();

		//----------------------------
		// 表示するマッピング
		//----------------------------
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				try {

					// Matches every activity that declares itself a launcher entry.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					PackageManager pm = getPackageManager();
					List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
					// アプリを名前順にソート
					Collections.sort(packages, new ResolveInfo.DisplayNameComparator(pm));

					items = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> m = null;
					String app_name = null;
					String app_class_name = null;
					String app_package = null;
					byte[] app_icon = null;

					// Each app becomes one map: label, activity class, package and its icon as
					// bytes from BmpUtil, with "check" starting at false.
					for (ResolveInfo r : packages) {
						m = new HashMap<String, Object>();
						app_name = r.loadLabel(pm).toString();
						app_class_name = r.activityInfo.name;
						app_package = r.activityInfo.packageName;
						app_icon = BmpUtil.getIconByte(r.loadIcon(pm));

						m.put(APP_NAME, app_name);
						m.put(APP_CLASS_NAME, app_class_name);
						m.put(APP_PACKAGE, app_package);
						m.put(APP_ICON, app_icon);
						m.put("check", false);
						items.add(m);
					}

					// setMyAdapterはListView操作しているのでUIThreadで処理
					handler.post(new Runnable() {
						@Override
						public void run() {
							setMyAdapter();
						}
					});

				} catch (Exception e) {
					// On failure no adapter is set and the list stays empty, but the spinner is
					// still dismissed below.
					e.printStackTrace();
				}

				// プログレスバーの停止
				dialog.dismiss();
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

	}

	/**
	 * 取得したアプリ一覧をListViewに設定する。
	 */
	protected void setMyAdapter() {

		// ListView初期化
		closeBmp();

		//----------------------------
		// ListView
		//----------------------------
		SimpleAdapter adapter = new SimpleAdapter(
				ActionMainSelectDialogActivity.this,
				items,
				R.layout.dialog_actionmainselect_listview_item,
				new String[] {
						APP_NAME,
						APP_CLASS_NAME,
						APP_PACKAGE,
						APP_ICON
				},
				new int[] {
						R.id.app_name,
						R.id.app_class_name,
						R.id.app_package,
						R.id.app_icon
				}
		);
		// The binder sets all four mapped views itself, so SimpleAdapter's own binding is not used
		// for them.
		adapter.setViewBinder(listViewViewBinder());
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(eventListViewOnItemClickListener());
	}

	/**
	 * ListViewのViewBinder。
	 *
	 * @return
	 */
	protected SimpleAdapter.ViewBinder listViewViewBinder() {

		SimpleAdapter.ViewBinder vv = new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {

				boolean flag = false;
				// Returns true for the four handled ids so SimpleAdapter skips its default
				// binding, and false for any other id; text values are also stored as the view's
				// tag.
				switch (view.getId()) {

					case R.id.app_name: {
						String val = (String) data;
						((TextView) view).setText(val);
						view.setTag(val);
						flag = true;
						break;
					}

					case R.id.app_icon: {
						// The stored bytes are decoded into a new Bitmap each time a row is bound.
						byte[] bdata = (byte[]) data;
						Bitmap bmp = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
						((ImageView) view).setImageBitmap(bmp);
						flag = true;
						break;
					}

					case R.id.app_package:
					case R.id.app_class_name: {
						String val = (String) data;
						((TextView) view).setText(val);
						view.setTag(val);
						flag = true;
						break;
					}

				}
				return flag;
			}
		};

		return vv;
	}

}
