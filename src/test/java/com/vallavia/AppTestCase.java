package com.vallavia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.vallavia.tool.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

// Starts the stand-in server for each test, signed in as user 1001, and launches the app as Android does.
// Requests run at once on the calling thread; idle() then hands their replies to the screens.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StandInServer(0);
		Common.iServerAddress = server.address();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Common.iShowAutoAnswer = false;
		Common.iIsCalling = false;
		new PreferencesWrapper(app).setUserId("1001");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// The main screen, once the update check that it sends at its start has been answered.
	protected YaloeActivity launchMain() {
		YaloeActivity main = Robolectric.buildActivity(YaloeActivity.class).setup().get();
		idle();
		return main;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A click as the user makes it: only on a view that shows.
	protected static void click(View root, int id) {
		View view = root.findViewById(id);
		assertTrue(view.isShown() && view.performClick());
		idle();
	}
}
