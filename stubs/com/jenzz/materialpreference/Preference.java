// Stand-in for the materialpreference library, written for this project: a plain
// android.preference.Preference, so that preference XML can inflate it by this class name.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.preference.Preference {
	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
