/*
 * Checks where each option-menu item leads by calling onOptionsItemSelected with a RoboMenuItem
 * and reading the next started intent, which is null when nothing starts.
 */
package com.belvenor.rurubu.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvenor.rurubu.presentation.top.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The option menu's targets, from a plain screen and from a list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

	private static Intent select(Activity activity, int itemId) {
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachItemOpensItsScreenAndTheCurrentScreenNone() {
		Activity screen = Robolectric.buildActivity(MapSearchTop.class).setup().get();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// The menu has six items, and ids 1 to 6 are then selected in turn.
		assertEquals(6, menu.size());

		Intent top = select(screen, 1);
		assertEquals(MainActivity.class.getName(), top.getComponent().getClassName());
		// The top screen is reached with CLEAR_TOP, checked by masking that single flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Intent map = select(screen, 2);
		assertEquals(Map.class.getName(), map.getComponent().getClassName());
		assertEquals(0, map.getIntExtra("MapType", -1));
		// Item 3 is the map search, the screen already open, so nothing starts.
		assertNull(select(screen, 3));
		assertEquals(HistoryList.class.getName(), select(screen, 4).getComponent().getClassName());
		assertEquals(BookmarkList.class.getName(), select(screen, 5).getComponent().getClassName());
		Intent store = select(screen, 6);
		// Item 6 is a VIEW intent whose data is the url_appStore string.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(screen.getString(R.string.url_appStore), store.getDataString());
	}

	@Test
	public void theTopScreenOpensNothingForTop() {
		Activity top = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On the top screen, item 1 starts nothing.
		assertNull(select(top, 1));
	}

	@Test
	public void aListScreenOpensTheMapSearch() {
		Activity list = Robolectric.buildActivity(InformationTop.class).setup().get();
		assertEquals(MapSearchTop.class.getName(), select(list, 3).getComponent().getClassName());
	}
}
