/*
 * Binds server notifications to RecyclerView rows, each showing a formatted sent time, the text
 * and an optional image loaded with Glide. The image URL is also stored as the row container's
 * tag, and the click handler reads it back: a non-empty tag opens a zoomed image, otherwise an
 * EXTERNAL_URL call to action is routed through checkDeepLinkType to an in-app screen or a web
 * page. The show helpers open RTContainerActivity with a fragment id and a title string, or start
 * the scan activities directly. removeAt and setTfNotificationList change the same backing list
 * that getItemCount and binding read.
 */
package com.welvalia.redtag.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTScanActivity;
import com.welvalia.redtag.activity.RTScanedProductActivity;
import com.welvalia.redtag.analytics.RTWebEngageAnalytics;
import com.welvalia.redtag.api.response.RTNotificationResponse;
import com.welvalia.redtag.fragments.RTNotificationFragment;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class RTNotificationAdapter extends RecyclerView.Adapter<RTNotificationAdapter.NotificationViewHolder> {
    private Context context;
    private List<RTNotificationResponse.Entity> tfNotificationList;
    private Context activityContext;
    private RTNotificationFragment rtNotificationFragment;

    /**
     * The one context is kept as both context and activityContext; since the show helpers start
     * activities without adding a new-task flag, it needs to be an Activity context.
     */
    public RTNotificationAdapter(Context conetxt, List<RTNotificationResponse.Entity> tfNotificationList, RTNotificationFragment rtNotificationFragment) {
        this.context = conetxt;
        this.activityContext = conetxt;
        this.tfNotificationList = tfNotificationList;
        this.rtNotificationFragment = rtNotificationFragment;
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter afterwards for the rows to
     * reflect the new list.
     */
    public void setTfNotificationList(List<RTNotificationResponse.Entity> tfNotificationList) {
        this.tfNotificationList = tfNotificationList;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_list_item, viewGroup, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, int i) {
        final RTNotificationResponse.Entity rtNotification = tfNotificationList.get(i);

        String date = rtNotification.getSentTime();
        // sentTime must be non-null, since replace is called on it directly; a date and time
        // joined by T, in the shape yyyy-MM-ddTHH:mm:ss, becomes yyyy-MM-dd HH:mm:ss before
        // RTUtils.getNotificationDate formats it.
        date = date.replace("T", " ");
        holder.notificationDate.setText(RTUtils.getNotificationDate(date));
        holder.notificationText.setText(rtNotification.getText());
        // The tag is rewritten on every bind, including with null or empty values, so a recycled
        // row never keeps the previous item's URL for the click handler.
        holder.mainContainer.setTag(rtNotification.getImageUrl());
        if (!TextUtils.isEmpty(rtNotification.getImageUrl())) {
            holder.notificationImage.setVisibility(View.VISIBLE);
            // skipMemoryCache makes Glide bypass its in-memory cache for this request. If loading
            // fails, the image view is hidden so the row falls back to text only; both callbacks
            // return false so Glide still does its own handling of the result.
            Glide.with(context).load(rtNotification.getImageUrl()).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.notificationImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.notificationImage);

        } else {
            // Without a URL the image view is hidden here explicitly, because a recycled row may
            // have been made visible by an earlier bind.
            holder.notificationImage.setVisibility(View.GONE);
        }

        holder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image branch wins: a row with an image only zooms, even if it also has an
                // EXTERNAL_URL call to action. Type matching ignores case, so "external_url" also
                // routes through checkDeepLinkType.
                if (view.getTag() != null && view.getTag().toString().length() > 0) {
                    RTUtils.showZoomedImage(context, view.getTag().toString(), false);
                } else if (rtNotification.getPrimaryCta() != null && rtNotification.getPrimaryCta().getType() != null
                        && "EXTERNAL_URL".equalsIgnoreCase(rtNotification.getPrimaryCta().getType())) {
                    checkDeepLinkType(rtNotification.getPrimaryCta());
                }
                // The analytics event fires on every click that has an interaction id, whichever
                // branch above ran, or if none did.
                if (rtNotification != null && rtNotification.getInteractionId() != null)
                    RTWebEngageAnalytics.getInstance().setNotificationEvent(rtNotification.getInteractionId());
            }
        });
    }

    private void checkDeepLinkType(RTNotificationResponse.Entity.PrimaryCta primaryCta) {
        if (primaryCta.getActionLink().contains("redtag://screen/")) {
            if ("redtag://screen/socialwall".equalsIgnoreCase(primaryCta.getActionLink())) {
                showSocialWall();
            } else if ("redtag://screen/feedback".equalsIgnoreCase(primaryCta.getActionLink())) {
                showFeedback();
            } else if ("redtag://screen/offers".equalsIgnoreCase(primaryCta.getActionLink())) {
                showOffers();
            } else if ("redtag://screen/refer".equalsIgnoreCase(primaryCta.getActionLink())) {
                showReferFriend();
            } else if ("redtag://screen/scan".equalsIgnoreCase(primaryCta.getActionLink())) {
                showScanActivity();
            } else if ("redtag://screen/findstore".equalsIgnoreCase(primaryCta.getActionLink())) {
                showFindStore();
            } else if ("redtag://screen/transactions".equalsIgnoreCase(primaryCta.getActionLink())) {
                showMyTransaction();
            } else if ("redtag://screen/scannedproduct".equalsIgnoreCase(primaryCta.getActionLink())) {
                showScanProductActivity();
            } else if ("redtag://screen/about".equalsIgnoreCase(primaryCta.getActionLink())) {
                showAbout();
            } else if ("redtag://screen/faq".equalsIgnoreCase(primaryCta.getActionLink())) {
                showFAQ();
            } else if ("redtag://screen/storeview".equalsIgnoreCase(primaryCta.getActionLink())) {
                showStoreView();
            }
        } else if (primaryCta.getActionLink().contains("http")) {
            RTUtils.loadUrl(context, primaryCta.getActionLink());
        }
    }

    /**
     * Each of these helpers opens RTContainerActivity with a distinct FRAGMENT_ID number and a
     * FRAGMENT_NAME taken from a string resource, passing both as intent extras.
     */
    private void showFindStore() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 12);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.slider_find_store));
        activityContext.startActivity(intent);
    }


    private void showSocialWall() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 13);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.slider_red_tag_social_wall));
        activityContext.startActivity(intent);
    }

    private void showNotification() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 3);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.notifications));
        activityContext.startActivity(intent);
    }

    private void showMyTransaction() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 6);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.transaction_title));
        activityContext.startActivity(intent);
    }

    private void showFeedback() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 8);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.dashboard_pager_feedback_title));
        activityContext.startActivity(intent);
    }

    private void showReferFriend() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 5);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.slider_refer_friend));
        activityContext.startActivity(intent);
    }

    private void showOffers() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 1);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.my_offers));
        activityContext.startActivity(intent);
    }

    private void showAbout() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 11);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.slider_about));
        activityContext.startActivity(intent);
    }

    private void showFAQ() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 7);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.slider_faq));
        activityContext.startActivity(intent);
    }

    private void showStoreView() {
        Intent intent = new Intent(activityContext, RTContainerActivity.class);
        intent.putExtra("FRAGMENT_ID", 17);
        intent.putExtra("FRAGMENT_NAME", activityContext.getResources().getString(R.string.store_view));
        activityContext.startActivity(intent);
    }

    /**
     * The scan screens are started directly as their own activities, with no extras.
     */
    private void showScanActivity() {
        Intent intent = new Intent(activityContext, RTScanActivity.class);
        activityContext.startActivity(intent);
    }

    private void showScanProductActivity() {
        Intent intent = new Intent(activityContext, RTScanedProductActivity.class);
        activityContext.startActivity(intent);
    }

    /**
     * Looks up the four row views once per inflated row so binding does not repeat findViewById.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        protected TextView notificationDate;
        protected TextView notificationText;
        protected ImageView notificationImage;
        protected LinearLayout mainContainer;

        public NotificationViewHolder(View v) {
            super(v);
            notificationDate = (TextView) v.findViewById(R.id.notification_date);
            notificationText = (TextView) v.findViewById(R.id.notification_text);
            notificationImage = (ImageView) v.findViewById(R.id.notification_image);
            mainContainer = (LinearLayout) v.findViewById(R.id.main_container);
        }
    }

    /**
     * Builds a title-less dialog from the logout_dialog layout with a transparent window
     * background, sized to the display minus 20 px in width and 80 px in height; on a 1080 by 1920
     * screen that gives 1060 by 1840. The size is applied after copying the current window
     * attributes so the other attributes are kept.
     */
    private void showDeleteDialog(final RTNotificationResponse.RTNotification notification, final int pos) {
        final Dialog deleteDialog = new Dialog(context);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.logout_dialog);
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(deleteDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        deleteDialog.getWindow().setAttributes(lp);

        // Both the yes and no buttons simply dismiss the dialog.
        deleteDialog.show();
        RTUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), context.getResources().getString(R.string.notification_delete_message));

        deleteDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * position must be a valid index or List.remove throws. After removal, notifyItemRemoved
     * animates the gap and notifyItemRangeChanged rebinds the rows from that index on; removing
     * index 1 of 5 leaves 4 items and reports a change starting at 1 with count 4.
     */
    public void removeAt(int position) {
        tfNotificationList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, tfNotificationList.size());
    }

    @Override
    public int getItemCount() {
        return tfNotificationList.size();
    }
}
