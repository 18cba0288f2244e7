/*
 * A dialog with a custom theme and pop-up animation that shows an error message and closes when
 * its OK button is pressed; the owner reacts through a dismiss listener. When the localized string
 * right_to_left_error_messeage is exactly "true", the message is aligned to the top right.
 */
package com.calrero;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrino.calrero.R;

public class ErrorDialog extends Dialog implements View.OnClickListener {

	private Button iBtnOk;

	public ErrorDialog(final Context context) {
		super(context, R.style.Theme_CustomDialog);

		setContentView(R.layout.dialog_error);

		getWindow().getAttributes().windowAnimations = R.style.PopupDialogAnimation;

		iBtnOk = (Button) findViewById(R.id.btnOk);
		iBtnOk.setOnClickListener(this);

		TextView lblErrorMessage = (TextView) findViewById(R.id.lblErrorMessage);

		String rightToLeft = context
				.getString(R.string.right_to_left_error_messeage);

		if (rightToLeft.equals("true")) {
			lblErrorMessage.setGravity(Gravity.RIGHT | Gravity.TOP);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iBtnOk) {
			dismiss();
		}
	}
}
