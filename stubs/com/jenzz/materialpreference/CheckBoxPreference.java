// Stand-in for the materialpreference library, written for this project: a plain
// android.preference.CheckBoxPreference, so that preference XML can inflate it by this class name.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
