/*
 * Builds a launcher shortcut that starts a chosen app's activity. The user picks an app in a
 * selection dialog, can rename it in a label editor, and can replace its icon with a gallery
 * image. Each child screen is started for a result, and onActivityResult updates the name, class,
 * package and icon fields and the on-screen preview. OK hands those fields to ShortcutUtil and
 * returns the intent it builds as the host activity's result; Cancel returns RESULT_CANCELED.
 */
package net.soldavio.shortcutetc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.dialog.ActionMainSelectDialogActivity;
import net.soldavio.shortcutetc.dialog.EditLabelDialogActivity;
import net.soldavio.shortcutetc.util.BmpUtil;
import net.soldavio.shortcutetc.util.ShortcutUtil;

/**
 * 起動
 */
public class ActionMainFragment extends AdFragment {

	// インテント要求
	private static final int INTENT_REQUEST_ACTIONMAIN_SELECT = 1000;
	/**
	 * Distinct request codes let onActivityResult tell the three child screens apart.
	 */
	private static final int INTENT_REQUEST_ICON_SELECT = 1001;
	private static final int INTENT_REQUEST_INPUT_SHORTCUTNAME = 1002;

	// 選択されたアプリ
	private String appName = null;
	/**
	 * The selected target. A non-empty appClassName is what onClickOK requires, and appIcon holds
	 * encoded bytes that are decoded for the preview and for the shortcut.
	 */
	private String appClassName = null;
	private String appPackage = null;
	private byte[] appIcon = null;

