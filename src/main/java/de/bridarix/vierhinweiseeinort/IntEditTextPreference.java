/*
 * Text-entry preference whose value is stored as an int, converting to text for display and back
 * to an int on save.
 */
package de.bridarix.vierhinweiseeinort;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {
	public IntEditTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntEditTextPreference(Context context) {
		super(context);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The passed default is ignored, so an unset preference reads back as "-1".
		return String.valueOf(getPersistedInt(-1));
	}

	/**
	 * Empty or non-numeric input is not stored.
	 */
	@Override
	protected boolean persistString(String value) {
		try {
			// Integer.valueOf also rejects surrounding spaces and values outside int range, which
			// end in the catch.
			return persistInt(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
