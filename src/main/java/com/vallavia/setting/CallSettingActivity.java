/*
 * Shows one check box that mirrors Common.iAutoanswerSate, where 1 means auto-answer. Each change
 * updates the static field at once and saves it through PreferencesWrapper, so the next
 * getUserInfo reads it back.
 */
package com.vallavia.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavia.Common;
import com.vallavia.R;
import com.vallavia.tool.PreferencesWrapper;

// 拨号设置：是否自动接听回拨电话
public class CallSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_setting);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.more_setdial);
		ImageView back = (ImageView) findViewById(R.id.iv_title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(v -> finish());
		CheckBox autoAnswer = (CheckBox) findViewById(R.id.cb_autoanswer);
		// The box is checked only for exactly 1; any other value shows it unchecked.
		autoAnswer.setChecked(Common.iAutoanswerSate == 1);
		autoAnswer.setOnCheckedChangeListener((button, checked) -> {
			Common.iAutoanswerSate = checked ? 1 : 0;
			new PreferencesWrapper(this).setAutoAnswer(Common.iAutoanswerSate);
		});
	}
}
