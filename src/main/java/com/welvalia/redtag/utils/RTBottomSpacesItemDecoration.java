/*
 * Adds a fixed gap below every RecyclerView item and none on the other three sides. The gap is the
 * constructor's value, in pixels.
 */
package com.welvalia.redtag.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RTBottomSpacesItemDecoration extends RecyclerView.ItemDecoration {

	private int space;

	public RTBottomSpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = 0;
		outRect.right = 0;
		outRect.bottom = space;
		outRect.top = 0;
	}
}
