/*
 * Drives the main screen through Robolectric the way a user would: tab switches, the dial pad, the
 * call-back request and its refusal, the ringing and answered call, and the update download. Each
 * test starts with AppTestCase's fresh server and user 1001, and idle() delivers replies. Call
 * states are pushed through the shadow TelephonyManager, while started and stopped services are
 * read in order from the shadow application.
 */
package com.vallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavia.autoanswer.AutoAnswerIntentService;
import com.vallavia.service.MediaPlayService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class MainScreenTest extends AppTestCase {

	@Test
	public void startOpensFourTabsOnTheDialTabAndOffersTheUpdateAndCallStatesStopAtItsEnd() {
		// The controller is kept so the test can destroy the activity at the end; idle() lets the
		// update check sent at start receive its answer.
		ActivityController<YaloeActivity> controller = Robolectric.buildActivity(YaloeActivity.class).setup();
		idle();
		YaloeActivity main = controller.get();
		// There are four tabs, with the dial tab, tagged mzjth_tab, current and its keypad
		// visible.
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertEquals("mzjth_tab", main.getTabHost().getCurrentTabTag());
		assertTrue(LatestActivity.getInstance().findViewById(R.id.lay_dialpad).isShown());
		// The version fields come from the test app's package info, and the user id from the
		// preference AppTestCase saved, which shows getUserInfo has already run.
		assertEquals("1.0", Common.iVersion);
		assertEquals(1, Common.iVersionCode);
		assertEquals("1001", Common.iGetInfoId);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// While it lives, the main screen keeps a call-state listener registered with the
		// telephony service.
		assertNotNull(shadowOf(telephony).getListener());
		// The reply to the start-up update check appears as a dialog carrying the update message.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(main.getString(R.string.soft_update_msg)));
		controller.destroy();
		// After destroy, an off-hook state must leave the flag as it was set, showing that a
		// destroyed main screen no longer reacts to call states.
		Common.iShowAutoAnswer = true;
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5");
		assertTrue(Common.iShowAutoAnswer);
	}

	@Test
	public void tabBarTogglesTheDialPadAndSwitchesTabs() {
		YaloeActivity main = launchMain();
		View pad = LatestActivity.getInstance().findViewById(R.id.lay_dialpad);
		View dial = main.findViewById(R.id.tv_dial);
		// The first click on the current dial tab hides the keypad and shows the up arrow; the
		// second click shows the keypad again with the down arrow.
		dial.performClick();
		assertFalse(pad.isShown());
		assertEquals(R.drawable.ic_tab_dial_up, shadowOf(dial.getBackground()).getCreatedFromResId());
		dial.performClick();
		assertTrue(pad.isShown());
		assertEquals(R.drawable.ic_tab_dial_down, shadowOf(dial.getBackground()).getCreatedFromResId());
		// Each pair is a tab view id and the expected tab index: contacts is 2, recharge 0 and
		// more 3. Each clicked tab view must also become selected.
		int[][] tabs = { { R.id.tv_contact, 2 }, { R.id.tv_recharge, 0 }, { R.id.tv_more, 3 } };
		for (int[] tab : tabs) {
			click(main.getWindow().getDecorView(), tab[0]);
			assertEquals(tab[1], main.getTabHost().getCurrentTab());
			assertTrue(main.findViewById(tab[0]).isSelected());
		}
		// Clicking dial from another tab returns to the dial tab and leaves the keypad showing
		// instead of toggling it.
		dial.performClick();
		assertEquals("mzjth_tab", main.getTabHost().getCurrentTabTag());
		assertTrue(pad.isShown());
	}

	private YaloeActivity typeNumber(String number) {
		YaloeActivity main = launchMain();
		ViewGroup pad = LatestActivity.getInstance().findViewById(R.id.lay_dialpad);
		for (char digit : number.toCharArray()) {
			// A key's child index is its position in the keypad string, matching the order in
			// which LatestActivity adds its buttons.
			pad.getChildAt("123456789*0#".indexOf(digit)).performClick();
		}
		return main;
	}

	@Test
	public void dialPadShowsTheCallBarWhichRequestsTheCallBack() {
		// Two digits and then three deletes: the bar stays while "1" is left, hides once the
		// number is empty, and the extra delete keeps the number empty.
		YaloeActivity main = typeNumber("13");
		View callBar = main.findViewById(R.id.lay_show_call);
		assertTrue(callBar.isShown());
		LatestActivity dial = LatestActivity.getInstance();
		click(dial.getWindow().getDecorView(), R.id.bt_delete);
		assertTrue(callBar.isShown());
		click(dial.getWindow().getDecorView(), R.id.bt_delete);
		assertFalse(callBar.isShown());
		click(dial.getWindow().getDecorView(), R.id.bt_delete);
		assertEquals("", ((TextView) dial.findViewById(R.id.tv_number)).getText().toString());

		((ViewGroup) dial.findViewById(R.id.lay_dialpad)).getChildAt(4).performClick();
		// After typing 5, add-contact opens the insert screen with 5 as the phone.
		click(callBar, R.id.ibtn_add_contact);
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("5", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// Placing the call starts the ring-back tone, records the callee and marks a call back as
		// awaited; the accepted reply stops no service.
		click(callBar, R.id.dialcall);
		assertEquals(MediaPlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("5", Common.iCallNumber);
		assertTrue(Common.iShowAutoAnswer);
		assertNull(shadowOf(app).getNextStoppedService());
		// The dial button on the call bar hides the bar again.
		click(callBar, R.id.ibtn_dial);
		assertFalse(callBar.isShown());
	}

	@Test
	public void refusedCallBackStopsTheRingBackTone() {
		YaloeActivity main = typeNumber("5");
		// The server refuses a call back for this user, so postExecute must clear the flag, stop
		// the tone and toast the failure.
		Common.iGetInfoId = "9999";
		click(main.findViewById(R.id.lay_show_call), R.id.dialcall);
		assertFalse(Common.iShowAutoAnswer);
		assertEquals(MediaPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(main.getString(R.string.call_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringOfTheCallBackIsAnsweredAndShowsTheCallerWindow() {
		YaloeActivity main = typeNumber("5");
		click(main.findViewById(R.id.lay_show_call), R.id.dialcall);
		// Consumes the ring-back tone's start so that the next started service read is the one the
		// ring causes.
		shadowOf(app).getNextStartedService();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The ring broadcasts com.vallavia.ring, starts the auto-answer service, stops the tone,
		// marks a call in progress and adds a window showing the number.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5");
		assertEquals("com.vallavia.ring", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(AutoAnswerIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MediaPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(Common.iIsCalling);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		assertEquals("5", ((TextView) windows.get(windows.size() - 1).findViewById(R.id.tv_callphone)).getText().toString());

		// Going off hook hides the caller window.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5");
		assertFalse(windows.get(windows.size() - 1).isShown());
		// The flag is set again before the second ring so that the ring shows the window, which
		// click() requires to be visible before its close button is pressed.
		Common.iShowAutoAnswer = true;
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5");
		View window = windows.get(windows.size() - 1);
		click(window, R.id.ic_cha);
		assertFalse(window.isShown());
		// Going idle clears the call-in-progress flag.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "5");
		assertFalse(Common.iIsCalling);
	}

	@Test
	public void updateFromTheStartIsDownloadedWithProgressAndInstalled() {
		// Confirming the update offered at start downloads the file while the progress dialog
		// reaches 100. It then starts the installer on the saved file, whose length matches the
		// file the server sends.
		launchMain();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar1)).getProgress());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), Common.iAPKName);
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(new File("stubs/server/standin/yaloe-update.apk").length(), apk.length());
	}
}
