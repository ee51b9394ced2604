// Stand-in for the Umeng feedback SDK's FeedbackAgent (an outside feedback service that is not
// served): only the calls that the app makes; sync() has no service to talk to and does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}
}
