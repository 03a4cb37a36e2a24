/*
 * Builds the result a launcher expects from a shortcut-creating activity. Each public method makes
 * the intent the shortcut will fire: launching an app's main activity, viewing a URL, or viewing a
 * file with a given type, the last two optionally pinned to one app's class. createShortcut then
 * wraps that intent with the shortcut's name and an optional bitmap icon as extras.
 */
package net.soldavio.shortcutetc.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Builds the result intents that a launcher reads back for ACTION_CREATE_SHORTCUT.
 */
public class ShortcutUtil {

	private ShortcutUtil() {
		// 生成不可
	}

	/**
	 * アプリ起動のショートカット
	 */
	public static Intent actionMainShortcut(String name, String appPackage, String appClassName,
			Bitmap icon) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClassName(appPackage, appClassName);
		return createShortcut(shortcutIntent, name, icon);
	}

	/**
	 * URLを開くショートカット
	 */
	public static Intent actionViewShortcut(String name, Bitmap icon, String url,
			boolean isUseApp, String appPackage, String appClassName) {
		// Without isUseApp no class is set, so the system chooses a handler each time the shortcut
		// is used.
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (isUseApp) {
			shortcutIntent.setClassName(appPackage, appClassName);
		}
		return createShortcut(shortcutIntent, name, icon);
	}

	/**
	 * ファイルをタイプ指定で開くショートカット
	 */
	public static Intent actionViewShortcutForType(String name, Bitmap icon, String file,
			String type, boolean isUseApp, String appPackage, String appClassName) {
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW);
		// setDataAndType is needed here, since setting the data alone would clear the type.
		shortcutIntent.setDataAndType(Uri.parse(file), type);
		if (isUseApp) {
			shortcutIntent.setClassName(appPackage, appClassName);
		}
		return createShortcut(shortcutIntent, name, icon);
	}

	/**
	 * Without an icon the launcher shows its default one.
	 */
	private static Intent createShortcut(Intent shortcutIntent, String name, Bitmap icon) {
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		if (icon != null) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}
		return intent;
	}

}
