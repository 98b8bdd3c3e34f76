/*
 * Shows offers in a list. Each row loads the offer image with Glide, shows the title twice, once
 * plain and once struck through, and sizes the image container to half the screen width. Rows with
 * an image get a share button and open a zoomed view when tapped. Rows without an image fall back
 * to a bundled drawable and hide sharing. Because rows are recycled through a tagged holder, every
 * bind resets the image, visibility, listeners and tag for the current offer. setOfferData only
 * swaps the list reference, so the list view shows the change once it is notified through
 * notifyDataSetChanged.
 */
package com.welvalia.redtag.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTGeneralOfferResponse;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class RTGeneralOffersAdapter extends BaseAdapter {

    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

    /**
     * This activity is used for the inflater, for Glide's lifecycle binding, for sharing and for
     * the zoom view.
     */
    private final Activity context;

    /**
     * Replaced by setOfferData and read on each getCount and getItem call, so the count always
     * matches the list in place at that moment.
     */
    private List<RTGeneralOfferResponse.OfferData> offerData;

    public RTGeneralOffersAdapter(Activity context, List<RTGeneralOfferResponse.OfferData> data) {
        this.context = context;
        this.offerData = data;
    }

    /**
     * Replaces the reference only; rows already on screen keep their old content until the adapter
     * is notified.
     */
    public void setOfferData(List<RTGeneralOfferResponse.OfferData> offerData) {
        this.offerData = offerData;
    }

    @Override
    public int getCount() {
        return offerData.size();
    }

    // This is used to access the Item.
    @Override
    public RTGeneralOfferResponse.OfferData getItem(int position) {
        return offerData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow an offer only while the list order holds.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and tags a holder only for a new row; the tag lookup after the branch serves
        // both new and recycled rows.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_offers, null);
            OfferViewHolder offerViewHolder = new OfferViewHolder(convertView);
            convertView.setTag(offerViewHolder);
        }
        OfferViewHolder holder = (OfferViewHolder) convertView.getTag();
        final RTGeneralOfferResponse.OfferData offerData = getItem(position);
        // An offer with an image shows the share button and starts a Glide load whose listener
        // hides the progress bar on both failure and success. Returning false from both callbacks
        // leaves Glide to set the result on the view itself.
        if (offerData.getImage() != null) {
            holder.offerShare.setVisibility(View.VISIBLE);
            Glide.with(context).load(offerData.getImage()).listener(new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.offerProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.offerProgress.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.offerImage);
        } else {
            // Cancels a load still pending for the offer this row showed before.
            Glide.clear(holder.offerImage);
            // With no image URL the row shows the bundled placeholder, and sharing is hidden
            // because there is nothing to share.
            holder.offerImage.setImageResource(R.drawable.offer_user_specific);
            holder.offerShare.setVisibility(View.GONE);
        }
        holder.offerName.setText(offerData.getTitle());
        // BufferType.SPANNABLE makes getText return a Spannable, so the cast on the next line
        // holds.
        holder.offerPrice.setText(offerData.getTitle(), TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) holder.offerPrice.getText();
        // The span covers the whole title, so "Shirt" is struck from index 0 to 5.
        spannable.setSpan(STRIKE_THROUGH_SPAN, 0, offerData.getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.offerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image URL is passed as both arguments to shareData.
                RTUtils.shareData(context, offerData.getImage(), offerData.getImage());
            }
        });

        // The tag holds the image URL, or null when there is none, and the click listener reads it
        // back so only rows with an image open the zoom view.
        holder.offerLayout.setTag(offerData.getImage());
        holder.offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() != null)
                    showZoomedImage((String) view.getTag());
            }
        });
        // Height is half of the device width minus 30, truncated to int: a width of 1080 gives
        // (1080 - 30) * 0.5 = 525, while the width fills the parent.
        holder.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((RTUtils.getDeviceWidth(context) - 30) * 0.5)));
        return convertView;
    }

    /**
     * Opens the given URL in the shared zoom view, passing false as the third argument.
     */
    public void showZoomedImage(String imageUrl) {
        RTUtils.showZoomedImage(context, imageUrl, false);
    }

    class OfferViewHolder {
        public TextView offerName;
        public TextView offerPrice;
        public TextView offerDiscountPrice;
        public ImageView offerImage;
        public ImageView offerShare;
        public ProgressBar offerProgress;
        private LinearLayout offerLayout;
        private RelativeLayout imageContainer;

        public OfferViewHolder(View view) {
            offerName = (TextView) view.findViewById(R.id.offers_text);
            offerPrice = (TextView) view.findViewById(R.id.offers_actual_aed);
            offerDiscountPrice = (TextView) view.findViewById(R.id.offers_aed);
            offerImage = (ImageView) view.findViewById(R.id.offers_image);
            offerShare = (ImageView) view.findViewById(R.id.offer_share);
            offerProgress = (ProgressBar) view.findViewById(R.id.offer_progress);
            offerLayout = (LinearLayout) view.findViewById(R.id.offer_layout);
            imageContainer = (RelativeLayout) view.findViewById(R.id.image_container);
        }
    }
}
