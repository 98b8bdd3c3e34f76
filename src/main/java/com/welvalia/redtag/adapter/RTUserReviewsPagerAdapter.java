/*
 * Supplies ViewPager pages that each show one user review: name, date, rating stars and the review
 * text. The text is clipped to two lines, and a "view all" link appears only when the review is
 * longer than that. Tapping the link passes the review to the ReviewListener. Each page's inflated
 * root view is both added to the pager and returned as the page key, and destroyItem removes that
 * same view.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.response.RTUserReviews;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.kikt.view.CustomRatingBar;

import java.util.List;

public class RTUserReviewsPagerAdapter extends PagerAdapter {

    private Context context;
    private List<RTUserReviews> userReviews;
    private LayoutInflater inflater;
    private ReviewListener listener;

    public RTUserReviewsPagerAdapter(Context context, List<RTUserReviews> userReviews,
                                     ReviewListener listener){

        this.context = context;
        this.userReviews = userReviews;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return userReviews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view itself, and the cast assumes the layout's root is a
        // LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.adapter_user_review, collection, false);

        TextView userName = (TextView)itemView.findViewById(R.id.user_name);
        TextView reviewDate = (TextView)itemView.findViewById(R.id.review_date);
        final TextView userReview = (TextView) itemView.findViewById(R.id.reviewMsg);
        final TextView viewAll = (TextView) itemView.findViewById(R.id.vieAll);
        viewAll.setPaintFlags(viewAll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        CustomRatingBar ratingBar = (CustomRatingBar) itemView.findViewById(R.id.review_rating);

        // For Arabic, the rating bar is mirrored horizontally so that stars fill from the right.
        if(RTPreferenceUtils.getLanguage(context).equals("Arabic"))
        {
            ratingBar.setScaleX(-1f);
            ratingBar.setScaleY(1f);
            ratingBar.setTranslationX(1);
        }

        final RTUserReviews review = userReviews.get(position);

        RTUtils.setValueToView(reviewDate, review.getDate());
        RTUtils.setValueToView(userName, RTUtils.getLocaltime(review.getUserName()));
        RTUtils.setValueToView(userReview, RTUtils.getLocaltime(review.getUserReview()));

        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickReview(review);
            }
        });
        // Line counts are known only after layout, so the check waits for the first global layout
        // and then removes itself so that it runs once.
        userReview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                userReview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The full line count is read before setMaxLines(2) caps the text; for example, a
                // five-line review ellipsizes and shows "view all", while a two-line review hides
                // the link.
                int lineCount = userReview.getLineCount();
                userReview.setMaxLines(2);
                if(lineCount > 2) {
                    userReview.setEllipsize(TextUtils.TruncateAt.END);
                    viewAll.setVisibility(View.VISIBLE);
                } else {
                    viewAll.setVisibility(View.GONE);
                }
            }
        });

        ratingBar.setStars(review.getRating());

        ((ViewPager) collection).addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((LinearLayout) view);
    }

    public interface ReviewListener {
        public void onClickReview(RTUserReviews review);
    }

}
