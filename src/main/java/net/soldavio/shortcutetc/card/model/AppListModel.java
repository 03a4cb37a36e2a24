/*
 * Plain holder for one app's name, description, text and icon.
 */
package net.soldavio.shortcutetc.card.model;

import android.graphics.Bitmap;

public class AppListModel {

	public String appName;
	public String appDescription;
	public String appText;
	public Bitmap appIcon;

}
