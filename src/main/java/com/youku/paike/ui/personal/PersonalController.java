/*
 * Controller whose whole content is a single PersonalView.
 */
package com.youku.paike.ui.personal;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

public class PersonalController
  extends Controller
{
  /**
   * Field initializers run after super(mumContext) returns, so getContext() is already set when
   * the view is built here.
   */
  private final PersonalView mPersonalView = new PersonalView(getContext());
  
  public PersonalController(ManagedContextBase mumContext)
  {
    super(mumContext);
    setContentView(this.mPersonalView);
  }
  
  protected void onDeactive()
  {
    super.onDeactive();
  }
}
