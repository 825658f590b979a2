/*
 * Inflates two resources under Robolectric. For the splash layout, it checks that the version view
 * found by its R id is a TextView and that the layout has a background. For a bare IconViewGroup,
 * it checks that one measure and layout pass gives each child a size.
 */
package com.youku.paike;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.youku.paike.widget.IconViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void splashLayoutInflatesWithTheIdsOfRJava() {
		View splash = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.splash__splash_view, null);
		assertTrue(splash.findViewById(R.id.splash__splash_view__version) instanceof TextView);
		assertNotNull(splash.getBackground());
	}

	@Test
	public void iconGroupLaysOutItsLabelAndIconOnTheFirstPass() {
		IconViewGroup group = new IconViewGroup(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		// UNSPECIFIED with size 0 lets the group take whatever size its children ask for.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		group.measure(spec, spec);
		// A single layout at the measured size; no second pass runs before the check.
		group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			assertTrue(child.getWidth() > 0 && child.getHeight() > 0);
		}
	}
}
