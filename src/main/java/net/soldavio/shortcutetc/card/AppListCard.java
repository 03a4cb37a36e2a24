/*
 * Card that shows one AppListModel's name, description and icon and forwards clicks on the card to
 * a separate view given at construction, so tapping the card runs that view's click handler.
 * Swiping is turned off.
 */
package net.soldavio.shortcutetc.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;

import net.soldavio.shortcutetc.R;
import net.soldavio.shortcutetc.card.model.AppListModel;

public class AppListCard extends Card {

	public AppListModel appListModel;

	private View viewDummy;

	public AppListCard(Context context, int innerLayout, AppListModel appListModel, View viewDummy) {
		super(context, innerLayout);

		this.appListModel = appListModel;
		this.viewDummy = viewDummy;

		// init runs only after both fields are set, because its click listener reads viewDummy.
		init();
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {

		// Views are looked up from parent, not from the view argument.
		TextView titleView = (TextView) parent.findViewById(R.id.app_name);
		titleView.setText(appListModel.appName);

		TextView textView = (TextView) parent.findViewById(R.id.app_description);
		textView.setText(appListModel.appDescription);

		ImageView imageView = (ImageView) parent.findViewById(R.id.app_icon);
		imageView.setImageBitmap(appListModel.appIcon);

	}

	private void init() {

		// Card clicks are forwarded to the dummy view.
		setOnClickListener(new OnCardClickListener() {
			@Override
			public void onClick(Card card, View view) {

				viewDummy.callOnClick();
			}
		});

		setSwipeable(false);

	}

}
