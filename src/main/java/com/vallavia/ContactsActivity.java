/*
 * Shows only the shared title bar, titled with the contacts string; unlike the other title-bar
 * screens, it sets up no back arrow.
 */
package com.vallavia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ContactsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title_bar);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.bar_txl);
	}
}
