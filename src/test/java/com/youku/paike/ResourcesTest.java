package com.youku.paike;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
