/*
 * Builds a view-file shortcut Intent from a file, an icon, a name and an optional viewer app
 * chosen on this screen, and hands it back as the host activity's result. Each select button
 * starts another activity, and onActivityResult sorts the replies by request code into the fields
 * below. The private set* helpers then copy those fields into the views found through getView(),
 * so they only work once the view exists. The OK listener reads the name and checkbox back from
 * the views, checks the fields in a fixed order and passes them to ShortcutUtil.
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

import net.soldavio.filechooser.FileChooser;
import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.dialog.ViewAppSelectDialogActivity;
import net.soldavio.shortcutetc.util.BmpUtil;
import net.soldavio.shortcutetc.util.ShortcutUtil;

public class ActionViewFileFragment extends AdFragment {

    /**
     * Request codes that onActivityResult switches on to tell which picker answered; the three
     * must stay distinct.
     */
    private static final int INTENT_REQUEST_FILE_SELECT = 1000;
    private static final int INTENT_REQUEST_ICON_SELECT = 1001;
    private static final int INTENT_REQUEST_APP_SELECT = 1002;

    /**
     * Encoded icon bytes that setIconImage decodes with BitmapFactory; both result branches that
     * call setIconImage assign it first.
     */
    private byte[] shortcutIcon = null;
    /**
     * Filled from the file name by setShortcutName, then replaced on OK by whatever the edit text
     * holds.
     */
    private String shortcutName = null;
    private String shortcutFile = null;
    /**
     * MIME type from getType; it stays null for an unknown or missing extension, and OK then
     * refuses to build the shortcut.
     */
    private String shortcutType = null;
    /**
     * Set true by an app pick and overwritten from the checkbox on OK, so the checkbox decides in
     * the end.
     */
    private boolean isUseApp = false;
    /**
     * Label and target of the chosen viewer app; OK clears all three when the checkbox is off.
     */
    private String appName = null;
    private String appClassName = null;
    private String appPackage = null;

    public ActionViewFileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View rootView = inflater.inflate(R.layout.fragment_actionview_file, container, false);

        //OK
        Button btn_ok = (Button)rootView.findViewById(R.id.btn_ok);
        // The listeners capture no views; each looks up what it needs through getView() when
        // clicked.
        btn_ok.setOnClickListener(onClickOK());
        //Cancel
        Button btn_cancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(onClickCancel());
        //select file
        Button btn_select_file = (Button)rootView.findViewById(R.id.btn_select_file);
        btn_select_file.setOnClickListener(onClickSelectFile());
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
        // A cancelled or failed picker is ignored, so every field keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_REQUEST_FILE_SELECT:
                    // A new file always resets the icon to the default page drawable, which
                    // replaces any custom icon picked before.
                    shortcutIcon = BmpUtil.getIconByte(getResources().getDrawable(R.drawable.whitepage32));
                    shortcutFile = "file://" + data.getStringExtra("fileSelected");
                    // getType reads shortcutFile, so it has to run after the assignment above;
                    // "report.pdf" yields "application/pdf".
                    shortcutType = getType();
                    setIconImage();
                    setShortcutFile();
                    // setShortcutName also derives its text from shortcutFile, which is why it
                    // runs after the file is set.
                    setShortcutName();
                    setShortcutType();
                    break;
                case INTENT_REQUEST_ICON_SELECT:
                    String strSelectedImage = data.getDataString();
                    // A null data string or a non-file scheme is treated as a content URI and
                    // looked up in MediaStore.
                    if(strSelectedImage == null || !strSelectedImage.startsWith("file://") ) {
                        // resolve the content URI to a file path
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // The index is -1 when the query returns no cursor or lacks the DATA
                        // column; the && below then skips moveToFirst, so a null cursor is never
                        // touched.
                        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                        strSelectedImage = columnIndex >= 0 && cursor.moveToFirst()
                                ? cursor.getString(columnIndex) : null;
                        if (cursor != null) {
                            cursor.close();
                        }
                    } else {
                        strSelectedImage = data.getData().getPath();
                    }
                    // The picked image is scaled to fit 128x128 before it is stored as icon bytes;
                    // a pick without a file path leaves the icon as it was.
                    if (strSelectedImage == null) {
                        break;
                    }
                    Bitmap bitmap = BmpUtil.getFileBmpInSize(strSelectedImage,128,128);
                    // The bitmap is kept only as bytes, which setIconImage and OK decode again
                    // when needed.
                    shortcutIcon = BmpUtil.getIconByte(bitmap);
                    setIconImage();
                    break;
                case INTENT_REQUEST_APP_SELECT:
                    // The dialog returns its choice through its static resultMap, not through the
                    // result Intent.
                    appName = (String)ViewAppSelectDialogActivity.resultMap.get("app_name");
                    appClassName = (String)ViewAppSelectDialogActivity.resultMap.get("app_class_name");
                    appPackage = (String)ViewAppSelectDialogActivity.resultMap.get("app_package");
                    // Clearing the map after reading it stops the choice from lingering into a
                    // later pick.
                    ViewAppSelectDialogActivity.resultMap = null;
                    // Picking an app also ticks the checkbox through setUseApp.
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
                EditText edit_shortcutname = (EditText) ActionViewFileFragment.this
                        .getView().findViewById(R.id.edit_shortcutname);
                CheckBox chk_use_app = (CheckBox) ActionViewFileFragment.this
                        .getView().findViewById(R.id.chk_use_app);

                // Reading the edit text here lets a name typed by the user win over the derived
                // one.
                shortcutName = edit_shortcutname.getText().toString();
                isUseApp = chk_use_app.isChecked();
                // Unticking the box drops any app picked earlier and blanks its label.
                if (!isUseApp) {
                    appName = null;
                    appPackage = null;
                    appClassName = null;
                    setAppName();
                }

                // The checks run in order name, file, type, app; the first failure shows a toast
                // and keeps the screen open.
                if (TextUtils.isEmpty(shortcutName)) {
                    Toast.makeText(ActionViewFileFragment.this.getActivity().getApplicationContext(), ActionViewFileFragment.this.getString(R.string.message_shortcutname_notinput), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(shortcutFile)) {
                    Toast.makeText(ActionViewFileFragment.this.getActivity().getApplicationContext(), ActionViewFileFragment.this.getString(R.string.message_shortcutfile_notselect), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(shortcutType)) {
                    Toast.makeText(ActionViewFileFragment.this.getActivity().getApplicationContext(), ActionViewFileFragment.this.getString(R.string.message_shortcuttype_notfound), Toast.LENGTH_LONG).show();
                } else if (isUseApp && TextUtils.isEmpty(appClassName)) {
                    Toast.makeText(ActionViewFileFragment.this.getActivity().getApplicationContext(), ActionViewFileFragment.this.getString(R.string.message_appnotselect), Toast.LENGTH_LONG).show();
                } else {
                    // The stored bytes are turned back into a Bitmap for the shortcut Intent.
                    Bitmap bmp = BmpUtil.getByteBmpIcon(shortcutIcon);

                    Intent intent = ShortcutUtil.actionViewShortcutForType(shortcutName,bmp, shortcutFile, shortcutType,
                                isUseApp, appPackage, appClassName);

                    // The result is set before finishing so the caller receives the Intent.
                    ActionViewFileFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                    ActionViewFileFragment.this.activityFinish();
                }
            }
        };
        return listener;
    }

    public View.OnClickListener onClickCancel(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no Intent, only RESULT_CANCELED.
                ActionViewFileFragment.this.getActivity().setResult(Activity.RESULT_CANCELED);
                ActionViewFileFragment.this.activityFinish();
            }
        };
        return listener;
    }

    public View.OnClickListener onClickSelectFile(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileChooser answers under request 1000 with the path in the "fileSelected"
                // extra.
                Intent intent = new Intent(getActivity().getApplicationContext(), FileChooser.class);
                startActivityForResult(intent, INTENT_REQUEST_FILE_SELECT);
            }
        };
        return listener;
    }

    public View.OnClickListener onClickSelectIcon(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick comes back as request 1001; the reply may carry a file URI or a content
                // URI.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
                // The file is read back from the label, which matches the field after a file pick.
                shortcutFile = txt_file.getText().toString();
                Intent intent = new Intent(getActivity(), ViewAppSelectDialogActivity.class);
                // The type extra is only sent once a MIME type is known.
                if(!TextUtils.isEmpty(shortcutType)) {
                    intent.putExtra("type", shortcutType);
                }
                if(!TextUtils.isEmpty(shortcutFile)) {
                    intent.putExtra("url", shortcutFile);
                } else {
                    // "file:" is sent as the url when no file has been chosen yet.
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
            // Any exception, such as a missing view, is swallowed, so the field may change while
            // the edit text does not.
            edit_shortcutname.setText(shortcutName);
        } catch (Exception e) {

        }
    }

    private void setShortcutFile(){
        TextView txt_file = (TextView) ActionViewFileFragment.this
                .getView().findViewById(R.id.txt_file);

        txt_file.setText(shortcutFile);
    }

    private void setShortcutType(){
        TextView txt_type = (TextView) ActionViewFileFragment.this
                .getView().findViewById(R.id.txt_type);

        txt_type.setText(shortcutType);
    }

    /**
     * Decodes shortcutIcon again on each call, so the field must be non-null here.
     */
    private void setIconImage(){
        ImageView image_icon = (ImageView) ActionViewFileFragment.this
                .getView().findViewById(R.id.image_icon);

        Bitmap bmp = BitmapFactory.decodeByteArray(shortcutIcon,0,shortcutIcon.length);
        image_icon.setImageBitmap(bmp);


    }

    private void setUseApp(){
        CheckBox chk_use_app = (CheckBox) ActionViewFileFragment.this
                .getView().findViewById(R.id.chk_use_app);

        chk_use_app.setChecked(isUseApp);
    }

    private void setAppName(){
        TextView txt_app_name = (TextView) ActionViewFileFragment.this
                .getView().findViewById(R.id.txt_app_name);

        txt_app_name.setText(appName);
    }

    /**
     * Takes the text after the last "." and lower-cases it, so "a.PDF" looks up "pdf". No "." past
     * index 0, or an empty extension, gives null without a lookup.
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
