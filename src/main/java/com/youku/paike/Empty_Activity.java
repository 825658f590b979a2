/*
 * Activity that closes itself as soon as it is created.
 */
package com.youku.paike;

import android.app.Activity;
import android.os.Bundle;

public class Empty_Activity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
