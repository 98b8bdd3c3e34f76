/*
 * Shows a list of images from RTImages entries, each cell loading its URL with Glide into
 * image_list_cell and hiding the progress bar once the load ends. A cell's height depends on how
 * many images the list holds. With two or more, each image gets half of the device height minus
 * 80. With exactly one, it takes the full device width and the whole of that height. Cells are
 * recycled through a tagged ViewHolder, so each bind reloads or clears the image for its current
 * entry.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class RTImageListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference and read on each call, so the count and the cell sizes follow whatever the
     * list holds at that moment.
     */
    private ArrayList<RTImages> rtImages;

    public RTImageListAdapter(Context context, ArrayList<RTImages> rtImages) {
        this.context = context;
        this.rtImages = rtImages;
    }

    @Override
    public int getCount() {
        return rtImages.size();
    }

    @Override
    public RTImages getItem(int position) {
        return rtImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell gets its holder tagged, and a recycled one reads it back, so each branch sets
        // viewHolder exactly once and the Glide callbacks can capture it.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.image_list_cell, null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RTImages image = getItem(position);

        // A null image skips loading and clears the picture and spinner a recycled cell showed;
        // otherwise the progress bar is hidden from the Glide callbacks.
        if (image.getImage() != null) {
            Glide.with(context).load(image.getImage()).listener(new RequestListener<Object, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                    viewHolder.categoryProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    viewHolder.categoryProgress.setVisibility(View.GONE);
                    return false;
                }
            }).into(viewHolder.categoryImageView);
        } else {
            Glide.clear(viewHolder.categoryImageView);
            viewHolder.categoryProgress.setVisibility(View.GONE);
        }

        // Sizing depends on the list size. With a device height of 1920, two or more images each
        // get (1920 - 80) / 2 = 920, while a single image gets the device width by 1840.
        if ((rtImages != null) && (rtImages.size() >= 2)) {
            // Integer division drops any half pixel, so a height of 1919 gives 1839 / 2 = 919.
            viewHolder.categoryImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (RTUtils.getDeviceHeight(context) - 80) / 2));
        } else if ((rtImages != null) && (rtImages.size() == 1))
            viewHolder.categoryImageView.setLayoutParams(new FrameLayout.LayoutParams(RTUtils.getDeviceWidth(context), (RTUtils.getDeviceHeight(context) - 80)));

        return convertView;
    }

    /**
     * Passes the URL to the shared zoom view with false as the third argument, as the offers
     * adapter does.
     */
    public void showZoomedImage(String imageUrl) {
        RTUtils.showZoomedImage(context, imageUrl, false);
    }


    /**
     * Finds the cell's views once per inflated cell; getView then reads the image and progress
     * views from it.
     */
    class ViewHolder {
        private View view;
        private ImageView categoryImageView;
        private ProgressBar categoryProgress;
        private CardView cardView;
        private RelativeLayout mainContainer;
        private View shadowView;

        public ViewHolder(View view) {
            this.view = view;
            this.categoryImageView = (ImageView) view.findViewById(R.id.image_view);
            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.categoryProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
            this.mainContainer = (RelativeLayout) view.findViewById(R.id.main_container);
            this.shadowView = view.findViewById(R.id.shadow_view);
        }
    }
}
