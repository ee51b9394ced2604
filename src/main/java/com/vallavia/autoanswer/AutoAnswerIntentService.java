/*
 * Answers the call that is currently ringing through TelecomManager each time an intent arrives,
 * on the IntentService worker thread; the intent's contents are not read.
 */
package com.vallavia.autoanswer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

// 自动接听正在响铃的回拨电话
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		telecomManager.acceptRingingCall();
	}
}
