/*
 * Binds a list of social-wall entries into RecyclerView rows, each showing one image loaded with
 * Glide and a progress spinner that is hidden once the load succeeds or fails. The list reference
 * can be swapped through setTrendingList, and getItemCount and onBindViewHolder read whichever
 * list is current. A static helper formats BigDecimal values as text. Private helpers can run a
 * slide-in animation at most once per row position and mask a bitmap into a rounded rectangle with
 * selectively squared corners.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTSocialWallResponse;
import com.welvalia.redtag.fragments.RTTrendingFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

public class RTTrendingAdapter extends RecyclerView.Adapter<RTTrendingAdapter.ViewHolder> {

    private Context context;
    private List<RTSocialWallResponse.RTSocialWall> rtSocialWalls;
    private RTTrendingFragment rtTrendingFragment;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public RTTrendingAdapter(Context context, List<RTSocialWallResponse.RTSocialWall> rtSocialWalls,
                             RTTrendingFragment rtTrendingFragment){

        this.context = context;
        this.rtSocialWalls = rtSocialWalls;
        this.rtTrendingFragment = rtTrendingFragment;
    }

    /**
     * Only replaces the reference; getItemCount and onBindViewHolder read the new list the next
     * time they run.
     */
    public void setTrendingList(List<RTSocialWallResponse.RTSocialWall> rtSocialWalls){
        this.rtSocialWalls = rtSocialWalls;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView trendingImage;
        private ProgressBar trendingProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            trendingImage = (ImageView) itemView.findViewById(R.id.trending_image);
            trendingProgress = (ProgressBar) itemView.findViewById(R.id.trending_progress);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Throws if position is outside the current list, so the list and the item count must stay
        // in step.
        final RTSocialWallResponse.RTSocialWall rtSocialWall = rtSocialWalls.get(position);
        Glide.with(context).load(rtSocialWall.getImage()).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Glide calls this on a failed load and onResourceReady on success, so the spinner
                // is hidden in both cases; returning false lets Glide still apply its normal error
                // handling to the target.
                holder.trendingProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide place the drawable into trendingImage itself.
                holder.trendingProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.trendingImage);
    }

    /**
     * Whole values drop their fraction, so 5.00 gives "5"; otherwise the value is rounded away
     * from zero to two places, so 2.341 gives "2.35" and -2.341 gives "-2.35". A null argument
     * throws NullPointerException, which this method does not catch.
     */
    public static String convertDecimalToString(BigDecimal decimalValue) {
        String result;
        try {
            // Throws ArithmeticException whenever the fractional part is nonzero, which sends the
            // value to the rounding branch.
            BigInteger anInteger = decimalValue.toBigIntegerExact();
            result = anInteger.toString();
        } catch (java.lang.ArithmeticException ex) {
            BigDecimal scaledValue = decimalValue.setScale(2, BigDecimal.ROUND_UP);
            result = scaledValue.toPlainString();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return rtSocialWalls.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Clears any animation left on the detached view; setAnimation is never called here.
        clearAnimation(holder);
    }

    private void clearAnimation(ViewHolder holder) {
        holder.itemView.clearAnimation() ;
    }

    /**
     * Animates only positions beyond any already animated, so rows that scroll back into view do
     * not slide in again.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Paints an opaque rounded rectangle of width by height, then draws the bitmap with SRC_IN so
     * that only pixels inside that shape remain. Each corner flag set to true fills that quadrant,
     * which leaves that corner square instead of rounded.
     */
    private void setRoundedCornerBitmap(ImageView imageView, Context context, Bitmap bitmap, int pixels,
                                        int width, int height, boolean topLeft, boolean topRight,
                                        boolean bottomLeft, boolean bottomRight) {
        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The radius is given in dp-like units and scaled by screen density; for example, 8 with
        // density 2.0 gives a 16 px radius.
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels*densityMultiplier;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so areas outside the shape stay transparent
        // after the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        //draw rounded rectangle
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //square off the upper left corner if set
        if(topLeft) {
            // Each quadrant is half the width and half the height, using integer division; for
            // example, 101 by 51 gives 50 by 25.
            canvas.drawRect(0, 0, width/2, height/2, paint);
        }
        //square off the upper right corner if set
        if(topRight) {
            canvas.drawRect(width/2, 0, width, height/2, paint);
        }
        //square off the lower left corner if set
        if (bottomLeft) {
            canvas.drawRect(0, height/2, width/2, height, paint);
        }
        //square off the lower right corner if set
        if (bottomRight) {
            canvas.drawRect(width/2, height/2, width, height, paint);
        }

        //draw the bitmap clipped to the shape drawn above
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The bitmap is drawn at the origin unscaled, so a source larger than width by height is
        // cropped and a smaller one leaves transparent margins.
        canvas.drawBitmap(bitmap, 0,0, paint);

        imageView.setImageBitmap(output);
    }

}
