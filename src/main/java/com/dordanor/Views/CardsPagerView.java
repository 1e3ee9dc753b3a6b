/*
 * Shows a series of cards built from a JSON array one at a time, cycling through them with an
 * animated transition. The constructor turns the array into Card objects through setCards, adds a
 * "Skip" label only when there is more than one card, and shows the first card through updateView.
 * Each press of the label calls nextCard, which moves the index and calls updateView again.
 * updateView cross-fades the two cards and the background color, and keeps the label disabled
 * until the animation ends. onMeasure fixes the height to that of the tallest card, so switching
 * cards does not change the pager's size.
 */
package com.dordanor.Views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardsPagerView extends FrameLayout {

    /**
     * Stays null when there are fewer than two cards, which is why every use of it is
     * null-checked.
     */
    private Label nextBtn;
    /**
     * The card whose view is on screen; it stays null until the first updateView with cards, and
     * after that it only changes in onAnimationEnd.
     */
    private Card mCurCard;
    private List<Card> mCards;
    private int mCurrentCardIndex;
    private final Card.OnCardActionListener mOnCardActionListener;

    public CardsPagerView(Context context) {
        // With no cards, no button is created and updateView returns at once, so the view stays
        // empty and measures to height 0.
        this(context, null, null);
    }

    public CardsPagerView(Context context, JSONArray cards, Card.OnCardActionListener onCardActionListener) {
        super(context);
        mOnCardActionListener = onCardActionListener;
        setCards(cards);
        // Only show next button if there are multiple cards.
        if (cards != null && cards.length() > 1) {
            nextBtn = new Label(context);
            nextBtn.setColor(0xffffffff);
            nextBtn.setStyle(StyleGuide.Style.REGULAR);
            nextBtn.setText(StringsLocalizer.localize("Skip"));
            final int padding = (int) UIUtils.dpToPx(10.0f, getContext());
            nextBtn.setPadding(padding, padding, padding, padding);
            nextBtn.setBackground(UIUtils.createRippleBackground(context.getDrawable(R.drawable.light_ripple),false));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            // In right-to-left languages the label is pinned to the bottom-left with a plain left
            // margin; otherwise it uses END gravity and an end margin.
            if (StyleGuide.isRTLLanguage()) {
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.leftMargin = padding;
            }
            else {
                params.gravity = Gravity.BOTTOM | Gravity.END;
                params.setMarginEnd(padding);
            }
            params.bottomMargin = padding;
            nextBtn.setLayoutParams(params);
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextCard();
                }
            });
            addView(nextBtn);
        }
        mCurrentCardIndex = 0;
        updateView();
    }

    /**
     * Returns the largest height any card reports for this width, for example 200 for cards of 120
     * and 200, and 0 when no cards were set.
     */
    private int calculateHeight(final int width) {
        int maxHeight = 0;
        if (mCards == null) {
            return maxHeight;
        }
        for (Card card : mCards) {
            maxHeight = Math.max(maxHeight, card.calculateHeight(width));
        }
        return maxHeight;
    }

    public String getEditorText(final String tag) {
        // Matches tags without regard to case and returns the editor text of the first matching
        // card, or null when no tag matches.
        for (Card card : mCards) {
            if (card.getTag().equalsIgnoreCase(tag)) {
                return card.getEditorText();
            }
        }
        return null;
    }

    public void nextCard() {
        // The index wraps back to the start: with 3 cards, index 2 becomes 3 and 3 % 3 gives 0.
        ++mCurrentCardIndex;
        if (mCurrentCardIndex >= mCards.size()) {
            mCurrentCardIndex = mCurrentCardIndex % mCards.size();
        }

        updateView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is replaced by an exact height computed from the given
        // width, so the tallest card always fits.
        final int newSpecHeight = calculateHeight(MeasureSpec.getSize(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(newSpecHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCards(final JSONArray cardsJsonArr) {
        // A null array leaves any existing card list unchanged; this method does not refresh what
        // is displayed.
        if (cardsJsonArr == null) {
            return;
        }

        final int cardsCount = cardsJsonArr.length();
        mCards = new ArrayList<>(cardsCount);
        for (int i = 0; i < cardsCount; i++) {
            final JSONObject cardJSON = cardsJsonArr.optJSONObject(i);
            final Card card = new Card(getContext(), cardJSON, mOnCardActionListener);
            mCards.add(card);
        }
    }

    public void setEditorText(final String tag, final String text) {
        // Unlike getEditorText, this sets the text on every card whose tag matches, not just the
        // first.
        for (Card card : mCards) {
            if (card.getTag().equalsIgnoreCase(tag)) {
               card.setEditorText(text);
            }
        }
    }

    private void updateView() {
        if (mCards == null || mCards.size() == 0) {
            return;
        }

        final Card nextCard = mCards.get(mCurrentCardIndex);
        // Inserting at index 0 puts the card view behind the Skip label, which was added earlier.
        addView(nextCard.getView(), 0);

        // On the first display there is nothing to animate out, so the card and its background
        // color are applied at once.
        if (mCurCard == null) {
            mCurCard = nextCard;
            setBackgroundColor(nextCard.getBackgroundColor());
            invalidate();
            requestLayout();
            return;
        }


        // Disabling the label blocks a second transition while this one runs; onAnimationEnd turns
        // it back on.
        if (nextBtn != null) {
            nextBtn.setEnabled(false);
        }
        nextCard.setAnimationPhase(1.0F);
        nextCard.getView().setVisibility(View.INVISIBLE);
        final AnimatorSet set = new AnimatorSet();
        final List<Animator> animators = new LinkedList<>();

        animators.add(mCurCard.animateOut());
        animators.add(nextCard.animateIn());

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The outgoing view is removed only after the animation has finished, so during
                // the transition both card views are attached.
                if (mCurCard != null) {
                    removeView(mCurCard.getView());
                }
                mCurCard = nextCard;
                if (nextBtn != null) {
                    nextBtn.setEnabled(true);
                }
                invalidate();
                requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // The "backgroundColor" property drives setBackgroundColor, and ArgbEvaluator blends each
        // color channel from the old card's color to the new one. This runs for the same 300 ms as
        // the card animators.
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        ObjectAnimator colorAnimator = ObjectAnimator.ofObject(this, "backgroundColor",
                colorEvaluator, mCurCard.getBackgroundColor(), nextCard.getBackgroundColor());
        animators.add(colorAnimator);
        set.setDuration(300);
        set.playTogether(animators);
        set.start();
    }
}
