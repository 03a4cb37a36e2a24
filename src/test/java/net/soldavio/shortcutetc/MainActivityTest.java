/*
 * Drives MainActivity as a launcher would and checks its navigation: the first screen after start,
 * each of the six drawer rows with its title, screen fragment and action bar title, the home
 * button opening and closing the drawer, and that Back and every screen's Cancel finish with
 * RESULT_CANCELED. TITLES and SCREENS are both read by drawer position.
 */
package net.soldavio.shortcutetc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;

import net.soldavio.shortcutetc.fragment.ActionMainFragment;
import net.soldavio.shortcutetc.fragment.ActionViewFileFragment;
import net.soldavio.shortcutetc.fragment.ActionViewImageFragment;
import net.soldavio.shortcutetc.fragment.ActionViewMusicFragment;
import net.soldavio.shortcutetc.fragment.ActionViewUrlFragment;
import net.soldavio.shortcutetc.fragment.ActionViewVideoFragment;

public class MainActivityTest extends ShortcutTestBase {

	/**
	 * Parallel to SCREENS: entry i is the title of drawer row i, so both arrays must keep the
	 * drawer's order.
	 */
	private static final int[] TITLES = {
			R.string.title_action_main, R.string.title_action_view_url,
			R.string.title_action_view_image, R.string.title_action_view_music,
			R.string.title_action_view_video, R.string.title_action_view_file
	};

	private static final Class<?>[] SCREENS = {
			ActionMainFragment.class, ActionViewUrlFragment.class, ActionViewImageFragment.class,
			ActionViewMusicFragment.class, ActionViewVideoFragment.class, ActionViewFileFragment.class
	};

	/**
	 * The fragment in the container is the screen now on show.
	 */
	private Object screen() {
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void startsInItsDrawerOnTheLaunchAppScreen() {
		start(0);
		assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
		assertEquals(ActionMainFragment.class, screen().getClass());
		assertEquals(activity.getString(R.string.title_action_main),
				activity.getActionBar().getTitle());
	}

	@Test
	public void drawerListsAndShowsEachScreenAndHomeButtonTogglesIt() {
		start(0);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// Each round starts with the drawer closed, so home opens it; settle lets the slide
			// finish before the state is read.
			shadowOf(activity).clickMenuItem(android.R.id.home);
			settle();
			assertTrue(drawer.isDrawerOpen(GravityCompat.START));

			// A null view is enough here: the click closes the drawer and swaps in screen i.
			list.performItemClick(null, i, i);
			settle();
			assertFalse(drawer.isDrawerOpen(GravityCompat.START));
			assertEquals(activity.getString(TITLES[i]), list.getAdapter().getItem(i));
			assertEquals(SCREENS[i], screen().getClass());
			assertEquals(activity.getString(TITLES[i]), activity.getActionBar().getTitle());
		}
		// Two more presses open and then close it, showing that home toggles rather than only
		// opens.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void backAndCancelOnEveryScreenLeaveCanceled() {
		start(0).onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		for (int i = 0; i < 6; i++) {
			// start builds a new activity for each screen, so every Cancel is checked on a fresh
			// result.
			start(i);
			click(R.id.btn_cancel);
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		}
	}

}
