package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small replacement for cardslib's Card, which is not served here: it keeps a card's click
 * listener and swipe setting for the view that shows the card.
 */
public class Card {

	public interface OnCardClickListener {
		void onClick(Card card, View view);
	}

	private OnCardClickListener mOnClickListener;

	private boolean mIsSwipeable;

	public Card(Context context, int innerLayout) {
	}

	/**
	 * Binds the card's data into the inflated inner layout; subclasses fill it in.
	 */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

	public void setOnClickListener(OnCardClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	public OnCardClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setSwipeable(boolean isSwipeable) {
		mIsSwipeable = isSwipeable;
	}

	public boolean isSwipeable() {
		return mIsSwipeable;
	}

}
