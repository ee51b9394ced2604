/*
 * Dial tab that builds a twelve-key keypad when created, keeps the typed number in a text view and
 * asks the server to call the user back on that number. The activity publishes itself through a
 * static instance that other screens reach with getInstance, and each of its key presses shows or
 * hides the main screen's call bar. submitCall records the callee in Common and starts the
 * ring-back tone before sending the request; postExecute undoes both unless the reply's status is
 * 1.
 */
package com.vallavia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavia.http.RequestTask;
import com.vallavia.http.RequestTaskInterface;
import com.vallavia.service.MediaPlayService;
import com.vallavia.setting.AnalysisXML;

// 拨号页：输入号码的拨号盘，向服务器请求回拨
public class LatestActivity extends Activity implements View.OnClickListener, RequestTaskInterface {
	/**
	 * Each character becomes one button, in this order, so child index 4 of the pad is the key
	 * "5".
	 */
	private static final String KEYS = "123456789*0#";
	private static LatestActivity instance;
	private TextView mtvNumber;
	private GridLayout mDialPad;

	public static LatestActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest);
		// Set before anything can call getInstance, and cleared in onDestroy so that a finished
		// activity isn't reached through it.
		instance = this;
		((TextView) findViewById(R.id.tv_title)).setText(R.string.bar_zjth);
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		mtvNumber = (TextView) findViewById(R.id.tv_number);
		mDialPad = (GridLayout) findViewById(R.id.lay_dialpad);
		for (int i = 0; i < KEYS.length(); i++) {
			Button key = new Button(this);
			key.setText(KEYS.substring(i, i + 1));
			key.setOnClickListener(this);
			mDialPad.addView(key);
		}
		findViewById(R.id.bt_delete).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	// 拨号盘按键：输入或删除一位，号码不为空时显示通话条
	@Override
	public void onClick(View v) {
		String number = mtvNumber.getText().toString();
		if (v.getId() == R.id.bt_delete) {
			// A delete on an empty number leaves it empty instead of calling substring(0, -1),
			// which would throw.
			number = number.isEmpty() ? number : number.substring(0, number.length() - 1);
		} else {
			number += ((Button) v).getText();
		}
		mtvNumber.setText(number);
		// Requires YaloeActivity.getInstance() to be non-null. For example, typing 1 and 3 and
		// then deleting once leaves "1" with the bar visible; a second delete empties the number
		// and hides the bar.
		YaloeActivity.getInstance().mPhone_call_bar.setVisibility(number.isEmpty() ? View.GONE : View.VISIBLE);
	}

	// 0 显示拨号盘，1 隐藏拨号盘
	public void showOrHideDial(int pFlag) {
		mDialPad.setVisibility(pFlag == 0 ? View.VISIBLE : View.GONE);
	}

	// 请求服务器回拨到输入的号码
	public void submitCall() {
		String number = mtvNumber.getText().toString();
		// The callee and its contact name (null when the number isn't in contacts) are kept in
		// Common, and iShowAutoAnswer marks that a call back is awaited.
		Common.iCallNumber = number;
		Common.iCallName = contactName(number);
		Common.iShowAutoAnswer = true;
		// The ring-back tone starts before the server answers; postExecute stops it if the request
		// is refused.
		startService(new Intent(this, MediaPlayService.class));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><uid>" + Common.iGetInfoId
				+ "</uid><callee>" + number + "</callee></request>";
		new RequestTask(this, Common.callBackPath(), xml, "POST", this).execute();
	}

	@Override
	public void postExecute(String result) {
		// Any status other than 1 counts as a refusal. This includes a null result from a failed
		// request, because parseResponseXML turns null into null.
		if (!"1".equals(AnalysisXML.parseResponseXML(result, "status"))) {
			Common.iShowAutoAnswer = false;
			stopService(new Intent(this, MediaPlayService.class));
			Toast.makeText(this, R.string.call_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the system insert-contact screen with the typed number filled in as the phone.
	 */
	public void insertContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, mtvNumber.getText().toString());
		startActivity(intent);
	}

	/**
	 * Finds the first contact whose phone matches pNumber through PhoneLookup. Returns null when
	 * the cursor is null or has no row, and closes the cursor it opened.
	 */
	private String contactName(String pNumber) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pNumber));
		Cursor cursor = getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		String name = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
