/*
 * Robolectric checks of two custom widgets built in code. One checks how MyGridLayout lays out its
 * children; the other checks that IntEditTextPreference refuses text that is not a number.
 */
package de.bridarix.vierhinweiseeinort;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void gridBuiltInCodeTakesChildrenWithAnyParamsAndLaysThemOut() {
		MyGridLayout grid = new MyGridLayout(context);
		ImageView first = new ImageView(context);
		first.setImageResource(R.drawable.dummy);
		grid.addView(first);
		// The second child gets plain ViewGroup.LayoutParams rather than the grid's own, and must
		// still be accepted.
		grid.addView(new ImageView(context), new ViewGroup.LayoutParams(10, 10));
		grid.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 100, 100);
		// Under an exact 100 by 100 measure, the first child ends at x = 100, the grid's full
		// width.
		assertEquals(100, first.getRight());
	}

	@Test
	public void intPreferenceRefusesTextThatIsNoNumber() {
		IntEditTextPreference preference = new IntEditTextPreference(context);
		assertFalse(preference.persistString(""));
		assertFalse(preference.persistString("abc"));
	}
}
