/*
 * Shows a user's loyalty points as a single ViewPager page. instantiateItem inflates
 * adapter_bottom, wraps it in an OfferViewHolder and hands it to manageViewState. manageViewState
 * first calls setPint, which wires the info taps to the PagerClickCallbacl and fills in the tier,
 * point count, currency worth and currency label. It then uses the position to choose between the
 * points block and the tier-progress block. The points object is shared state set by the
 * constructor or by setPoints, and a new value shows only on pages built afterwards. The user's
 * tier and language are read from RTPreferenceUtils, not from the points object.
 */
package com.welvalia.redtag.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTTier;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

public class RTBottomSliderAdapter extends PagerAdapter {
    /**
     * Loyalty data read each time instantiateItem builds a page; setPoints does not call
     * notifyDataSetChanged, so pages already built keep the old values.
     */
    private RTMyPointsResponse.TFMyPoints points;


    public void setPoints(RTMyPointsResponse.TFMyPoints points) {
        this.points = points;
    }

    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    private final Activity context;

    /**
     * Receives every info tap wired in setPint and has no default, so setCallback must run before
     * the user can tap.
     */
    private PagerClickCallbacl callaback;

    public RTBottomSliderAdapter(Activity context, RTMyPointsResponse.TFMyPoints points) {
        this.context = context;
        this.points = points;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Inflates without attaching, then adds the view by hand; the same view is returned as the
        // page key, which isViewFromObject compares by identity and destroyItem removes.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adapter_bottom, container, false);
        container.addView(view);

        OfferViewHolder holder = new OfferViewHolder(view);
        manageViewState(holder, position, points);

        return view;
    }

