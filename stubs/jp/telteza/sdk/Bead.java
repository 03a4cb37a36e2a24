package jp.telteza.sdk;

import android.app.Activity;

/**
 * Stand-in for the Bead exit-ad SDK, which is not served here and whose ad service is not
 * rebuilt. It shows no ad; showAd ends the activity, as choosing to exit in the ad would.
 */
public class Bead {

	public enum ContentsOrientation {
		Auto
	}

	public static Bead createExitInstance(String sid, ContentsOrientation orientation) {
		return new Bead();
	}

	public void requestAd(Activity activity) {
		// No ad is fetched.
	}

	public void showAd(Activity activity) {
		activity.finish();
	}

	public void endAd() {
		// Nothing was fetched, so nothing is released.
	}

}
