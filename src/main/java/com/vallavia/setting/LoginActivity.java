/*
 * Sends the phone and password as an XML POST to the login endpoint. On a reply with status 1 and
 * a uid, it saves the uid and phone in preferences, reloads Common from them and closes the
 * screen. Empty fields are refused locally, and no request is sent for them.
 */
package com.vallavia.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavia.Common;
import com.vallavia.R;
import com.vallavia.http.RequestTask;
import com.vallavia.http.RequestTaskInterface;
import com.vallavia.tool.PreferencesWrapper;

// 切换账号：用手机号码和密码登录
public class LoginActivity extends Activity implements RequestTaskInterface {
	private EditText metPhone, metPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.more_switch);
		ImageView back = (ImageView) findViewById(R.id.iv_title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(v -> finish());
		metPhone = (EditText) findViewById(R.id.et_login_phone);
		metPassword = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.bt_login).setOnClickListener(v -> login());
	}

	private void login() {
		String phone = metPhone.getText().toString();
		String password = metPassword.getText().toString();
		if (phone.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_empty, Toast.LENGTH_LONG).show();
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><phone>" + phone + "</phone><password>"
				+ password + "</password></request>";
		new RequestTask(this, Common.loginPath(), xml, "POST", this).execute();
	}

	@Override
	public void postExecute(String result) {
		// A null result from a failed request makes both lookups null, which leads to the failure
		// toast.
		String uid = AnalysisXML.parseResponseXML(result, "uid");
		if (!"1".equals(AnalysisXML.parseResponseXML(result, "status")) || uid == null) {
			Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
			return;
		}
		PreferencesWrapper preferences = new PreferencesWrapper(this);
		preferences.setUserId(uid);
		// The phone is read again from the field when the reply arrives, not captured when the
		// request was sent.
		preferences.setPhoneNumber(metPhone.getText().toString());
		// Reloads Common.iGetInfoId from the saved uid so later requests use the new account.
		Common.getUserInfo(this);
		finish();
	}
}
