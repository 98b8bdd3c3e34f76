package com.welvalia.redtag.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RTEndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
	public static String TAG = RTEndlessRecyclerOnScrollListener.class.getSimpleName();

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

	public RTEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		// The list counts as loaded only when the item count exceeds the total saved at the
		// previous load. An empty page keeps it waiting forever.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Example: total 30, visible 6, first visible 21 gives 24 <= 24, which triggers the next
		// page.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// End has been reached

			current_page += 1;

			onLoadMore(current_page);

			// Marks a request in flight so scrolling cannot trigger a duplicate load.
			loading = true;
		}
	}

	public abstract void onLoadMore(int current_page);

}
