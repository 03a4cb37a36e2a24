/*
 * Lets the user edit a shortcut label, prefilled from the LABELNAME extra, and returns the new
 * text under the same key with RESULT_OK. An empty entry shows a toast and keeps the screen open;
 * cancel finishes with the default cancelled result.
 */
package net.soldavio.shortcutetc.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.soldavio.shortcutetc.R;

/**
 * ショートカット時のラベル登録。
 */
public class EditLabelDialogActivity extends Activity {

	public static final String LABELNAME = "labelName";

	private String labelName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_editlabel);

		Intent intent = getIntent();
		// getExtras returns null when the Intent has no extras, so the starter must supply
		// LABELNAME or this line throws.
		labelName = intent.getExtras().getString(LABELNAME);

		// label name set.
		EditText label_title = (EditText) findViewById(R.id.label_title);
		label_title.setText(labelName);
		
		// set title
		setTitle(getString(R.string.input_shortcutname));

		// default result
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 入力されたラベル名を返して終了する。未入力時はメッセージを表示する。
	 *
	 * @param view
	 */
	public void onClickFromLayoutFileOK(View view) {

		EditText label_title = (EditText) findViewById(R.id.label_title);
		this.labelName = label_title.getText().toString();

		// TextUtils.isEmpty only rejects a zero-length string, so a label made of spaces is
		// accepted.
		if (TextUtils.isEmpty(labelName)) {
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.message_shortcutname_notinput),
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra(LABELNAME, this.labelName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 
	 * @param view
	 */
	public void onClickFromLayoutFileCancel(View view) {

		// The result stays RESULT_CANCELED, as set in onCreate.
		finish();

	}

}
