/*
 * Builds a view-image shortcut Intent from a picked gallery image, then returns it as the host
 * activity's result. Unlike a plain file, the chosen image also becomes the default icon at
 * 100x100, which a separate icon pick can replace at 128x128. Both image picks resolve content
 * URIs to paths through the MediaStore DATA column. The viewer app arrives through the dialog's
 * static resultMap. The set* helpers push fields into views found through getView(), and OK
 * validates name, file, type and app in that order before calling ShortcutUtil.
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

public class ActionViewImageFragment extends AdFragment {

    /**
     * Request codes that onActivityResult switches on; the image pick and the icon pick open the
     * same picker and differ only by this code.
     */
    private static final int INTENT_REQUEST_IMAGE_SELECT = 1000;
    private static final int INTENT_REQUEST_ICON_SELECT = 1001;
    private static final int INTENT_REQUEST_APP_SELECT = 1002;

    /**
     * Encoded icon bytes; the image pick fills them from the image itself, and an icon pick
     * overwrites them.
     */
    private byte[] shortcutIcon = null;
    /**
     * Derived from the image's file name, then replaced on OK by the edit text.
     */
    private String shortcutName = null;
    private String shortcutFile = null;
    /**
     * MIME type from the extension; null blocks OK with a toast.
     */
    private String shortcutType = null;
    /**
     * Set by an app pick, but the checkbox value read on OK overrides it.
     */
    private boolean isUseApp = false;
    /**
     * Chosen viewer app; all three are cleared on OK when the checkbox is off.
     */
    private String appName = null;
    private String appClassName = null;
    private String appPackage = null;

    public ActionViewImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_actionview_image, container, false);

        //OK
        Button btn_ok = (Button)rootView.findViewById(R.id.btn_ok);
        // The listeners look views up through getView() at click time and do not hold rootView.
        btn_ok.setOnClickListener(onClickOK());
        //Cancel
        Button btn_cancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(onClickCancel());
        //select image
        Button btn_select_image = (Button)rootView.findViewById(R.id.btn_select_image);
        btn_select_image.setOnClickListener(onClickSelectImage());
        //icon
        Button btn_select_icon = (Button)rootView.findViewById(R.id.btn_select_icon);
        btn_select_icon.setOnClickListener(onClickSelectIcon());
        //app
        Button btn_select_app = (Button)rootView.findViewById(R.id.btn_select_app);
        btn_select_app.setOnClickListener(onClickSelectApp());

        //ad
        this.adView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView(){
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
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies change state; a cancelled picker leaves everything as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_IMAGE_SELECT:
                    String strSelected = data.getDataString();
                    if(strSelected != null && strSelected.startsWith("file://")) {
                        shortcutFile = data.getData().getPath();
                    } else {
                        // resolve the content URI to a file path
                        Uri selectedFile = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver().query(selectedFile,
                                filePathColumn, null, null, null);
                        // -1 when there is no cursor or no DATA column, so the && short-circuit
                        // never calls moveToFirst on null.
                        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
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
                    // The bitmap is loaded from the bare path before the prefix is added.
                    Bitmap bmp = BmpUtil.getFileBmpInSize(shortcutFile,100,100);
                    byte[] getByte = BmpUtil.getIconByte(bmp);
                    shortcutIcon = getByte;
                    // The bitmap is no longer needed once its bytes are stored, so it is recycled
                    // here.
                    bmp.recycle();

                    if(!shortcutFile.startsWith("file://")) {
                        shortcutFile = "file://" + shortcutFile;
                    }
                    // Must follow the prefixing: getType reads shortcutFile, and "p.jpg" yields
                    // "image/jpeg".
                    shortcutType = getType();
                    setIconImage();
                    setShortcutFile();
                    // Runs after shortcutFile is final because the name is cut from it.
                    setShortcutName();
                    setShortcutType();
                    break;
                case INTENT_REQUEST_ICON_SELECT:
                    String strSelectedImage = data.getDataString();
                    // A null data string or a non-file scheme goes through the MediaStore lookup.
                    if(strSelectedImage == null || !strSelectedImage.startsWith("file://") ) {
                        // resolve the content URI to a file path
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Same guard as above: -1 for a missing cursor or column keeps the lookup
                        // off a null cursor.
                        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                        strSelectedImage = columnIndex >= 0 && cursor.moveToFirst()
                                ? cursor.getString(columnIndex) : null;
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        // A file URI yields its path directly.
                        strSelectedImage = data.getData().getPath();
                    }
                    // A pick without a file path leaves the icon as it was.
                    if (strSelectedImage == null) {
                        break;
                    }
                    // The icon pick scales to 128x128, unlike the 100x100 default taken from the
                    // image.
                    Bitmap bitmap = BmpUtil.getFileBmpInSize(strSelectedImage,128,128);
                    byte[] getByte2 = BmpUtil.getIconByte(bitmap);
                    shortcutIcon = getByte2;
                    setIconImage();
                    break;
                case INTENT_REQUEST_APP_SELECT:
                    // The dialog passes its choice through a static map, not through the result
                    // Intent.
                    appName = (String)ViewAppSelectDialogActivity.resultMap.get("app_name");
                    appClassName = (String)ViewAppSelectDialogActivity.resultMap.get("app_class_name");
                    appPackage = (String)ViewAppSelectDialogActivity.resultMap.get("app_package");
                    // Clearing the map after reading it keeps a stale choice from being reused.
                    ViewAppSelectDialogActivity.resultMap = null;
                    // An app pick ticks the checkbox so the choice is applied unless the user
                    // unticks it.
                    isUseApp = true;
                    setUseApp();
                    setAppName();
                    break;
            }

        }

    }

    public View.OnClickListener onClickOK(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit_shortcutname = (EditText) ActionViewImageFragment.this
                        .getView().findViewById(R.id.edit_shortcutname);
                CheckBox chk_use_app = (CheckBox) ActionViewImageFragment.this
                        .getView().findViewById(R.id.chk_use_app);

                // A name typed by the user replaces the one derived from the file.
                shortcutName = edit_shortcutname.getText().toString();
                isUseApp = chk_use_app.isChecked();
                // Unticking discards any app chosen earlier and blanks its label.
                if (!isUseApp) {
                    appName = null;
                    appPackage = null;
                    appClassName = null;
                    setAppName();
                }

                // The first failing check shows a toast and leaves the screen open; later checks
                // are not reached.
                if (TextUtils.isEmpty(shortcutName)) {
                    Toast.makeText(ActionViewImageFragment.this.getActivity().getApplicationContext(), ActionViewImageFragment.this.getString(R.string.message_shortcutname_notinput), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(shortcutFile)) {
                    Toast.makeText(ActionViewImageFragment.this.getActivity().getApplicationContext(), ActionViewImageFragment.this.getString(R.string.message_shortcutfile_notselect), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(shortcutType)) {
                    Toast.makeText(ActionViewImageFragment.this.getActivity().getApplicationContext(), ActionViewImageFragment.this.getString(R.string.message_shortcuttype_notfound), Toast.LENGTH_LONG).show();
                } else if (isUseApp && TextUtils.isEmpty(appClassName)) {
                    Toast.makeText(ActionViewImageFragment.this.getActivity().getApplicationContext(), ActionViewImageFragment.this.getString(R.string.message_appnotselect), Toast.LENGTH_LONG).show();
                } else {
                    // The icon bytes are decoded back to a Bitmap for the shortcut Intent.
                    Bitmap bmp = BmpUtil.getByteBmpIcon(shortcutIcon);

                    Intent intent = ShortcutUtil.actionViewShortcutForType(shortcutName,bmp, shortcutFile, shortcutType,
                            isUseApp, appPackage, appClassName);


                    // The result is set before finishing so the caller gets the Intent.
                    ActionViewImageFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    ActionViewImageFragment.this.activityFinish();
                }
            }
        };
        return listener;
    }

    public View.OnClickListener onClickCancel(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_CANCELED with no Intent.
                ActionViewImageFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
                ActionViewImageFragment.this.activityFinish();
            }
        };
        return listener;
    }

    public View.OnClickListener onClickSelectImage(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image pick answers as request 1000, with a file or content URI.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                startActivityForResult(intent, INTENT_REQUEST_IMAGE_SELECT);
            }
        };
        return listener;
    }

    public View.OnClickListener onClickSelectIcon(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker as the image pick, told apart only by request code 1001.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                startActivityForResult(intent, INTENT_REQUEST_ICON_SELECT);
            }
        };
        return listener;
    }

    public View.OnClickListener onClickSelectApp(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView txt_file = (TextView)getView().findViewById(R.id.txt_file);
                // The file is reloaded from the label shown after the image pick.
                shortcutFile = txt_file.getText().toString();
                Intent intent = new Intent(getActivity(), ViewAppSelectDialogActivity.class);
                // The type is only passed once getType has found one.
                if(!TextUtils.isEmpty(shortcutType)) {
                    intent.putExtra("type", shortcutType);
                }
                if(!TextUtils.isEmpty(shortcutFile)) {
                    intent.putExtra("url", shortcutFile);
                } else {
                    // "file:" is sent when no image has been chosen yet.
                    intent.putExtra("url", "file:");
                }
                startActivityForResult(intent, INTENT_REQUEST_APP_SELECT);
            }
        };
        return listener;
    }

    private void setShortcutName(){
        try{
            EditText edit_shortcutname = (EditText) getView().findViewById(R.id.edit_shortcutname);
            if(!TextUtils.isEmpty(shortcutFile)) {
                int index = shortcutFile.lastIndexOf(".");
                if(index > 0) {
                    String workName = shortcutFile.substring(0,index);
                    index = workName.lastIndexOf("/");
                    if(index > 0) {
                        shortcutName = workName.substring(index+1);
                    } else {
                        shortcutName = workName;
                    }
                }
            }
            // Exceptions are swallowed, so the field can be updated even when the edit text cannot
            // be.
            edit_shortcutname.setText(shortcutName);
        } catch (Exception e) {

        }
    }

    private void setShortcutFile(){
        TextView txt_file = (TextView) ActionViewImageFragment.this
                .getView().findViewById(R.id.txt_file);

        txt_file.setText(shortcutFile);
    }

    private void setShortcutType(){
        TextView txt_type = (TextView) ActionViewImageFragment.this
                .getView().findViewById(R.id.txt_type);

        txt_type.setText(shortcutType);
    }

    /**
     * Decodes shortcutIcon on every call and needs it non-null; both callers set it first.
     */
    private void setIconImage(){
        ImageView image_icon = (ImageView) ActionViewImageFragment.this
                .getView().findViewById(R.id.image_icon);

        Bitmap bmp = BitmapFactory.decodeByteArray(shortcutIcon,0,shortcutIcon.length);
        image_icon.setImageBitmap(bmp);


    }

    private void setUseApp(){
        CheckBox chk_use_app = (CheckBox) ActionViewImageFragment.this
                .getView().findViewById(R.id.chk_use_app);

        chk_use_app.setChecked(isUseApp);
    }

    private void setAppName(){
        TextView txt_app_name = (TextView) ActionViewImageFragment.this
                .getView().findViewById(R.id.txt_app_name);

        txt_app_name.setText(appName);
    }

    /**
     * The text after the last "." is lower-cased before the MimeTypeMap lookup, so "P.JPG" finds
     * "jpg". No usable extension returns null without a lookup.
     */
    private String getType() {
        String extension = null;
        if(!TextUtils.isEmpty(shortcutFile)) {
            int index = shortcutFile.lastIndexOf(".");
            if (index > 0) {
                extension = shortcutFile.substring(index + 1);
            }
        }

        return (!TextUtils.isEmpty(extension))
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase())
                : null;
    }

}
