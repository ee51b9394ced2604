/*
 * Holds app-wide state in static fields that screens and services read and write directly, and
 * builds each server endpoint by appending a path to iServerAddress. getUserInfo fills the version
 * fields from the package manager and the user id and auto-answer state from saved preferences, so
 * it must run before code reads those fields. Tests replace iServerAddress before sending any
 * request.
 */
package com.vallavia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vallavia.tool.PreferencesWrapper;

public class Common {
	// 服务器地址，指向本机
	public static String iServerAddress = "http://127.0.0.1:8080/";

	public static String iVersion = "";
	public static int iVersionCode = 0;
	public static String iAgentId = "1001";
	public static String iAPKName = "yaloe.apk";
	public static String serviceTel = "4006000000";
	public static String iGetInfoId = "";
	// 1 = 自动接听回拨电话
	public static int iAutoanswerSate = 1;
	public static int iWidthPixels;
	public static int iheightPixels;
	public static boolean iIsCalling = false;
	public static boolean iShowAutoAnswer = false;
	public static String iCallName;
	public static String iCallNumber;
	public static String iOsInfo;

	public static String getMsgPath() {
		return iServerAddress + "msg";
	}

	public static String updatePath() {
		return iServerAddress + "update";
	}

	/**
	 * Unlike the other paths, this one ends in '?', so a query string can be appended to it
	 * directly.
	 */
	public static String rechargCarRegisterPath() {
		return iServerAddress + "recharge?";
	}

	public static String loginPath() {
		return iServerAddress + "login";
	}

	public static String callBackPath() {
		return iServerAddress + "callback";
	}

	public static void getUserInfo(Context pContext) {
		try {
			// On NameNotFoundException the version fields keep their earlier values, and the
			// preference reads below still run.
			PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
			iVersion = info.versionName;
			iVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PreferencesWrapper preferences = new PreferencesWrapper(pContext);
		iGetInfoId = preferences.getUserId();
		iAutoanswerSate = preferences.getAutoAnswer();
	}

	public static void androidOsInfo() {
		iOsInfo = Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
