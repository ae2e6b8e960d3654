package com.weltelin.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The modal "please wait" spinner shown while a request runs. */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressHUD dialog = new ProgressHUD(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(40, 40, 40, 40);
		content.setBackgroundColor(Color.argb(200, 0, 0, 0));
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		content.addView(spinner);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.WHITE);
		content.addView(text);
		dialog.setContentView(content);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Volley answers may arrive after the screen has closed: dismiss only while the window is there. */
	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
