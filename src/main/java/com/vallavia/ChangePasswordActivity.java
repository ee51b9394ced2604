/*
 * Shows a screen made only of the shared title bar layout, titled with the change-password string;
 * the back arrow finishes the activity, returning to whichever screen opened it.
 */
package com.vallavia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class ChangePasswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_bar);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.more_setpwd);
		ImageView back = (ImageView) findViewById(R.id.iv_title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(v -> finish());
	}
}
