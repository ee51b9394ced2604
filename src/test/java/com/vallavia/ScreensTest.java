/*
 * Checks the secondary screens one by one: the more tab's rows, hotline and exit, its upgrade
 * check, cached and fetched messages, recharge, sign-in, the auto-answer setting and call-log
 * deletion. Helpers fill in fields and click as a user would, then read the latest toast, started
 * activity or saved preference. Server replies depend on the phone, card, password and user id
 * that are sent, which is how each test chooses success or a particular failure.
 */
package com.vallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavia.db.DatabaseHelper;
import com.vallavia.setting.AbountIntroActivity;
import com.vallavia.setting.CallSettingActivity;
import com.vallavia.setting.LoginActivity;
import com.vallavia.tool.PreferencesWrapper;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestCase {

	/**
	 * Switches to the more tab and fetches its activity from the main screen's local activity
	 * manager using the tag more_tab.
	 */
	private Activity moreTab(YaloeActivity main) {
		click(main.getWindow().getDecorView(), R.id.tv_more);
		return main.getLocalActivityManager().getActivity("more_tab");
	}

	@Test
	public void moreShowsTheVersionOpensEachRowsScreenCallsTheHotlineAndExits() {
		YaloeActivity main = launchMain();
		Activity more = moreTab(main);
		View root = more.getWindow().getDecorView();
		// The more tab shows the version name read at start.
		assertEquals("1.0", ((TextView) more.findViewById(R.id.tv_version)).getText().toString());
		// Each row, clicked in turn, must start the activity paired with it;
		// getNextStartedActivity consumes one start per row.
		Object[][] rows = { { R.id.more_lay_balance, BalanceActivity.class }, { R.id.more_lay_setpwd, ChangePasswordActivity.class },
				{ R.id.more_lay_setdial, CallSettingActivity.class }, { R.id.more_lay_abount, AbountIntroActivity.class },
				{ R.id.more_lay_switch, LoginActivity.class }, { R.id.more_lay_recharge, RechargCarRegister.class } };
		for (Object[] row : rows) {
			click(root, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// The title bar's right button calls the hotline directly with ACTION_CALL to tel: plus
		// Common.serviceTel, and the exit row then finishes the main screen.
		click(root, R.id.bt_title_right);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + Common.serviceTel, call.getDataString());
		click(root, R.id.more_lay_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void moreUpgradeSaysWhenThereIsNoneInstallsTheNewOneAndOutlivesAFailedDownload() {
		Activity more = moreTab(launchMain());
		// With iVersionCode at 2, the check finds nothing newer and only toasts app_update_tip1.
		// At 1 it offers the update, and confirming starts the installer.
		Common.iVersionCode = 2;
		click(more.getWindow().getDecorView(), R.id.more_lay_upgrade);
		assertEquals(more.getString(R.string.app_update_tip1), ShadowToast.getTextOfLatestToast());
		Common.iVersionCode = 1;
		click(more.getWindow().getDecorView(), R.id.more_lay_upgrade);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
		// The download from the third check is confirmed after the server stops, so the progress
		// dialog closes and no installer starts.
		click(more.getWindow().getDecorView(), R.id.more_lay_upgrade);
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void messagesShowTheCachedOneThenTheFetchedOneWhichIsCached() {
		// A cached system message is inserted first; the fetch for user 9999 fails, so the cached
		// text stays on screen.
		DatabaseHelper database = new DatabaseHelper(app, DatabaseHelper.DATA_MSG_DB, null);
		database.insert(DatabaseHelper.TYPE_SYS_MSG, DatabaseHelper.MSG_VERSION, "cached");
		Common.iGetInfoId = "9999";
		NewFavourableActivity screen = Robolectric.buildActivity(NewFavourableActivity.class).setup().get();
		idle();
		assertEquals("cached", ((TextView) screen.findViewById(R.id.tv_notice_null)).getText().toString());
		// For user 1001, the fetched text replaces the cached one. The screen shows the
		// backslash-n pair as a line break, while the cache keeps those two characters as they
		// were received.
		Common.iGetInfoId = "1001";
		screen = Robolectric.buildActivity(NewFavourableActivity.class).setup().get();
		idle();
		assertEquals("本周充值送话费。\n客服电话全天在线。", ((TextView) screen.findViewById(R.id.tv_notice_null)).getText().toString());
		Cursor cursor = database.getCursor(DatabaseHelper.TYPE_SYS_MSG);
		assertTrue(cursor.moveToFirst());
		assertEquals("本周充值送话费。\\n客服电话全天在线。", cursor.getString(cursor.getColumnIndex("string")));
	}

	/**
	 * Fills in phone, card number and card password, in that order, each through the et_clear edit
	 * text inside its field, then clicks charge and returns the latest toast.
	 */
	private String recharge(RechargCarRegister screen, String... phoneCardPassword) {
		int[] fields = { R.id.et_phone, R.id.et_carnum, R.id.et_cardpwd };
		for (int i = 0; i < fields.length; i++) {
			((EditText) screen.findViewById(fields[i]).findViewById(R.id.et_clear)).setText(phoneCardPassword[i]);
		}
		click(screen.getWindow().getDecorView(), R.id.bt_charge);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rechargeRefusesEachEmptyFieldClearsFieldsAndIsAcceptedOnce() {
		RechargCarRegister screen = Robolectric.buildActivity(RechargCarRegister.class).setup().get();
		// Each empty field gives its own toast, checking phone, then card number, then password,
		// while the other two fields are filled each time.
		assertEquals(screen.getString(R.string.bangding_7), recharge(screen, "", "88000001", "531246"));
		assertEquals(screen.getString(R.string.chongzhi_4), recharge(screen, "13800000001", "", "531246"));
		assertEquals(screen.getString(R.string.chongzhi_5), recharge(screen, "13800000001", "88000001", ""));
		// The card number still holds 88000001 from the previous call, so the view with id 123
		// inside it shows, and clicking it empties the field.
		View cardNumber = screen.findViewById(R.id.et_carnum);
		View clear = cardNumber.findViewById(123);
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals("", ((EditText) cardNumber.findViewById(R.id.et_clear)).getText().toString());
		// A full valid entry gets the server's success text, and the same card used a second time
		// gets a different reply.
		String paid = recharge(screen, "13800000001", "88000001", "531246");
		assertEquals("OK: card 88000001 paid to 13800000001", paid);
		assertNotEquals(paid, recharge(screen, "13800000001", "88000001", "531246"));
	}

	@Test
	public void rechargeErrorCodesEachGiveTheirOwnToast() {
		RechargCarRegister screen = Robolectric.buildActivity(RechargCarRegister.class).setup().get();
		// Four refused entries and one sent with the server down must give five different toasts,
		// none showing a raw ERR code.
		HashSet<String> toasts = new HashSet<>();
		toasts.add(recharge(screen, "13700000000", "88000001", "531246"));
		toasts.add(recharge(screen, "13800000001", "88009999", "531246"));
		toasts.add(recharge(screen, "13800000001", "88000001", "000000"));
		toasts.add(recharge(screen, "13800000001", "88000002", "771035"));
		server.stop();
		toasts.add(recharge(screen, "13800000001", "88000001", "531246"));
		assertEquals(5, toasts.size());
		assertFalse(toasts.toString().contains("ERR"));
	}

	/**
	 * Opens a fresh login screen on each call, fills both fields and clicks login; the reply is
	 * delivered before the method returns.
	 */
	private LoginActivity signIn(String phone, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.et_login_pwd)).setText(password);
		click(screen.getWindow().getDecorView(), R.id.bt_login);
		return screen;
	}

	@Test
	public void signInSavesTheUserAndCloses() {
		// The right password saves uid 1002, reloads Common from it and finishes the screen.
		assertTrue(signIn("13900000002", "654321").isFinishing());
		assertEquals("1002", Common.iGetInfoId);
		assertEquals("1002", new PreferencesWrapper(app).getUserId());
	}

	@Test
	public void signInWithAnEmptyFieldOrAWrongPasswordIsRefused() {
		// An empty password is refused without a request, a wrong password is refused by the
		// server, and the saved user stays 1001.
		LoginActivity screen = signIn("13900000002", "");
		assertEquals(screen.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(signIn("13900000002", "123456").isFinishing());
		assertEquals(screen.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("1001", new PreferencesWrapper(app).getUserId());
	}

	@Test
	public void callSettingSwitchesAutoAnswerAndSavesIt() {
		// Starting at 1 shows the box checked. A click stores 0, and resetting the field to 1 and
		// then calling getUserInfo brings 0 back from preferences.
		Common.iAutoanswerSate = 1;
		CheckBox autoAnswer = Robolectric.buildActivity(CallSettingActivity.class).setup().get().findViewById(R.id.cb_autoanswer);
		assertTrue(autoAnswer.isChecked());
		autoAnswer.performClick();
		assertEquals(0, Common.iAutoanswerSate);
		Common.iAutoanswerSate = 1;
		Common.getUserInfo(app);
		assertEquals(0, Common.iAutoanswerSate);
	}

	@Test
	public void callLogIsDeletedByNumberOrCleared() {
		// An empty number returns false and issues no delete. So the first recorded delete is the
		// call-log delete by number, and the second, from clearCallLog, has no where clause.
		assertFalse(PhoneUtilsFunction.deleteCallLogByNumber(app, ""));
		assertTrue(PhoneUtilsFunction.deleteCallLogByNumber(app, "13800000001"));
		assertTrue(PhoneUtilsFunction.clearCallLog(app));
		List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(app.getContentResolver()).getDeleteStatements();
		assertEquals(CallLog.Calls.CONTENT_URI, deletes.get(0).getUri());
		assertEquals("13800000001", deletes.get(0).getSelectionArgs()[0]);
		assertNull(deletes.get(1).getWhere());
	}
}
