/*
 * Draws separate left, top, right and bottom borders, whose widths and colors come from XML
 * attributes, around a FrameLayout by making a BorderDrawable its only real background. The
 * constructor reads the four side settings and then installs the drawable. The
 * setBackgroundDrawable override hands any other drawable to the BorderDrawable as its inner
 * background instead of replacing it.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zentavo.zentavo.R;

public class BorderFrameLayout extends FrameLayout {

	private BorderDrawable borderDrawable;

	public BorderFrameLayout(Context context) {
		this(context, null);
	}

	public BorderFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The override below may already have created the drawable while the superclass
		// constructor ran, so one is made here only if it is still missing.
		if (borderDrawable == null)
			borderDrawable = new BorderDrawable();
		if (attrs!=null)
		{
			TypedArray typedArray = getResources().obtainAttributes(attrs,R.styleable.BorderFrameLayout);
			// getDimension returns pixels as a float and the cast truncates, e.g. 2.75 becomes 2;
			// a missing attribute gives width 0 and black.
			int size = (int) typedArray.getDimension(R.styleable.BorderFrameLayout_borderLeftSize, 0);
			int color = typedArray.getColor(R.styleable.BorderFrameLayout_borderLeftColor, Color.BLACK);
			borderDrawable.setLeftBorder(size, color);
			
			size = (int) typedArray.getDimension(R.styleable.BorderFrameLayout_borderTopSize, 0);
			color = typedArray.getColor(R.styleable.BorderFrameLayout_borderTopColor, Color.BLACK);
			borderDrawable.setTopBorder(size, color);
			
			size = (int) typedArray.getDimension(R.styleable.BorderFrameLayout_borderRightSize, 0);
			color = typedArray.getColor(R.styleable.BorderFrameLayout_borderRightColor, Color.BLACK);
			borderDrawable.setRightBorder(size, color);
			
			size = (int) typedArray.getDimension(R.styleable.BorderFrameLayout_borderBottomSize, 0);
			color = typedArray.getColor(R.styleable.BorderFrameLayout_borderBottomColor, Color.BLACK);
			borderDrawable.setBottomBorder(size, color);
			typedArray.recycle();
		}
		if (getBackground()!=null)borderDrawable.setBackground(borderDrawable);
		setBackgroundDrawable(borderDrawable);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Only the border drawable itself becomes the view's real background; any other drawable,
		// null included, is passed to it.
		if (d == borderDrawable) {
			super.setBackgroundDrawable(d);
		} else {
			if (borderDrawable == null)
				borderDrawable = new BorderDrawable();
			borderDrawable.setBackground(d);
		}
	}

}
