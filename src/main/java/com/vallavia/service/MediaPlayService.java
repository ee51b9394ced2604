/*
 * Plays a ring-back tone on the voice-call stream from the first start command until the service
 * is destroyed. Repeated starts keep the running tone instead of creating another generator, and
 * onDestroy stops and releases it. The service is started, not bound.
 */
package com.vallavia.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.IBinder;

// 等待回拨时播放回铃音，stopService时停止
public class MediaPlayService extends Service {
	private ToneGenerator mToneGenerator;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mToneGenerator == null) {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
			mToneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
		}
		// If the system kills the service, it is not restarted, so the tone doesn't resume by
		// itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
