/*
 * Shows a five-star rating by setting each of five ImageViews from layout_custom_rating to a
 * filled or blank star. setRating stores the value and updateView redraws every star. The stars
 * are found in onFinishInflate, so setRating needs that to have run.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentavo.zentavo.R;

public class CustomRating extends LinearLayout {
	public ImageView star1;
	public ImageView star2;
	public ImageView star3;
	public ImageView star4;
	public ImageView star5;
	/**
	 * Kept so that updateView can redraw without being given the value again.
	 */
	float value = 0;

	public CustomRating(Context context) {
		super(context);
		initializeViews(context);
	}

	public CustomRating(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomRating);
		int size = typedArray.getIndexCount();
		typedArray.recycle();
		initializeViews(context);
	}

	private void initializeViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_custom_rating, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		star1 = (ImageView)findViewById(R.id.star1);
		star2 = (ImageView)findViewById(R.id.star2);
		star3 = (ImageView)findViewById(R.id.star3);
		star4 = (ImageView)findViewById(R.id.star4);
		star5 = (ImageView)findViewById(R.id.star5);
	}

	public void setRating(float rating) {
		this.value = rating;
		updateView();
	}

	public void updateView() {

		// Star k is filled when value is at least k; e.g. 3.5 fills stars 1 to 3 and blanks 4 and
		// 5, since there are no half stars. Values below 1, negatives included, blank every star,
		// and 5 or more fills all five.
		if(value<1) {
			star1.setImageResource(R.drawable.star_blank);
		} else {
			star1.setImageResource(R.drawable.star_fill);
		}

		if(value<2) {
			star2.setImageResource(R.drawable.star_blank);
		} else {
			star2.setImageResource(R.drawable.star_fill);
		}

		if(value<3) {
			star3.setImageResource(R.drawable.star_blank);
		} else {
			star3.setImageResource(R.drawable.star_fill);
		}

		if(value<4) {
			star4.setImageResource(R.drawable.star_blank);
		} else {
			star4.setImageResource(R.drawable.star_fill);
		}

		if(value<5) {
			star5.setImageResource(R.drawable.star_blank);
		} else {
			star5.setImageResource(R.drawable.star_fill);
		}

	}

}
