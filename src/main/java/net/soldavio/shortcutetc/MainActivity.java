/*
 * Hosts a navigation drawer and swaps the fragment in the container to match the chosen drawer
 * item, keeping that item's title in mTitle for the action bar. onCreate sets up the drawer and
 * asks a Bead exit instance for its ad. Both a back press and activityFinish show that ad instead
 * of finishing directly, and onDestroy ends it. The activity result is set to cancelled at
 * creation and again on each back press.
 */
package net.soldavio.shortcutetc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import jp.telteza.sdk.Bead;

import net.soldavio.shortcutetc.fragment.ActionMainFragment;
import net.soldavio.shortcutetc.fragment.ActionViewFileFragment;
import net.soldavio.shortcutetc.fragment.ActionViewImageFragment;
import net.soldavio.shortcutetc.fragment.ActionViewMusicFragment;
import net.soldavio.shortcutetc.fragment.ActionViewUrlFragment;
import net.soldavio.shortcutetc.fragment.ActionViewVideoFragment;
import net.soldavio.shortcutetc.fragment.NavigationDrawerFragment;

public class MainActivity extends Activity
		implements
			NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Found in onCreate; every later menu call asks it whether the drawer is open, and it gets the
	 * first chance to handle item ids.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Title shown in the action bar while the drawer is closed; it starts as the activity title
	 * and is replaced on each drawer selection.
	 */
	private CharSequence mTitle;

	/**
	 * BEAD
	 */
	private Bead mBeadExit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The fragment comes from the inflated layout, so this lookup must come after
		// setContentView.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		setResult(RESULT_CANCELED);

		// One exit instance for the activity; requestAd is issued here, before any showAd from
		// onBackPressed or activityFinish.
		mBeadExit = Bead.createExitInstance("YOUR_BEAD_SID", Bead.ContentsOrientation.Auto);
		mBeadExit.requestAd(this);
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {

		FragmentManager fragmentManager = getFragmentManager();
		// Positions 0 to 5 map in order to the main, URL, image, music, video and file fragments;
		// for example, position 3 puts the music fragment in the container and the music title in
		// mTitle, and any other position changes neither.
		switch (position) {
			case 0 :
				fragmentManager.beginTransaction().replace(R.id.container, new ActionMainFragment())
						.commit();
				// mTitle only reaches the action bar the next time onCreateOptionsMenu runs.
				mTitle = getString(R.string.title_action_main);
				break;

			case 1 :
				fragmentManager.beginTransaction()
						.replace(R.id.container, new ActionViewUrlFragment()).commit();
				mTitle = getString(R.string.title_action_view_url);
				break;

			case 2 :
				fragmentManager.beginTransaction()
						.replace(R.id.container, new ActionViewImageFragment()).commit();
				mTitle = getString(R.string.title_action_view_image);
				break;

			case 3 :
				fragmentManager.beginTransaction()
						.replace(R.id.container, new ActionViewMusicFragment()).commit();
				mTitle = getString(R.string.title_action_view_music);
				break;

			case 4 :
				fragmentManager.beginTransaction()
						.replace(R.id.container, new ActionViewVideoFragment()).commit();
				mTitle = getString(R.string.title_action_view_video);
				break;

			case 5 :
				fragmentManager.beginTransaction()
						.replace(R.id.container, new ActionViewFileFragment()).commit();
				mTitle = getString(R.string.title_action_view_file);
				break;
		}
	}

	/**
	 * Shows the exit ad instead of the default back handling.
	 */
	@Override
	public void onBackPressed() {

		setResult(RESULT_CANCELED);
		// super.onBackPressed is not called, so back by itself does not finish the activity; only
		// the exit ad is shown.
		mBeadExit.showAd(this);
	}

	@Override
	protected void onDestroy() {

		if (mBeadExit != null) {
			mBeadExit.endAd();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// While the drawer is open, the menu is not inflated and the title is left alone, so the
		// superclass decides.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {

			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// A true return means the drawer fragment handled the id, so nothing else sees it.
		if (mNavigationDrawerFragment.menuHandle(id)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Public way for other code to end this screen; it shows the same exit ad as back does.
	 */
	public void activityFinish() {

		mBeadExit.showAd(this);
	}

}
