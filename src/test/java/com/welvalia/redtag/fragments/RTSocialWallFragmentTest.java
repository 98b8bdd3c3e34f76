/*
 * Robolectric tests of the social wall list, opened in a container activity by the home screen's
 * social wall button. openWall waits for the list's adapter. row measures and lays out the list at
 * 1080 by 20000 pixels so that view holders exist for the posts, and likes reads one row's like
 * count. The tests cover the posts shown, likes that persist across a reopened wall, a reused row
 * rebound to a feed without a caption, the Instagram link, and logout on an expired session.
 */
package com.welvalia.redtag.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.welvalia.redtag.R;
import com.welvalia.redtag.RTTestBase;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.activity.RTWelcomePageActivity;
import com.welvalia.redtag.adapter.RTSocialWallAdapter;
import com.welvalia.redtag.api.response.RTSocialWallResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class RTSocialWallFragmentTest extends RTTestBase {

    private RTContainerActivity openWall(RTHomeActivity home) {
        home.findViewById(R.id.home_social_wall).performClick();
        RTContainerActivity wall = launch(nextStarted(home));
        waitFor(() -> list(wall).getAdapter() != null);
        return wall;
    }

    private static RecyclerView list(RTContainerActivity wall) {
        return wall.findViewById(R.id.social_wall_list);
    }

    private static View row(RecyclerView list, int position) {
        // The tall exact height lays out every row at once. A position with no laid-out row would
        // give a null holder and fail here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String likes(RTContainerActivity wall, int position) {
        return text(row(list(wall), position), R.id.wall_like);
    }

    @Test
    public void wallShowsPosts() {
        RTContainerActivity wall = openWall(launch(signInAsMember()));
        assertEquals(3, list(wall).getAdapter().getItemCount());
        View first = row(list(wall), 0);
        assertEquals("redtag", text(first, R.id.user_name));
        assertEquals("Weekend looks #redtag", text(first, R.id.wall_hash_tag));
        assertEquals("12", likes(wall, 0));
        assertEquals("31", likes(wall, 1));
        waitFor(() -> ((ImageView) row(list(wall), 0).findViewById(R.id.wall_image)).getDrawable() != null);
    }

    @Test
    public void likeCountsAndIsKept() {
        RTHomeActivity home = launch(signInAsMember());
        RTContainerActivity wall = openWall(home);
        // Row 0 starts at 12 likes and row 1 at 31. One tap raises the first to 13 and lowers the
        // second to 30, so the same button both likes and unlikes.
        row(list(wall), 0).findViewById(R.id.like_status).performClick();
        waitFor(() -> "13".equals(likes(wall, 0)));
        row(list(wall), 1).findViewById(R.id.like_status).performClick();
        waitFor(() -> "30".equals(likes(wall, 1)));
        // A second wall activity opened from the same home screen must show both changed counts.
        RTContainerActivity again = openWall(home);
        assertEquals("13", likes(again, 0));
        assertEquals("30", likes(again, 1));
    }

    @Test
    public void aRowReusedForAFeedWithoutCaptionShowsNone() {
        RTContainerActivity wall = openWall(launch(signInAsMember()));
        RTSocialWallAdapter adapter = (RTSocialWallAdapter) list(wall).getAdapter();
        RTSocialWallAdapter.ViewHolder row = adapter.onCreateViewHolder(list(wall), 0);
        adapter.onBindViewHolder(row, 0);
        // The row was first bound to a post that has a caption. It is now bound again to a single
        // feed parsed from JSON with only an id, and its caption text must be emptied rather than
        // left over from the first bind.
        adapter.setRtSocialWalls(Collections.singletonList(new Gson().fromJson("{\"id\":\"f9\"}", RTSocialWallResponse.Feed.class)));
        adapter.notifyDataSetChanged();
        adapter.onBindViewHolder(row, 0);
        assertEquals("", text(row.itemView, R.id.wall_hash_tag));
    }

    @Test
    public void instagramIconOpensInstagram() {
        RTContainerActivity wall = openWall(launch(signInAsMember()));
        wall.findViewById(R.id.instagram_connect).performClick();
        Intent browser = nextStarted(wall);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.instagram.com/exampleshop/", browser.getDataString());
    }

    @Test
    public void expiredSessionLogsOut() {
        RTHomeActivity home = launch(signInAsMember());
        RTPreferenceUtils.setSessionId(home, "expired");
        home.findViewById(R.id.home_social_wall).performClick();
        RTContainerActivity wall = launch(nextStarted(home));
        // The session id is changed before the wall launches, so the wall itself must start the
        // welcome page and show the expiry toast.
        assertEquals(RTWelcomePageActivity.class.getName(), nextStarted(wall).getComponent().getClassName());
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
    }
}
