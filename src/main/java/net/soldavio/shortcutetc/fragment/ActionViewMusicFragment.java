/*
 * Builds a shortcut that opens a chosen audio file, optionally in a chosen app, and hands it back
 * to the host activity. Each picker button starts an activity for a result. onActivityResult
 * stores what comes back in the fields and pushes it into the views through the set* helpers. The
 * OK listener reads the views again, checks the fields and returns the built intent through
 * setResult before calling activityFinish. The app choice is not carried in the result intent; it
 * is read from the static resultMap of ViewAppSelectDialogActivity, which is then set to null.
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

public class ActionViewMusicFragment extends AdFragment {

	/**
	 * Encoded image bytes, decoded by setIconImage and getByteBmpIcon; a music pick resets them to
	 * the launcher icon, and an icon pick replaces them.
	 */
	private byte[] shortcutIcon = null;
	private String shortcutName = null;
	private String shortcutFile = null;
	/**
	 * MIME type taken from the file extension by getType; it is set only on a music pick and is
	 * null when the extension has no mapping.
	 */
	private String shortcutType = null;
	private boolean isUseApp = false;
	private String appName = null;
	private String appClassName = null;
	private String appPackage = null;
	
	/**
	 * These three codes tell the pickers apart in onActivityResult, so they must stay distinct
	 * within this fragment.
	 */
	private static final int INTENT_REQUEST_MUSIC_SELECT = 1000;
	private static final int INTENT_REQUEST_ICON_SELECT = 1001;
	private static final int INTENT_REQUEST_APP_SELECT = 1002;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_actionview_music,
				container, false);
		
		// setOnClickListener
		Button btn_ok = (Button)rootView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(onClickOK());
		Button btn_cancel = (Button)rootView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(onClickCancel());
		Button btn_select_music = (Button)rootView.findViewById(R.id.btn_select_music);
		btn_select_music.setOnClickListener(onClickSelectMusic());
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
		
		// Cancelled or failed picks are ignored, so the fields keep their earlier values.
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
				case INTENT_REQUEST_MUSIC_SELECT:
				{
					// A file URI is kept as it is, while a content URI is resolved to a path
					// through the MediaStore DATA column.
					String strSelected = data.getDataString();
					if(strSelected != null && strSelected.startsWith("file://")){
						shortcutFile = strSelected;
					}
					else{
						Uri selectedFile = data.getData();
						String[] filePathColumn = { MediaStore.Audio.Media.DATA };
						// The path comes from the DATA column of the first row; a pick without one
						// keeps the earlier choice.
						Cursor cursor = getActivity().getContentResolver().query(selectedFile, filePathColumn, null, null, null);
						int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
						// columnIndex is -1 when the cursor is null or lacks the column, and the
						// check short-circuits before moveToFirst is called on a null cursor.
						strSelected = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
						if(cursor != null){
							cursor.close();
						}
						if(strSelected == null){
							break;
						}
						shortcutFile = strSelected;
					}
					
					if(shortcutFile.startsWith("file://") == false){
						shortcutFile = "file://" + shortcutFile;
					}

					// Every new music pick resets the icon to the launcher icon, so an icon chosen
					// earlier is lost; pick the icon after the music.
					shortcutIcon = BmpUtil.getIconByte(getResources().getDrawable(R.drawable.ic_launcher));
					// getType reads shortcutFile, so it must run after the file is stored above.
					shortcutType = getType();

					setIconImage();
					setShortcutFile();
					// This overwrites whatever name was typed with the name taken from the new
					// file.
					setShortcutName();
					setShortcutType();
					break;
				}
				case INTENT_REQUEST_ICON_SELECT:
				{
					String strSelectedImage = data.getDataString();
					// For an icon pick, a file URI gives its path directly, and anything else is
					// looked up in the Images DATA column.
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
					// The dialog leaves its choice in a static map rather than in the result
					// intent; the map is cleared after reading so a later result cannot reuse
					// these values.
					appName = (String)ViewAppSelectDialogActivity.resultMap.get("app_name");
					appClassName = (String)ViewAppSelectDialogActivity.resultMap.get("app_class_name");
					appPackage = (String)ViewAppSelectDialogActivity.resultMap.get("app_package");
					
					ViewAppSelectDialogActivity.resultMap = null;

					// Choosing an app also ticks the checkbox through setUseApp.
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
				CheckBox chk_use_app = (CheckBox)getView().findViewById(R.id.chk_use_app);

				// The name is read at click time, so a typed name wins over the one
				// setShortcutName derived.
				shortcutName = edit_shortcutname.getText().toString();
				isUseApp = chk_use_app.isChecked();
				// Unticking the box drops any chosen app, so the shortcut is built without a
				// package or class.
				if(isUseApp == false){
					appName = null;
					appPackage = null;
					appClassName = null;
					setAppName();
				}

				// Only the first failing check is reported, in the order name, file, type, then
				// app.
				if(TextUtils.isEmpty(shortcutName)){
					Toast.makeText(ActionViewMusicFragment.this.getActivity().getApplicationContext(), getString(R.string.message_shortcutname_notinput), Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(shortcutFile)){
					Toast.makeText(ActionViewMusicFragment.this.getActivity().getApplicationContext(), getString(R.string.message_shortcutfile_notselect), Toast.LENGTH_LONG).show();
				}
				else if(TextUtils.isEmpty(shortcutType)){
					Toast.makeText(ActionViewMusicFragment.this.getActivity().getApplicationContext(), getString(R.string.message_shortcuttype_notfound), Toast.LENGTH_LONG).show();
				}
				else if(isUseApp == true && TextUtils.isEmpty(appClassName)){
					Toast.makeText(ActionViewMusicFragment.this.getActivity().getApplicationContext(), getString(R.string.message_appnotselect), Toast.LENGTH_LONG).show();
				}
				else{
					// Passing the type check means a music pick happened, and that pick always set
					// shortcutIcon, so the bytes are present here.
					Bitmap bmp = BmpUtil.getByteBmpIcon(shortcutIcon);
					Intent intent = ShortcutUtil.actionViewShortcutForType(shortcutName, bmp, shortcutFile, shortcutType, isUseApp, appPackage, appClassName);
					// The host activity receives the shortcut intent as its result and is then
					// finished.
					ActionViewMusicFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
					ActionViewMusicFragment.this.activityFinish();
				}
			}
		};
		
		return listener;
	}

	public OnClickListener onClickCancel(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				// Cancel returns no data, only RESULT_CANCELED.
				ActionViewMusicFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
				ActionViewMusicFragment.this.activityFinish();
			}
		};
		
		return listener;
	}

	public OnClickListener onClickSelectMusic(){
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				// The audio pick comes back under INTENT_REQUEST_MUSIC_SELECT and is handled in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				intent.setType("audio/*");
				startActivityForResult(intent, INTENT_REQUEST_MUSIC_SELECT);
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
				TextView txt_file = (TextView)getView().findViewById(R.id.txt_file);
				// The file is re-read from the label shown by setShortcutFile before the app
				// dialog opens.
				shortcutFile = txt_file.getText().toString();
				
				Intent intent = new Intent(ActionViewMusicFragment.this.getActivity(), ViewAppSelectDialogActivity.class);
				// The type extra is sent only when known, and the url extra falls back to "file:"
				// so the dialog always gets a file scheme.
				if(TextUtils.isEmpty(shortcutType) == false){
					intent.putExtra("type", shortcutType);
				}
				if(TextUtils.isEmpty(shortcutFile) == false){
					intent.putExtra("url", shortcutFile);
				}
				else{
					intent.putExtra("url", "file:");
				}
				startActivityForResult(intent, INTENT_REQUEST_APP_SELECT);
			}
		};
		
		return listener;
	}

	private void setShortcutName(){
		try{
			EditText edit_shortcutname = (EditText)this.getView().findViewById(R.id.edit_shortcutname);

			if(TextUtils.isEmpty(shortcutFile) == false){
				int index = shortcutFile.lastIndexOf(".");
				if(index > 0){
					String workName = shortcutFile.substring(0, index);
					index = workName.lastIndexOf("/");
					if(index > 0){
						shortcutName = workName.substring(index + 1);
					}
					else{
						shortcutName = workName;
					}
				}
			}

			edit_shortcutname.setText(shortcutName);
		}catch(Exception ex){
		}
	}

	private void setShortcutFile(){
		TextView txt_file = (TextView)this.getView().findViewById(R.id.txt_file);
		txt_file.setText(shortcutFile);
	}

	private void setShortcutType(){
		TextView txt_type = (TextView)this.getView().findViewById(R.id.txt_type);
		txt_type.setText(shortcutType);
	}

	private void setIconImage(){
		ImageView image_icon = (ImageView)this.getView().findViewById(R.id.image_icon);
		// This decodes the stored bytes, so it is called only after shortcutIcon has been set.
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

	private String getType(){
		String extension = null;	
		if(TextUtils.isEmpty(shortcutFile) == false){
			int index = shortcutFile.lastIndexOf(".");
			if(index > 0){
				extension = shortcutFile.substring(index + 1);
			}
		}
		return TextUtils.isEmpty(extension) == false ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
	}
}
