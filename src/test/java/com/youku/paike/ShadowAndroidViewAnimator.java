package com.youku.paike;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own ViewAnimator code run. Robolectric's shadow of it shows child 1 when the first
 * child is added (its setDisplayedChild does not wrap to 0 as Android's does), which hides the first
 * page of SurfingView, the home tab.
 */
@Implements(ViewAnimator.class)
public class ShadowAndroidViewAnimator extends ShadowViewGroup {
}
