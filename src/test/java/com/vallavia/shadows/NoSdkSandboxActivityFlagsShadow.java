package com.vallavia.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// TabHost's activities start through ActivityThread on SDK 35 only with this flag off.
@Implements(value = com.android.sdksandbox.flags.Flags.class, isInAndroidSdk = false)
public class NoSdkSandboxActivityFlagsShadow {
	@Implementation
	protected static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