	/** {@inheritDoc} */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_actionmain,
				container, false);

		// 決定
		Button btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(onClickOK());
		// キャンセル
		Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(onClickCancel());

		// ショートカット名編集
		Button btn_input_shortcutname = (Button) rootView
				.findViewById(R.id.btn_input_shortcutname);
		btn_input_shortcutname.setOnClickListener(onClickInputShortcutName());

		// アプリ選択
		Button btn_select_app = (Button) rootView
				.findViewById(R.id.btn_select_app);
		btn_select_app.setOnClickListener(onClickSelectApp());

		// アイコン選択
		Button btn_select_icon = (Button) rootView
				.findViewById(R.id.btn_select_icon);
		btn_select_icon.setOnClickListener(onClickSelectIcon());

		adView(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled; a cancelled child screen leaves the current selection
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case INTENT_REQUEST_ACTIONMAIN_SELECT:
				// アプリ選択結果
				appName = (String) ActionMainSelectDialogActivity.resultMap.get("app_name");
				// The selection dialog passes its row through its static resultMap rather than the
				// intent. The row is read by key strings, and the field is cleared afterwards so a
				// later result does not reuse it.
				appClassName = (String) ActionMainSelectDialogActivity.resultMap.get("app_class_name");
				appPackage = (String) ActionMainSelectDialogActivity.resultMap.get("app_package");
				appIcon = (byte[]) ActionMainSelectDialogActivity.resultMap.get("app_icon");
				ActionMainSelectDialogActivity.resultMap = null;

				setAppName();
				setIconImage();

				break;
			case INTENT_REQUEST_ICON_SELECT:
				String strSelectedImage = data.getDataString();
				// Gallery results may be content URIs rather than file paths; those are resolved
				// to a file path through the MediaStore DATA column, file URIs to their path.
				if (strSelectedImage == null || !(strSelectedImage.startsWith("file://"))) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getActivity().getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
					strSelectedImage = columnIndex >= 0 && cursor.moveToFirst()
							? cursor.getString(columnIndex) : null;
					if (cursor != null) {
						cursor.close();
					}
				} else {
					strSelectedImage = data.getData().getPath();
				}

				// The picked image is loaded at 128x128 and kept as bytes, so it is stored in the
				// same form as an app icon. A pick without a file path leaves the icon as it was.
				if (strSelectedImage == null) {
					break;
				}
				Bitmap bitmap = BmpUtil.getFileBmpInSize(strSelectedImage, 128, 128);
				appIcon = BmpUtil.getIconByte(bitmap);
				setIconImage();

				break;
			// The editor returns the name under labelName, the same key used to send the current
			// name in onClickInputShortcutName.
			case INTENT_REQUEST_INPUT_SHORTCUTNAME:
				// ショートカット名編集結果
				appName = data.getStringExtra("labelName");
				setAppName();
				break;
			default:
			}
		}
	}

	/**
	 * イベントリスナー 決定 OnClick
	 */
	public View.OnClickListener onClickOK() {

		View.OnClickListener event = new View.OnClickListener() {
			public void onClick(View v) {
				// validate
				if (TextUtils.isEmpty(appClassName)) {
					// An app class is required; without one a toast is shown and the screen stays
					// open.
					Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.message_appnotselect),
							Toast.LENGTH_LONG).show();
				} else {
					// The stored icon bytes are decoded into the bitmap that goes into the
					// shortcut with the name, package and class.
					Bitmap bmp = BmpUtil.getByteBmpIcon(appIcon);

					Intent intent = ShortcutUtil.actionMainShortcut(appName,
							appPackage, appClassName, bmp);
					// The result belongs to the hosting activity, which is then closed through
					// activityFinish.
					getActivity().setResult(Activity.RESULT_OK, intent);

					activityFinish();
				}
			}
		};

		return event;
	}

	/**
	 * イベントリスナー キャンセル OnClick
	 */
	public View.OnClickListener onClickCancel() {

		View.OnClickListener event = new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				activityFinish();
			}
		};

		return event;
	}

	/**
	 * イベントリスナー ショートカット名編集 OnClick
	 */
	public View.OnClickListener onClickInputShortcutName() {

		View.OnClickListener event = new View.OnClickListener() {

			public void onClick(View v) {
				// The current name is sent so the editor starts from it; it is null until an app
				// or name has been set.
				Intent intent = new Intent(getActivity().getApplicationContext(),
						EditLabelDialogActivity.class);
				intent.putExtra("labelName", appName);
				// ショートカット名編集画面へ
				startActivityForResult(intent, INTENT_REQUEST_INPUT_SHORTCUTNAME);
			}
		};

		return event;
	}

	/**
	 * イベントリスナー アプリ選択 OnClick
	 */
	public View.OnClickListener onClickSelectApp() {

		View.OnClickListener event = new View.OnClickListener() {

			public void onClick(View v) {
				// Using the fragment's startActivityForResult routes the result back to this
				// fragment's onActivityResult.
				Intent intent = new Intent(getActivity().getApplicationContext(),
						ActionMainSelectDialogActivity.class);
				// アプリ選択画面へ
				startActivityForResult(intent, INTENT_REQUEST_ACTIONMAIN_SELECT);
			}
		};

		return event;
	}

	/**
	 * イベントリスナー アイコン選択 OnClick
	 */
	public View.OnClickListener onClickSelectIcon() {

		View.OnClickListener event = new View.OnClickListener() {

			public void onClick(View v) {
				// Picks from external images only; the result is resolved to a file path under
				// INTENT_REQUEST_ICON_SELECT.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*"); // 画像のみ許可
				startActivityForResult(intent, INTENT_REQUEST_ICON_SELECT);
			}
		};

		return event;
	}

	/**
	 * アプリ名表示
	 */
	private void setAppName() {
		// Uses getView, so this works only while the fragment's view exists, as it does when
		// results arrive.
		TextView txt_app_name = (TextView) getView().findViewById(R.id.txt_app_name);
		txt_app_name.setText(appName);
	}

	/**
	 * アイコン表示
	 */
	private void setIconImage() {
		ImageView image_icon = (ImageView) getView().findViewById(R.id.image_icon);
		// In this class it is only called right after appIcon has been assigned, so the bytes are
		// present.
		Bitmap bmp = BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length);
		image_icon.setImageBitmap(bmp);
	}

}
