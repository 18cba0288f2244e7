/*
 * Shows a tutorial prompt dialog over the pager and, when its button is pressed, starts the
 * pager's label animation. The click sets the static flag on TutorialActivity, then asks the given
 * pager adapter to report its current page, then closes the dialog.
 */
package com.calrero;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrino.calrero.R;

/**
 * Tutorial dialog shown over the tutorial pages
 * 
 */
public class TutorialDialog extends Dialog implements View.OnClickListener {
	private Button iBtnSeeTutorial;    // See tutorial
	private PagerAdapter iPagerAdapter;

	/**
	 *  Dialog constructor
	 *  
	 * @param aContext
	 * @param aPagerAdapter
	 */
	public TutorialDialog(Context aContext, PagerAdapter aPagerAdapter) {
		super(aContext, R.style.Theme_CustomDialog);
		setContentView(R.layout.dialog_tutorial);

		TextView lblTutorialMessage = (TextView) findViewById(R.id.lblTutorialMessage);
		// The resource string is compared as text, so only the exact value "true" right-aligns the
		// message.
		if (aContext.getString(R.string.right_to_left).equals("true")) {
			lblTutorialMessage.setGravity(Gravity.RIGHT | Gravity.TOP);
		}
		
		iPagerAdapter = aPagerAdapter;
		getWindow().getAttributes().windowAnimations = R.style.PopupDialogAnimation;
		
		iBtnSeeTutorial = (Button) findViewById(R.id.btnSeeTutorial);
		iBtnSeeTutorial.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == iBtnSeeTutorial) {
			// The flag must be set before the adapter is notified, since createAnimForLblTutorial
			// only animates the label while it is true.
			TutorialActivity.sDoAnimForTutorialLbl = true;
			iPagerAdapter.notifyDataSetChanged();
			dismiss();
		}
	}
}
