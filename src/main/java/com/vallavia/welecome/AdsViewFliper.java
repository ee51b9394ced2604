/*
 * A ViewFlipper subclass that adds no behavior and is built in code from a Context alone.
 */
package com.vallavia.welecome;

import android.content.Context;
import android.widget.ViewFlipper;

public class AdsViewFliper extends ViewFlipper {
	public AdsViewFliper(Context context) {
		super(context);
	}
}
