/*
 * Checks that AppListCard fills a row from an AppListModel and passes clicks on to a given view.
 * The test builds a bare parent holding three views with the ids the card looks up and binds the
 * card to it. It then calls the card's click listener and expects the given view's own listener to
 * run.
 */
package net.soldavio.shortcutetc.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.card.model.AppListModel;

@RunWith(RobolectricTestRunner.class)
public class AppListCardTest {

	@Test
	public void bindsTheModelAndForwardsClicks() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout parent = new LinearLayout(context);
		TextView name = new TextView(context);
		name.setId(R.id.app_name);
		TextView description = new TextView(context);
		description.setId(R.id.app_description);
		ImageView icon = new ImageView(context);
		icon.setId(R.id.app_icon);
		parent.addView(name);
		parent.addView(description);
		parent.addView(icon);

		AppListModel model = new AppListModel();
		model.appName = "Mail";
		model.appDescription = "Reads mail";
		model.appIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// An array, so that the anonymous listener can record the click.
		final boolean[] clicked = { false };
		View dummy = new View(context);
		dummy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = true;
			}
		});

		AppListCard card = new AppListCard(context, 0, model, dummy);
		// The same parent serves as both arguments; the card finds its views by id inside it.
		card.setupInnerViewElements(parent, parent);
		assertEquals("Mail", name.getText().toString());
		assertEquals("Reads mail", description.getText().toString());
		// assertSame shows the model's own bitmap is displayed, not a copy.
		assertSame(model.appIcon, ((BitmapDrawable) icon.getDrawable()).getBitmap());

		card.getOnClickListener().onClick(card, parent);
		assertTrue(clicked[0]);
		assertFalse(card.isSwipeable());
	}

}
