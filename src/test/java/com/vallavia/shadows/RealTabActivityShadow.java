package com.vallavia.shadows;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

// Lets the real TabActivity code run under Robolectric, so that tabs start their activities.
@Implements(android.app.TabActivity.class)
public class RealTabActivityShadow extends ShadowActivityGroup {
}
