package com.vallavia.shadows;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Lets the real TabHost code run under Robolectric, so that tabs start their activities.
@Implements(android.widget.TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
