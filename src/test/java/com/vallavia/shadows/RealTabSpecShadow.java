package com.vallavia.shadows;

import org.robolectric.annotation.Implements;

// Lets the real TabSpec code run under Robolectric, so that tabs start their activities.
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
