package net.soldavio.shortcutetc.fragment;

import android.app.Fragment;
import android.view.View;

import net.soldavio.shortcutetc.MainActivity;

/**
 * Base of the six screens: the banner hook and the exit through MainActivity's exit ad.
 */
public class AdFragment extends Fragment {

	/**
	 * Banner hook. Stand-in: no banner SDK is named and ad services are not rebuilt, so no banner
	 * is shown.
	 */
	protected void adView(View rootView) {
	}

	/**
	 * Leaves through the same exit as Back.
	 */
	protected void activityFinish() {
		((MainActivity) getActivity()).activityFinish();
	}

}
