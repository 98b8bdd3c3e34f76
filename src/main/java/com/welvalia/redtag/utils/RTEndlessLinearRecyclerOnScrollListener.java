package com.welvalia.redtag.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RTEndlessLinearRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	public static String TAG = RTEndlessLinearRecyclerOnScrollListener.class.getSimpleName();

	private int previousTotal = 0; // The total number of items in the dataset after the last load
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	private int visibleThreshold = 3; // The minimum amount of items to have below your current scroll position
										// before loading more.
	int firstVisibleItem, visibleItemCount, totalItemCount;

	/**
	 * Starts at 1, so the first onLoadMore call receives page 2.
	 */
	private int current_page = 1;

	private LinearLayoutManager layoutManager;

	public RTEndlessLinearRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		// A load counts as finished only once the item count grows past the count saved at the
		// last load. Until then no page is requested.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Example: total 20, visible 5, first visible 12 gives 15 <= 15, so it loads. It fires
		// when the last visible item is within three of the end.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// End has been reached

			current_page += 1;

			onLoadMore(current_page);

			// Set after the request so further scroll events do not ask for the same page again.
			loading = true;
		}
	}

	public abstract void onLoadMore(int current_page);

}
