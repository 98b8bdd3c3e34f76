/*
 * Shows a list of RTImages as image cards in a RecyclerView, with Glide loading each image.
 * isFromCategory and isFromList choose the mode: category cards are half the device width tall,
 * list mode shows tall images with a favourite star, and otherwise the cards are square. Tapping a
 * card passes its position, a child list, a localised title and an external link to the
 * ClickListener. The star reports the tapped item through onFavoriteClicked. imageData is the
 * caller's list by reference: setData swaps it without a refresh, while removeAndNotify removes
 * from it and refreshes every row.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTImages;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class RTCategoryAdapter extends RecyclerView.Adapter<RTCategoryAdapter.ViewHolder> {

    /**
     * isFromCategory sets card sizing and which child list a tap returns; isFromList adds the
     * favourite star and the tall image size.
     */
    private boolean isFromWishList;
    private boolean isFromList;
    private ArrayList<RTImages> imageData;
    private boolean isFromCategory;


    private Context context;
    private ClickListener clickListener;

    /**
     * Does not notify the adapter, so the caller must call a notify method afterwards.
     */
    public void setData(ArrayList<RTImages> imagedata) {
        this.imageData = imagedata;
    }

    public RTCategoryAdapter(boolean isFromWishList, boolean isFromList, boolean isFromCategory, ArrayList<RTImages> imagedata, Context context, ClickListener listener) {

        this.imageData = imagedata;
        this.context = context;
        this.clickListener = listener;
        this.isFromCategory = isFromCategory;
        this.isFromList = isFromList;
        this.isFromWishList = isFromWishList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.image_list_cell, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Category mode hides the progress bar at once and sets the height to half the device
        // width, so a 1080-pixel-wide screen gives 540.
        if (isFromCategory) {
            holder.categoryProgress.setVisibility(View.GONE);
            holder.shadowView.setVisibility(View.VISIBLE);
            holder.categoryImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RTUtils.getDeviceWidth(context) / 2));
        }

        // Outside category mode, images are square: with two or more items they match the parent
        // width with height equal to the device width; a single item gets an explicit width by
        // width. An empty list matches neither branch.
        if (imageData != null && imageData.size() >= 2 && !isFromCategory) {
            holder.categoryImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RTUtils.getDeviceWidth(context)));
        } else if (imageData != null && imageData.size() == 1 && !isFromCategory) {
            holder.categoryImageView.setLayoutParams(new FrameLayout.LayoutParams(RTUtils.getDeviceWidth(context), RTUtils.getDeviceWidth(context)));

        }

        // Outside category mode the first card is flat, with no margin, elevation or radius. Every
        // other card gets all three from dimens, so each recycled card has all of them set again.
        if (!isFromCategory && position == 0) {
            // The inner braces are an instance initializer of an anonymous LayoutParams subclass,
            // used to set the margins at construction.
            holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) {{
                setMargins(0, 0, 0, 0);
            }});
            holder.shadowView.setVisibility(View.INVISIBLE);
            holder.cardView.setCardElevation(0);
            holder.cardView.setRadius(0);

        } else if (!isFromCategory) {
            holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) {{
                setMargins(0, (int) context.getResources().getDimension(R.dimen.card_top_mar), 0, 0);
            }});
            holder.cardView.setCardElevation(context.getResources().getDimension(R.dimen.card_elv));
            holder.cardView.setRadius(context.getResources().getDimension(R.dimen.card_red));
            holder.shadowView.setVisibility(View.VISIBLE);
        }

        String imageUrl;
        // Exact match on the stored language; Arabic picks image_ar.
        if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
            imageUrl = imageData.get(position).getImage_ar();
        } else {
            imageUrl = imageData.get(position).getImage();
        }

        // Both callbacks hide the progress bar and return false, so Glide still displays the image
        // or its failure. The holder and position are those captured at this bind.
        Glide.with(context)
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.categoryProgress.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.categoryProgress.setVisibility(View.GONE);
                        // On API 21 and up the shadow shows unless the list has one item, and is
                        // always hidden at position 0; on older versions it is always hidden.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (imageData.size() != 1) {
                                holder.shadowView.setVisibility(View.VISIBLE);
                            }

                            if (position == 0) {
                                holder.shadowView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.shadowView.setVisibility(View.GONE);
                        }

                        return false;
                    }
                })
                .into(holder.categoryImageView);


        // The position is stored in the tag so the click handler reads the bound position when the
        // tap happens.
        holder.mainContainer.setTag(position);
        holder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (Integer) view.getTag();


                // Category mode returns the item's subcats, list mode returns the whole list, and
                // otherwise it returns the item's images.
                ArrayList<RTImages> subCategories = isFromCategory ? imageData.get(position).getSubcats() : isFromList ? imageData : imageData.get(position).getImages();
                // A null language falls back to the English title; Arabic, in any case, picks
                // title_ar.
                String title = RTPreferenceUtils.getLanguage(context) == null ? imageData.get(position).getTitle() : RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? imageData.get(position).getTitle_ar() : imageData.get(position).getTitle();

                String category_external_link = RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic") ? imageData.get(position).getCategory_external_link_ar() : imageData.get(position).getCategory_external_link();

                clickListener.onclickPosition(position, subCategories, title, category_external_link);

            }
        });

        // List mode overrides the sizes set above: height is 1.575 times the device width, so 1000
        // pixels gives 1575. The star icon follows getLiked.
        if (isFromList) {
            holder.categoryImageView.setLayoutParams(new FrameLayout.LayoutParams(RTUtils.getDeviceWidth(context), (int) (RTUtils.getDeviceWidth(context) * 1.575)));
            holder.imgAddtoFavorite.setVisibility(View.VISIBLE);
            holder.imgAddtoFavorite.setImageResource(imageData.get(position).getLiked() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            holder.imgAddtoFavorite.setOnClickListener(v -> clickListener.onFavoriteClicked(position, imageData.get(position)));

        }

    }


    public interface ClickListener {
        void onclickPosition(int position, ArrayList<RTImages> subCategories, String title, String externalLink);

        void onFavoriteClicked(int position, RTImages image);
    }

    @Override
    public int getItemCount() {
        // Requires imageData to be non-null.
        return imageData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView categoryImageView;
        private ImageView imgAddtoFavorite;
        private ProgressBar categoryProgress;
        private RelativeLayout mainContainer;
        private View view, shadowView, tooltip;
        private CardView cardView;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            categoryImageView = (ImageView) view.findViewById(R.id.image_view);
            imgAddtoFavorite = (ImageView) view.findViewById(R.id.addTofavourite);
            cardView = (CardView) view.findViewById(R.id.card_view);
            categoryProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
            mainContainer = (RelativeLayout) view.findViewById(R.id.main_container);
            tooltip = view.findViewById(R.id.tooltip);
            shadowView = view.findViewById(R.id.shadow_view);
        }
    }

    public RTImages getItem(int position) {
        return imageData.get(position);
    }

    /**
     * A full refresh rebinds every row, so the positions stored in tags and captured by the star
     * listener match the shortened list.
     */
    public void removeAndNotify(int position) {
        this.imageData.remove(position);
        notifyDataSetChanged();
    }
}
