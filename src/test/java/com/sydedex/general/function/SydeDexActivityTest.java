/*
 * Launches SydeDexActivity through Robolectric's full create, start and resume cycle, checks that
 * the content view holds a single LinearLayout, and checks that getIntVersion turns "4.1.2" into
 * 4102.
 */
package com.sydedex.general.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动 SydeDexActivity
 */
@RunWith(RobolectricTestRunner.class)
public class SydeDexActivityTest {

	@Test
	public void launchShowsMainLayout() {
		SydeDexActivity activity = Robolectric.buildActivity(SydeDexActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// android.R.id.content is the parent of whatever the activity set as its content, so one
		// child means one root layout.
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof LinearLayout);
		assertEquals(4102, SydeDexActivity.getIntVersion("4.1.2"));
	}
}
