/*
 * Pushes the given controller as a new page through PaiKeFrameFeature; the view is used only to
 * find the managed context from its Context.
 */
package com.youku.paike.ui.personal;

import android.view.View;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.youku.paike.PaiKeFrameFeature;

public class PersonalUtils
{
  public static void toOtherView(View v, Controller controller)
  {
    ManagedContextBase contextBase = ManagedContext.of(v.getContext());
    contextBase.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(controller, null);
  }
}
