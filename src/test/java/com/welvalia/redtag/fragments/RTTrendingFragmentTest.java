/*
 * Robolectric test that the trending screen, opened by the home screen's trending button, shows a
 * grid of three images. The grid is measured and laid out at 1080 by 2000 pixels so that each
 * position has a view holder. Each cell must then get an image drawable and have its progress view
 * gone.
 */
package com.welvalia.redtag.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RTTrendingFragmentTest extends RTTestBase {

    @Test
    public void trendingShowsImages() {
        RTHomeActivity home = launch(signInAsMember());
        home.findViewById(R.id.home_trending).performClick();
        RTContainerActivity trending = launch(nextStarted(home));
        RecyclerView grid = trending.findViewById(R.id.trending_grid);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        for (int i = 0; i < 3; i++) {
            final View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            waitFor(() -> ((ImageView) cell.findViewById(R.id.trending_image)).getDrawable() != null);
            // This check runs after the image wait, so it tests each cell once its drawable is
            // set.
            assertEquals(View.GONE, cell.findViewById(R.id.trending_progress).getVisibility());
        }
    }
}
