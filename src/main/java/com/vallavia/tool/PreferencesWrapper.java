/*
 * Reads and writes the user id, phone number and auto-answer state in one private
 * SharedPreferences file. Each setter saves in the background with apply, while reads see the new
 * value at once.
 */
package com.vallavia.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesWrapper {
	private static final String PREFS_NAME = "yaloe_settings";
	private final SharedPreferences mPreferences;

	public PreferencesWrapper(Context pContext) {
		mPreferences = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return mPreferences.getString("user_id", "");
	}

	public void setUserId(String pUserId) {
		mPreferences.edit().putString("user_id", pUserId).apply();
	}

	public void setPhoneNumber(String pNumber) {
		mPreferences.edit().putString("phone_number", pNumber).apply();
	}

	/**
	 * Defaults to 1, so auto-answer is on until a setting has been saved.
	 */
	public int getAutoAnswer() {
		return mPreferences.getInt("auto_answer", 1);
	}

	public void setAutoAnswer(int pState) {
		mPreferences.edit().putInt("auto_answer", pState).apply();
	}
}
