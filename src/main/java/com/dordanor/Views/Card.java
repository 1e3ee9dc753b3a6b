package com.dordanor.Views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * One page of a CardsPagerView ("Deck" item of a memo): the card's JSON is itself memo content,
 * shown by a NataliTaliMemo over the pager's background colour ("Background"). The card's "Tag"
 * names it and its text field; the memo's actions reach the listener with that tag.
 */
public class Card {

    public interface OnCardActionListener {
        void onAction(String viewTag, String actionTag);
    }

    private final String mTag;
    private final int mBackgroundColor;
    private final NataliTaliMemo mView;

    public Card(Context context, JSONObject cardJson, final OnCardActionListener listener) {
        mTag = cardJson.optString("Tag", "");
        mBackgroundColor = StyleGuide.stringToColor(cardJson.optString("Background", "BACKGROUND_LIGHT"), StyleGuide.COLOR.BACKGROUND_LIGHT);
        mView = new NataliTaliMemo(context, cardJson.toString(), new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String tag) {
                if (listener != null) {
                    listener.onAction(mTag, tag);
                }
            }
        });
        mView.setBackgroundColor(Color.TRANSPARENT);
    }

    public View getView() {
        return mView;
    }

    public String getTag() {
        return mTag;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public String getEditorText() {
        return mView.getTextFromTextField(mTag);
    }

    public void setEditorText(String text) {
        mView.setTextOnTextField(mTag, text);
    }

    /** The card's height at this width. */
    public int calculateHeight(int width) {
        mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mView.getMeasuredHeight();
    }

    /** 0 shows the card in place; 1 and -1 hide it (faded out, shifted a third of its width right or left). */
    @Keep
    public void setAnimationPhase(float phase) {
        mView.setAlpha(1.0f - Math.abs(phase));
        mView.setTranslationX(phase * mView.getWidth() / 3.0f);
    }

    /** Brings the card in from phase 1 to 0 (made visible as it starts). */
    public Animator animateIn() {
        mView.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(this, "animationPhase", 1.0f, 0.0f);
    }

    /** Takes the card out from phase 0 to -1 (it leaves to the other side). */
    public Animator animateOut() {
        return ObjectAnimator.ofFloat(this, "animationPhase", 0.0f, -1.0f);
    }
}
