/*
 * Closes itself as soon as it is created, so launching it returns straight back to the activity
 * that started it.
 */
package com.youku.paike.videoedit;

import android.app.Activity;
import android.os.Bundle;

public class ActivityVideoEditConvert extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
