package com.vallavia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

// The start: does the host's part (Android creates the launcher activity, YaloeActivity) under
// Robolectric, with the stand-in server on this machine, and prints what the first screen shows.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(8080);
		// Set before the activity is built, so code reading Common during setup already sees the
		// local address.
		Common.iServerAddress = server.address();
		YaloeActivity main = Robolectric.buildActivity(YaloeActivity.class).setup().get();
		// Idles the main looper every 10 ms; if no dialog appears, the loop ends only after the
		// full 10000 ms.
		for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() == null
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		TabHost host = main.getTabHost();
		for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
			TextView title = host.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("tab " + i + ": " + title.getText());
		}
		System.out.println("current tab: " + host.getCurrentTabTag());
		System.out.println("dial pad shown: " + LatestActivity.getInstance().findViewById(R.id.lay_dialpad).isShown());
		System.out.println("update check answered, update offered: " + (ShadowDialog.getLatestDialog() != null));
		server.stop();
	}
}
