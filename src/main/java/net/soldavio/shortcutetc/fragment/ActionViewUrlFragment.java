/*
 * Builds a shortcut that opens a URL, optionally in a chosen app, and returns it to the host
 * activity. The URL, title and icon can come from a bookmark or history list in
 * BookmarkSelectDialogActivity. The icon can also come from the image gallery, and the app from
 * ViewAppSelectDialogActivity. Both dialogs leave their choice in a static resultMap that
 * onActivityResult reads and then sets to null. The OK listener reads the edit fields again,
 * checks them and returns the built intent through setResult before calling activityFinish.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.dialog.BookmarkSelectDialogActivity;
import net.soldavio.shortcutetc.dialog.ViewAppSelectDialogActivity;
import net.soldavio.shortcutetc.util.BmpUtil;
import net.soldavio.shortcutetc.util.ShortcutUtil;

public class ActionViewUrlFragment extends AdFragment {

	/**
	 * Encoded icon bytes; this may stay null, because a URL shortcut is allowed without an icon.
	 */
	private byte[] shortcutIcon = null;
	private String shortcutName = null;
	/**
	 * Filled by a bookmark or history pick, but OK re-reads edit_url, so typed text wins.
	 */
	private String shortcutUrl = null;
	private boolean isUseApp = false;
	private String appName = null;
	private String appClassName = null;
	private String appPackage = null;
	
	/**
	 * Bookmark and history picks share this code and are handled alike; the "mode" extra tells
	 * them apart only inside the dialog.
	 */
	private static final int INTENT_REQUEST_URL_SELECT = 1000;
	private static final int INTENT_REQUEST_ICON_SELECT = 1001;
	private static final int INTENT_REQUEST_APP_SELECT = 1002;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_actionview_url,
				container, false);
		
		// setOnClickListener
		Button btn_ok = (Button)rootView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(onClickOK());
		Button btn_cancel = (Button)rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(onClickCancel());
		Button btn_select_url_from_bookmark = (Button)rootView.findViewById(R.id.btn_select_url_from_bookmark);
		btn_select_url_from_bookmark.setOnClickListener(onClickSelectUrlFromBookmark());
		Button btn_select_url_from_history = (Button)rootView.findViewById(R.id.btn_select_url_from_history);
		btn_select_url_from_history.setOnClickListener(onClickSelectUrlFromHistory());
		Button btn_select_icon = (Button)rootView.findViewById(R.id.btn_select_icon);
		btn_select_icon.setOnClickListener(onClickSelectIcon());
		Button btn_select_app = (Button)rootView.findViewById(R.id.btn_select_app);
		btn_select_app.setOnClickListener(onClickSelectApp());


		// AdView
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

		// Cancelled or failed picks are ignored, leaving the fields unchanged.
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case INTENT_REQUEST_URL_SELECT:
				{
					// A pick replaces icon, name and URL together, overwriting anything typed, and
					// the static map is cleared so the same result is not read twice.
					shortcutIcon =     (byte[])BookmarkSelectDialogActivity.resultMap.get("result_url_icon");
					shortcutName = (String)BookmarkSelectDialogActivity.resultMap.get("result_url_title");
					shortcutUrl = (String)BookmarkSelectDialogActivity.resultMap.get("result_url");
					
					BookmarkSelectDialogActivity.resultMap = null;
					
					// The chosen values are pushed into the icon view and both edit fields.
					setIconImage();
					setShortcutName();
					setShortcutUrl();

					break;
				}
				case INTENT_REQUEST_ICON_SELECT:
				{
					String strSelectedImage = data.getDataString();
					// A file URI gives its path directly, and anything else is resolved through
					// the Images DATA column.
					if(strSelectedImage == null || strSelectedImage.startsWith("file://") == false){
						Uri selectedImage = data.getData();	
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
						strSelectedImage = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
						if(cursor != null){
							cursor.close();
						}
					}
					else{
						strSelectedImage = data.getData().getPath();
					}
					
					// The image is loaded bounded to 128 by 128 before being stored as icon bytes;
					// a pick without a file path leaves the icon as it was.
					if(strSelectedImage == null){
						break;
					}
					Bitmap bitmap = BmpUtil.getFileBmpInSize(strSelectedImage, 128, 128);
					shortcutIcon = BmpUtil.getIconByte(bitmap);

					setIconImage();

					break;
				}
				case INTENT_REQUEST_APP_SELECT:
				{
					// The app choice comes from the dialog's static map rather than the result
					// intent, and the map is cleared after reading.
					appName = (String)ViewAppSelectDialogActivity.resultMap.get("app_name");
					appClassName = (String)ViewAppSelectDialogActivity.resultMap.get("app_class_name");
					appPackage = (String)ViewAppSelectDialogActivity.resultMap.get("app_package");
					
					ViewAppSelectDialogActivity.resultMap = null;

					// Choosing an app ticks the checkbox so that OK keeps the choice.
					isUseApp = true;
					
					setUseApp();
					setAppName();

					break;
				}
			}
		}
	}

	public OnClickListener onClickOK(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				EditText edit_shortcutname = (EditText)getView().findViewById(R.id.edit_shortcutname);
				EditText edit_url = (EditText)getView().findViewById(R.id.edit_url);
				CheckBox chk_use_app = (CheckBox)getView().findViewById(R.id.chk_use_app);

				// The name and URL are taken from the views at click time, so edits made after a
				// pick are the ones used.
				shortcutName = edit_shortcutname.getText().toString();
				shortcutUrl = edit_url.getText().toString();
				isUseApp = chk_use_app.isChecked();
				// Unticking drops any chosen app and clears its label, so the shortcut is built
				// without a package or class.
				if(isUseApp == false){
					appName = null;
					appPackage = null;
					appClassName = null;
					setAppName();
				}

				// Only the first failing check is reported; the shortcut is built only when all
				// pass. No icon check exists: without one the shortcut goes without an icon.
				if(TextUtils.isEmpty(shortcutName)){
					// Only the first failing check is shown, in the order name, URL, then app.
					Toast.makeText(ActionViewUrlFragment.this.getActivity().getApplicationContext(), getString(R.string.message_shortcutname_notinput), Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(shortcutUrl)){
					Toast.makeText(ActionViewUrlFragment.this.getActivity().getApplicationContext(), getString(R.string.message_shortcuturl_notinput), Toast.LENGTH_LONG).show();
				}
				else if(isUseApp == true && TextUtils.isEmpty(appClassName)){
					Toast.makeText(ActionViewUrlFragment.this.getActivity().getApplicationContext(), getString(R.string.message_appnotselect), Toast.LENGTH_LONG).show();
				}
				else{
					// Without a chosen icon a null bitmap is passed on, so the shortcut has no
					// icon of its own.
					Bitmap bmp = shortcutIcon != null ? BmpUtil.getByteBmpIcon(shortcutIcon) : null;
					Intent intent = ShortcutUtil.actionViewShortcut(shortcutName, bmp, shortcutUrl, isUseApp, appPackage, appClassName);
					// The host activity receives the shortcut intent as its result and is then
					// finished.
					ActionViewUrlFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
					ActionViewUrlFragment.this.activityFinish();
				}
			}
		};
		
		return listener;
	}

	public OnClickListener onClickCancel(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				ActionViewUrlFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
				ActionViewUrlFragment.this.activityFinish();
			}
		};
		
		return listener;
	}

	public OnClickListener onClickSelectUrlFromBookmark(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(ActionViewUrlFragment.this.getActivity(), BookmarkSelectDialogActivity.class);
				// The "mode" extra makes the dialog list bookmarks, while the history button sends
				// "mode_history" instead.
				intent.putExtra("mode", "mode_bookmark");
				startActivityForResult(intent, INTENT_REQUEST_URL_SELECT);
			}
		};
		
		return listener;
	}

	public OnClickListener onClickSelectUrlFromHistory(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(ActionViewUrlFragment.this.getActivity(), BookmarkSelectDialogActivity.class);
				intent.putExtra("mode", "mode_history");
				startActivityForResult(intent, INTENT_REQUEST_URL_SELECT);
			}
		};
		
		return listener;
	}

	public OnClickListener onClickSelectIcon(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, INTENT_REQUEST_ICON_SELECT);
			}
		};
		
		return listener;
	}

	public OnClickListener onClickSelectApp(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				EditText edit_url = (EditText)getView().findViewById(R.id.edit_url);
				shortcutUrl = edit_url.getText().toString();
				
				Intent intent = new Intent(ActionViewUrlFragment.this.getActivity(), ViewAppSelectDialogActivity.class);
				intent.putExtra("url", TextUtils.isEmpty(shortcutUrl) == false ? shortcutUrl : "http://");
				startActivityForResult(intent, INTENT_REQUEST_APP_SELECT);
			}
		};
		
		return listener;
	}

	/**
	 * These helpers write fields into views, so they need the fragment view to exist.
	 */
	private void setShortcutName(){
		EditText edit_shortcutname = (EditText)this.getView().findViewById(R.id.edit_shortcutname);
		edit_shortcutname.setText(shortcutName);
	}

	private void setShortcutUrl(){
		EditText edit_url = (EditText)this.getView().findViewById(R.id.edit_url);
		edit_url.setText(shortcutUrl);
	}

	private void setIconImage(){
		ImageView image_icon = (ImageView)this.getView().findViewById(R.id.image_icon);
		// This decodes the stored bytes, so shortcutIcon must be set before the call.
		Bitmap bmp = BitmapFactory.decodeByteArray(shortcutIcon, 0, shortcutIcon.length);
		image_icon.setImageBitmap(bmp);
	}

	private void setUseApp(){
		CheckBox chk_use_app = (CheckBox)this.getView().findViewById(R.id.chk_use_app);
		chk_use_app.setChecked(isUseApp);
	}

	private void setAppName(){
		TextView txt_app_name = (TextView)this.getView().findViewById(R.id.txt_app_name);
		txt_app_name.setText(appName);
	}
}