    public void setCallback(PagerClickCallbacl callaback) {
        this.callaback = callaback;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A count of one means the pager builds only position 0.
        return 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Looks up once per page every view that setPint and manageViewState touch; a field is null if
     * the layout has no view with that id.
     */
    class OfferViewHolder {
        public View pointInfo, tierinfo, info, infoSecond, pointContainer, tierContainer, currentTier;
        public TextView myPoint, currency, myPointInCurrency, myCurrentPoint, myCurrentTier, pointRequiredtoUpgrade, userTier, pointPlatinum;


        public OfferViewHolder(View itemView) {
            pointInfo = itemView.findViewById(R.id.point_info);
            tierinfo = itemView.findViewById(R.id.currency_layout);
            userTier = (TextView) itemView.findViewById(R.id.user_tier);

            pointPlatinum = (TextView) itemView.findViewById(R.id.my_points_platinum);

            myPoint = (TextView) itemView.findViewById(R.id.my_points);
            currency = (TextView) itemView.findViewById(R.id.currency);
            myPointInCurrency = (TextView) itemView.findViewById(R.id.point_equivalent);
            myCurrentPoint = (TextView) itemView.findViewById(R.id.my_current_points);
            myCurrentTier = (TextView) itemView.findViewById(R.id.current_tier);
            info = itemView.findViewById(R.id.point_info_container);
            infoSecond = itemView.findViewById(R.id.current_point_info_container);
            pointRequiredtoUpgrade = (TextView) itemView.findViewById(R.id.point_required_to_upgrade);

            tierContainer = itemView.findViewById(R.id.bottom_point_layout_platinum);
            pointContainer = itemView.findViewById(R.id.point_container);
            currentTier = itemView.findViewById(R.id.current_tier_layout);

        }
    }

    /**
     * All steps run in one try block, so the first exception (such as a non-numeric points string)
     * is only printed. Listeners set before it stay, and views after it keep their layout text.
     */
    public void setPint(final OfferViewHolder holder, RTMyPointsResponse.TFMyPoints points) {
        try {
            // Both info containers forward to onClickInfo; for Gold and Silver users on position
            // 1, manageViewState later replaces the info listener with an empty one.
            holder.infoSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callaback.onClickInfo();
                }
            });

            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callaback.onClickInfo();
                }
            });
            holder.pointInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    callaback.onClickPointInfo();


                }
            });
            holder.tierinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callaback.onClickTierInfo();


                }
            });
            // The texts are filled only when preferences hold a stored point value, yet the
            // listeners above are already set either way.
            if (RTPreferenceUtils.getPoint(context) != null) {
                RTPreferenceUtils.getPoint(context);

                // Exact, case-sensitive matches; any other slab value, such as "gold" in lower
                // case, falls back to the Silver label.
                if (points.getCurrentSlab().equals("Silver")) {
                    RTUtils.setValueToView(holder.userTier, context.getString(R.string.silver));
                } else
                if (points.getCurrentSlab().equals("Gold")) {
                    RTUtils.setValueToView(holder.userTier, context.getString(R.string.gold));
                } else if (points.getCurrentSlab().equals("Platinum")) {
                    RTUtils.setValueToView(holder.userTier, context.getString(R.string.platinum));
                } else {
                    RTUtils.setValueToView(holder.userTier, context.getString(R.string.silver));
                }

                RTUtils.setValueToView(holder.myPoint, points.getPoints());
                RTUtils.setValueToView(holder.myCurrentPoint, points.getPoints());
                // This tier text comes from the stored user slab in upper case, not from
                // getCurrentSlab, so it can differ from userTier above.
                RTUtils.setValueToView(holder.myCurrentTier, RTPreferenceUtils.getUserSlab(context).toUpperCase());
                RTUtils.setValueToView(holder.pointPlatinum, points.getPoints());

                // Both start as the raw point count. pointWorth then becomes points divided by
                // currency_to_points: 500 points at a rate of "100" gives 5.0. Zero points skips
                // the division and stays 0. A zero rate with non-zero points gives Infinity rather
                // than throwing.
                float pointWorth = Float.parseFloat(points.getPoints());
                float available_points = Float.parseFloat(points.getPoints());
                float currencyToPoints = Float.parseFloat(points.getCurrency_to_points());
                if (pointWorth != 0) {
                    pointWorth = pointWorth / currencyToPoints;

                }
                // getFormattedPointWorth receives both the raw count and the converted value, for
                // example 500 and 5.0.
                RTUtils.setValueToView(holder.myPointInCurrency, RTUtils.getFormattedPointWorth(available_points, pointWorth, context));


                // Case-sensitive match, as in manageViewState's language checks.
                if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
                    // Arabic uses the currency_ar name, and every other language uses the default
                    // currency name.
                    RTUtils.setValueToView(holder.currency, points.getCurrency_ar());

                } else {
                    RTUtils.setValueToView(holder.currency, points.getCurrency());
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the points before calling setPint, so a non-numeric string throws here, outside
     * setPint's try block and out of instantiateItem. A null string leaves pointInt at 0.
     */
    public void manageViewState(OfferViewHolder holder, int position, RTMyPointsResponse.TFMyPoints points) {
        int pointInt = 0;
        if (points.getPoints() != null) {
            pointInt = Integer.parseInt(points.getPoints());
        }
        setPint(holder, points);
        // Position 0 shows the points block and hides the Platinum tier block.
        if (position == 0) {
            holder.pointContainer.setVisibility(View.VISIBLE);
            holder.tierContainer.setVisibility(View.GONE);


        } else if (position == 1) {
            holder.pointContainer.setVisibility(View.GONE);

            // Platinum users get the tier block, faded to full opacity and made visible.
            if ("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(context))) {

                holder.tierContainer.animate().alpha(1);
                holder.tierContainer.setVisibility(View.VISIBLE);

            } else {
                // Gold and Silver users see the current-tier block and a message with the amount
                // needed to reach the next tier.
                holder.currentTier.setVisibility(View.VISIBLE);
                if ("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(context))) {
                    holder.info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    String pointRequired = context.getString(R.string.aed_more_to_reach_platinum);

                    // Keeps the last getTierLimit entry whose slug matches Platinum, ignoring
                    // case; at least one must exist, or slab stays null before the subtraction.
                    RTTier slab = null;
                    for (int i = 0; i < points.getTierLimit().size(); i++) {
                        if (points.getTierLimit().get(i).getSlug().equalsIgnoreCase("Platinum")) {
                            slab = points.getTierLimit().get(i);

                        }
                    }
                    // For example, a lower limit of 5000 with 3200 points leaves 1800, and a
                    // points_to_currency of 2 turns that into 3600. A user already above the limit
                    // gets a negative value.
                    int reachAmount = slab.getLower_limit() - pointInt;

                    int points_to_currency = Integer.parseInt(points.getPoints_to_currency());
                    int reachAmountInCurrency = reachAmount;

                    if (reachAmount != 0) {
                        reachAmountInCurrency = reachAmount * points_to_currency;

                    }
                    // The string resource uses # for the amount, $ for the currency name and ^ for
                    // the tier name; String.replace swaps every occurrence.
                    pointRequired = pointRequired.replace("#", "" + reachAmountInCurrency);

                    String msg;
                    // A case-sensitive language match, unlike the equalsIgnoreCase checks used
                    // elsewhere.
                    if ("Arabic".equals(RTPreferenceUtils.getLanguage(context))) {

                        msg = pointRequired.replace("$", points.getCurrency_ar());
                    } else {
                        msg = pointRequired.replace("$", points.getCurrency());
                    }
                    // The tier name is inserted in English whatever the language.
                    msg = msg.replace("^", "Platinum");
                    holder.pointRequiredtoUpgrade.setText(msg);
                } else if ("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(context))) {
                    holder.info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    String pointRequired = context.getString(R.string.aed_more_to_reach_gold);


                    // Same steps as the Gold branch but aims at the Gold entry: a Gold lower limit
                    // of 1000 with 400 points gives 600, then times the rate.
                    RTTier slab = null;
                    for (int i = 0; i < points.getTierLimit().size(); i++) {
                        if (points.getTierLimit().get(i).getSlug().equalsIgnoreCase("Gold")) {
                            slab = points.getTierLimit().get(i);

                        }
                    }
                    int reachAmount = slab.getLower_limit() - pointInt;

                    int points_to_currency = Integer.parseInt(points.getPoints_to_currency());
                    int reachAmountInCurrency = reachAmount;

                    if (reachAmount != 0) {
                        reachAmountInCurrency = reachAmount * points_to_currency;

                    }
                    pointRequired = pointRequired.replace("#", "" + reachAmountInCurrency);

                    String msg;
                    if ("Arabic".equals(RTPreferenceUtils.getLanguage(context))) {

                        msg = pointRequired.replace("$", points.getCurrency_ar());
                    } else {
                        msg = pointRequired.replace("$", points.getCurrency());
                    }

                    msg = msg.replace("^", "Gold");
                    holder.pointRequiredtoUpgrade.setText(msg);

                }
            }
        }
    }


    /**
     * One callback per tappable area: the info containers, the point info and the tier info.
     */
    public interface PagerClickCallbacl {

        void onClickInfo();

        void onClickPointInfo();

        void onClickTierInfo();

    }
}
