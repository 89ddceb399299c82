/*
 * Shows an image whose free dimension follows the drawable's aspect ratio when adjustViewBounds is
 * on and exactly one measure spec is EXACTLY. The computed side is capped by the size the parent
 * offers, unless an ancestor looks like a scrolling container, in which case it is used uncapped.
 * In every other case measurement falls back to ImageView.
 */
package com.talrivo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ScalableImageView extends ImageView {

    /**
     * Mirrors the flag handed to the superclass so onMeasure can branch on it.
     */
    boolean adjustViewBounds;

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableImageView(Context context) {
        super(context);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        // Without a drawable, or with a non-positive intrinsic size, there is no ratio to use;
        // returning early also keeps the divisions below from dividing by zero.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (adjustViewBounds) {
            int beforeCalculateHeight = MeasureSpec.getSize(heightMeasureSpec);
            int beforeCalculateWidth = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

            int heightCalculatedValue;
            int widthCalculatedValue;

            // Here the height is fixed and the width is free. A 200x100 drawable with an exact
            // height of 300 gives 200 * 300 / 100 = 600, and integer division truncates any
            // remainder.
            if (heightSpecMode == MeasureSpec.EXACTLY && widthSpecMode != MeasureSpec.EXACTLY) {
                int drawableWidth = d.getIntrinsicWidth();
                int drawableHeight = d.getIntrinsicHeight();

                heightCalculatedValue = drawableWidth * beforeCalculateHeight / drawableHeight;

                if (isInsideScrollingContainer()) {

                    widthCalculatedValue = heightCalculatedValue;
                    heightCalculatedValue = beforeCalculateHeight;
                } else {

                    // Outside a scroller the width is clamped to the offered size: with 480
                    // available, the 600 above becomes 480, giving 480x300.
                    widthCalculatedValue = Math.min(heightCalculatedValue, beforeCalculateWidth);
                    heightCalculatedValue = Math.min(beforeCalculateHeight, beforeCalculateHeight);
                }
                setMeasuredDimension(widthCalculatedValue, heightCalculatedValue);
            } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY) {

                int drawableHeight = d.getIntrinsicHeight();
                int drawableWidth = d.getIntrinsicWidth();
                // Here the width is fixed and the height is free. A 200x100 drawable at width 400
                // gives 100 * 400 / 200 = 200.
                widthCalculatedValue = drawableHeight * beforeCalculateWidth / drawableWidth;

                // Inside a scroller the computed height is used as is, so the view can grow taller
                // than the height spec offers.
                if (isInsideScrollingContainer()) {
                    heightCalculatedValue = widthCalculatedValue;
                    widthCalculatedValue = beforeCalculateWidth;
                } else {
                    heightCalculatedValue = Math.min(widthCalculatedValue, beforeCalculateHeight);
                    widthCalculatedValue = Math.min(beforeCalculateWidth, beforeCalculateWidth);
                }
                setMeasuredDimension(widthCalculatedValue, heightCalculatedValue);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    private boolean isInsideScrollingContainer() {
        ViewParent p = getParent();
        // Walks up while parents are ViewGroups and stops at the first parent that is not one. The
        // first ancestor that asks to delay its children's pressed state, as scrolling views do,
        // counts as a scrolling container.
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}
