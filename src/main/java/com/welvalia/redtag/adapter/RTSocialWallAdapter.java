/*
 * Shows a social wall feed. Each row loads the post image and author picture with Glide and shows
 * the caption, author name and like count. Tapping the image or the author area opens its link in
 * a browser. A like tap does not change the row itself; it calls the fragment's like or unlike
 * API, and updateFeeds is the path that changes a feed's like state and count and redraws the
 * list. Rows slide in the first time each position appears while scrolling down, and the animation
 * is cleared when a row leaves the window.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTSocialWallResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.fragments.RTSocialWallFragment;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class RTSocialWallAdapter extends RecyclerView.Adapter<RTSocialWallAdapter.ViewHolder> {

    private Context context;
    /**
     * The adapter reads this list directly, and updateFeeds changes its feeds in place.
     */
    private List<RTSocialWallResponse.Feed> rtSocialWalls;
    private RTSocialWallFragment rtSocialWallFragment;

    /**
     * Highest position animated so far; -1 means none yet, so position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;

    public RTSocialWallAdapter(Context context, List<RTSocialWallResponse.Feed> rtSocialWalls, RTSocialWallFragment rtSocialWallFragment) {
        this.context = context;
        this.rtSocialWalls = rtSocialWalls;
        this.rtSocialWallFragment = rtSocialWallFragment;
    }

    /**
     * Only swaps the list; nothing is redrawn until the caller notifies the adapter.
     */
    public void setRtSocialWalls(List<RTSocialWallResponse.Feed> rtSocialWalls) {
        this.rtSocialWalls = rtSocialWalls;

    }

    @Override
    public RTSocialWallAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_wall_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Sets the like status of every feed with this id and moves its count by one. Liking at 3
     * gives 4 and unliking at 3 gives 2, while unliking at 0 stays 0, so the count never drops
     * below zero. Null feeds are skipped, and the whole list is redrawn once for each matching
     * feed.
     */
    public void updateFeeds(String id, boolean likeStatus) {
        for (final RTSocialWallResponse.Feed feed : rtSocialWalls) {
            if (feed != null) {
                if (feed.getId().equals(id)) {
                    feed.setLikeStatus(likeStatus);

                    if (likeStatus) {
                        feed.setLikes(feed.getLikes() + 1);
                    } else {
                        if (feed.getLikes() != 0) {
                            feed.setLikes(feed.getLikes() - 1);
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final RTSocialWallAdapter.ViewHolder holder, final int position) {

        final RTSocialWallResponse.Feed rtSocialWall = rtSocialWalls.get(position);

        // The links are stored as tags and read back on click, so a recycled row always opens the
        // links of the feed it currently shows.
        holder.imageLayout.setTag(rtSocialWall.getOpenLink());
        holder.profileLayout.setTag(rtSocialWall.getAuthor_url());

        Bundle bundle = new Bundle();
        bundle.putString("id", rtSocialWall.getId());
        // The status is stored as the text "true" or "false", which the click handler compares
        // with "true".
        bundle.putString("status", rtSocialWall.isLikeStatus() + "");
        holder.likeStatus.setTag(bundle);

        holder.likeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = (Bundle) view.getTag();
                String id = bundle.getString("id");
                String status = bundle.getString("status");

                // A liked feed is unliked and any other is liked. The icon changes only after the
                // feed is updated and the row binds again.
                if (id != null && rtSocialWallFragment != null && status != null) {
                    if (status.equals("true")) {
                        rtSocialWallFragment.callUnLikeApi(id);
                    } else {
                        rtSocialWallFragment.callLikeApi(id);
                    }
                }
            }
        });

        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null link does nothing.
                if (view.getTag() != null) {
                    RTUtils.openBrowser(context, (String) view.getTag());
                }
            }
        });

        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null) {
                    RTUtils.openBrowser(context, (String) view.getTag());
                }
            }
        });

        // The spinner is hidden whether the image loads or fails. Returning false leaves Glide to
        // put the image or its error drawable into the view as usual.
        Glide.with(context)
                .load(rtSocialWall.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.wallProgress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.wallProgress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.wallImage);

        // Both callbacks only return false, so the author picture loads as if no listener were
        // set.
        Glide.with(context)
                .load(rtSocialWall.getAuthor_pic())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(holder.userPic);

        // A missing caption clears the one a recycled row showed before.
        if (rtSocialWall.getCaption() != null) {
            RTUtils.setValueToView(holder.wallFeedHash, rtSocialWall.getCaption());
        } else {
            RTUtils.setValueToView(holder.wallFeedHash, "");
        }

        RTUtils.setValueToView(holder.userName, rtSocialWall.getAuthor_name());
        // The count shown joins the feed's likes and its user likes.
        RTUtils.setValueToView(holder.likeCount, rtSocialWall.getLikes() + rtSocialWall.getUserLikes() + "");

        holder.wallShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    RTApplication.getInstance().trackEvent("Social Wall", "event_social_wall_share", "");
                    // The share id is the feed id and the user id joined by a dash. It is encoded
                    // as UTF-8 and then Base64 and placed at the end of the share link.
                    String shareId = rtSocialWall.getId() + "-" + RTPreferenceUtils.getUserId(context);
                    // getBytes("UTF-8") throws a checked exception, which is one reason for the
                    // try.
                    String encodedShareId = Base64.encodeToString(shareId.getBytes("UTF-8"), Base64.DEFAULT);
                    // The cast needs the context to be a FragmentActivity. If it is not, the
                    // exception is caught and only printed, like any other failure in this
                    // handler.
                    RTUtils.shareWallData((FragmentActivity) context, "http://share-site.example/en/share/" + encodedShareId, rtSocialWall.getImage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setAnimation(holder.itemView, position);
        if (rtSocialWall.isLikeStatus()) {
            holder.likeStatus.setImageDrawable(RTUtils.getImageDrawable(R.drawable.like_selected, context));
        } else {
            holder.likeStatus.setImageDrawable(RTUtils.getImageDrawable(R.drawable.like_normal, context));
        }

        // The image area's height is the device width minus 10, so a width of 1080 gives a height
        // of 1070 and a near-square image.
        holder.imageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RTUtils.getDeviceWidth(context) - 10));
    }


    /**
     * Whole values print with no decimals, and others round away from zero to two places. For
     * example, 5.00 gives "5", 5.121 gives "5.13" and -5.121 gives "-5.13".
     */
    public static String convertDecimalToString(BigDecimal dec) {
        String result;

        try {
            BigInteger bigInteger = dec.toBigIntegerExact();
            result = bigInteger.toString();
        } catch (ArithmeticException e) {
            result = dec.setScale(2, BigDecimal.ROUND_UP).toPlainString();
        }
        return result;
    }

    /**
     * Clearing the animation when a row leaves the window keeps an unfinished slide from carrying
     * over when the view is reused.
     */
    @Override
    public void onViewDetachedFromWindow(RTSocialWallAdapter.ViewHolder holder) {
        clearAnimation(holder);
    }

    private void clearAnimation(RTSocialWallAdapter.ViewHolder holder) {
        holder.itemView.clearAnimation();
    }

    /**
     * Only positions beyond the highest one animated so far slide in, so scrolling back up shows
     * rows without animation. For example, after rows 0 to 5 have appeared, binding row 3 again
     * does nothing, while binding row 6 animates it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return rtSocialWalls.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView wallTitle;
        public TextView wallFeedHash;
        private View view;
        private ImageView wallImage;
        private ImageView wallShare;
        private ImageView userPic;
        private ImageView likeStatus;
        private ProgressBar wallProgress;
        private RelativeLayout imageLayout;
        public TextView likeCount;
        public TextView userName;
        private LinearLayout profileLayout;

        public ViewHolder(View view) {
            super(view);

            this.view = view;

            wallTitle = (TextView) view.findViewById(R.id.wall_title);
            wallFeedHash = (TextView) view.findViewById(R.id.wall_hash_tag);
            wallImage = (ImageView) view.findViewById(R.id.wall_image);
            wallShare = (ImageView) view.findViewById(R.id.wall_share);
            wallProgress = (ProgressBar) view.findViewById(R.id.wall_progress);
            imageLayout = (RelativeLayout) view.findViewById(R.id.image_container);
            likeCount = (TextView) view.findViewById(R.id.wall_like);
            userName = (TextView) view.findViewById(R.id.user_name);
            userPic = (ImageView) view.findViewById(R.id.user_image);
            likeStatus = (ImageView) view.findViewById(R.id.like_status);
            profileLayout = (LinearLayout) view.findViewById(R.id.author_container);
        }
    }
}
