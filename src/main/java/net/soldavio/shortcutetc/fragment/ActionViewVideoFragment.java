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
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.dialog.ViewAppSelectDialogActivity;
import net.soldavio.shortcutetc.util.BmpUtil;
import net.soldavio.shortcutetc.util.ShortcutUtil;

public class ActionViewVideoFragment extends AdFragment {

	/**
	 * Request codes that onActivityResult switches on to tell the three pickers apart; they must
	 * stay distinct.
	 */
	private static final int INTENT_REQUEST_VIDEO_SELECT = 1000;
	private static final int INTENT_REQUEST_ICON_SELECT = 1001;
	private static final int INTENT_REQUEST_APP_SELECT = 1002;

	/**
	 * PNG bytes of the current icon. setIconImage decodes it, so it has to be set before that
	 * helper runs.
	 */
	private byte[] shortcutIcon = null;
	private String shortcutName = null;
	private String shortcutFile = null;
	/**
	 * MIME type derived from the file extension; it stays null when the extension is missing or
	 * unknown.
	 */
	private String shortcutType = null;
	/**
	 * The app fields are filled only from the app-select result and cleared on OK when the
	 * checkbox is unticked.
	 */
	private boolean isUseApp = false;
	private String appName = null;
	private String appClassName = null;
	private String appPackage = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_actionview_video,
				container, false);

		Button btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(onClickOK());

		Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(onClickCancel());

		Button btn_select_video = (Button) rootView
				.findViewById(R.id.btn_select_video);
		btn_select_video.setOnClickListener(onClickSelectVideo());

		Button btn_select_icon = (Button) rootView
				.findViewById(R.id.btn_select_icon);
		btn_select_icon.setOnClickListener(onClickSelectIcon());

		Button btn_select_app = (Button) rootView
				.findViewById(R.id.btn_select_app);
		btn_select_app.setOnClickListener(onClickSelectApp());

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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave every field and view as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case INTENT_REQUEST_VIDEO_SELECT:
				String strSelected = data.getDataString();
				if (strSelected != null && strSelected.startsWith("file://")) {
					shortcutFile = strSelected;
				} else {
					// ファイルパスの取得
					Uri selectedFile = data.getData();
					// The Images and Video DATA constants name the same shared MediaColumns.DATA
					// column, so this lookup also works for video URIs.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							selectedFile, filePathColumn, null, null, null);
					// columnIndex is -1 when there is no cursor or no such column, which skips
					// getString and yields null.
					int columnIndex = cursor == null ? -1 : cursor
							.getColumnIndex(filePathColumn[0]);
					strSelected = columnIndex >= 0 && cursor.moveToFirst()
							? cursor.getString(columnIndex) : null;

					if (cursor != null) {
						cursor.close();
					}
					// A pick without a file path keeps the earlier choice.
					if (strSelected == null) {
						break;
					}
					shortcutFile = strSelected;
				}
				if (shortcutFile.startsWith("file://") == false) {
					shortcutFile = "file://" + shortcutFile;
				}
				// A new video resets the icon to the launcher icon, discarding any icon picked
				// earlier, and the derived name replaces the name field.
				shortcutIcon = BmpUtil
						.getIconByte(getResources().getDrawable(
								R.drawable.ic_launcher));
				shortcutType = getType();
				setIconImage();
				setShortcutFile();
				setShortcutName();
				setShortcutType();
				break;
			case INTENT_REQUEST_ICON_SELECT:
				String strSelectedImage = data.getDataString();
				if (strSelectedImage != null
						&& strSelectedImage.startsWith("file://")) {
					strSelectedImage = data.getData().getPath();
				} else {
					// イメージの選択
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					int columnIndex = cursor == null ? -1 : cursor
							.getColumnIndex(filePathColumn[0]);
					strSelectedImage = columnIndex >= 0 && cursor.moveToFirst()
							? cursor.getString(columnIndex) : null;

					if (cursor != null) {
						cursor.close();
					}
				}
				// Decodes the image down to below 128x128 by powers of two before storing it as
				// PNG bytes; a pick without a file path leaves the icon as it was.
				if (strSelectedImage == null) {
					break;
				}
				Bitmap bitmap = BmpUtil.getFileBmpInSize(strSelectedImage, 128,
						128);
				shortcutIcon = BmpUtil.getIconByte(bitmap);
				setIconImage();
				break;
			case INTENT_REQUEST_APP_SELECT:
				// The dialog leaves its choice in a static map; clearing it afterwards stops a
				// later result from reusing these values.
				appName = (String) ViewAppSelectDialogActivity.resultMap.get("app_name");
				appClassName = (String) ViewAppSelectDialogActivity.resultMap
						.get("app_class_name");
				appPackage = (String) ViewAppSelectDialogActivity.resultMap
						.get("app_package");
				ViewAppSelectDialogActivity.resultMap = null;
				// Choosing an app also ticks the checkbox, though OK reads the checkbox again and
				// that state wins.
				isUseApp = true;
				setUseApp();
				setAppName();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * OKのリスナー
	 */
	public View.OnClickListener onClickOK() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit_shortcutname = (EditText) getView()
						.findViewById(R.id.edit_shortcutname);
				CheckBox chk_use_app = (CheckBox) getView().findViewById(
						R.id.chk_use_app);
				shortcutName = edit_shortcutname.getText().toString();
				isUseApp = chk_use_app.isChecked();
				// Unticking at OK time drops any app chosen earlier and blanks its label.
				if ( isUseApp == false ) {
					appName = null;
					appPackage = null;
					appClassName = null;
					setAppName();
				}
				// Checks run in order, and only the first missing item is reported; nothing is
				// returned until all pass.
				if (TextUtils.isEmpty(shortcutName) ) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_shortcutname_notinput), Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(shortcutFile) ) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_shortcutfile_notselect), Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(shortcutType) ) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_shortcuttype_notfound), Toast.LENGTH_LONG).show();
				} else if (isUseApp && TextUtils.isEmpty(appClassName) ) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.message_appnotselect), Toast.LENGTH_LONG).show();
				} else {
					// The stored PNG bytes are decoded again, possibly downsampled, before being
					// put into the shortcut intent.
					Bitmap bmp = BmpUtil.getByteBmpIcon(shortcutIcon);
					Intent intent = ShortcutUtil.actionViewShortcutForType(
							shortcutName, bmp, shortcutFile, shortcutType, isUseApp, appPackage, appClassName);
					getActivity().setResult(Activity.RESULT_OK, intent);
					activityFinish();
				}
			}
		};

		return listener;
	}

	/**
	 * キャンセルのリスナー
	 */
	public View.OnClickListener onClickCancel() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel returns no intent, so the caller gets no shortcut.
				getActivity().setResult(Activity.RESULT_CANCELED);
				activityFinish();
			}
		};

		return listener;
	}

	/**
	 * ビデオ選択のリスナー
	 */
	public View.OnClickListener onClickSelectVideo() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ビデオの選択
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, INTENT_REQUEST_VIDEO_SELECT);
			}
		};

		return listener;
	}

	/**
	 * アイコン選択のリスナー
	 */
	public View.OnClickListener onClickSelectIcon() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 画像の選択
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, INTENT_REQUEST_ICON_SELECT);
			}
		};

		return listener;
	}

	/**
	 * アプリ選択のリスナー
	 */
	public View.OnClickListener onClickSelectApp() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the shown path back so the dialog gets the current file. A url extra is
				// always sent, "file:" when there is no file, while type is sent only when known.
				TextView txt_file = (TextView) getView().findViewById(
						R.id.txt_file);
				shortcutFile = txt_file.getText().toString();
				
				Intent intent = new Intent(getActivity(), ViewAppSelectDialogActivity.class);
				if ( !TextUtils.isEmpty(shortcutType) ) {
					intent.putExtra("type", shortcutType);
				}
				if ( !TextUtils.isEmpty(shortcutFile) ) {
					intent.putExtra("url", shortcutFile);
				} else {
					intent.putExtra("url", "file:");
				}
				startActivityForResult(intent, INTENT_REQUEST_APP_SELECT);
			}
		};

		return listener;
	}

	/**
	 * ショートカット名をセットする
	 */
	private void setShortcutName() {
		try {
			EditText edit_shortcutname = (EditText) getView().findViewById(
					R.id.edit_shortcutname);

			if (TextUtils.isEmpty(shortcutFile) == false) {
				int index = shortcutFile.lastIndexOf(".");
				if (index > 0) {
					String workName = shortcutFile.substring(0, index);
					index = workName.lastIndexOf("/");
					if (index > 0) {
						shortcutName = workName.substring(index + 1);
					} else {
						shortcutName = workName;
					}
				}
			}
			// Any exception is swallowed, leaving the name field unchanged.
			edit_shortcutname.setText(shortcutName);
		} catch (Exception e) {
		}
	}

	/**
	 * ファイル名をセットする
	 */
	private void setShortcutFile() {
		TextView txt_file = (TextView) getView().findViewById(R.id.txt_file);
		txt_file.setText(shortcutFile);
	}

	/**
	 * Typeをセットする
	 */
	private void setShortcutType() {
		TextView txt_type = (TextView) getView().findViewById(R.id.txt_type);
		txt_type.setText(shortcutType);
	}

	/**
	 * アイコンをセットする
	 */
	private void setIconImage() {
		ImageView image_icon = (ImageView) getView().findViewById(
				R.id.image_icon);
		Bitmap bmp = BitmapFactory.decodeByteArray(shortcutIcon, 0,
				shortcutIcon.length);
		image_icon.setImageBitmap(bmp);
	}
	
	/**
	 * アプリ選択チェックをセットする
	 */
	private void setUseApp() {
		CheckBox chk_use_app = (CheckBox) getView().findViewById(
				R.id.chk_use_app);
		chk_use_app.setChecked(isUseApp);
	}

	/**
	 * アプリ名をセットする
	 */
	private void setAppName() {
		TextView txt_app_name = (TextView) getView().findViewById(
				R.id.txt_app_name);
		// A null appName clears the label, which OK relies on when the checkbox is unticked.
		txt_app_name.setText(appName);
	}

	/**
	 * Typeを取得する
	 */
	private String getType() {
		// Example: "clip.MP4" gives "MP4", lowercased to "mp4", which MimeTypeMap maps to
		// "video/mp4". With no extension the result is null, and OK then reports that no type was
		// found.
		String extension = null;
		if (TextUtils.isEmpty(shortcutFile) == false) {
			int index = shortcutFile.lastIndexOf(".");
			if (index > 0) {
				extension = shortcutFile.substring(index + 1);
			}
		}
		return TextUtils.isEmpty(extension) ? null : MimeTypeMap
				.getSingleton().getMimeTypeFromExtension(
						extension.toLowerCase());
	}
}
