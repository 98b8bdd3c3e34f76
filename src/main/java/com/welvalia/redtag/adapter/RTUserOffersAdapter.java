/*
 * Fills a ListView-style list of user coupons, showing each coupon's code, description and
 * formatted expiry date. Rows are recycled through an OfferViewHolder kept in the row's tag.
 * Tapping a row reads the coupon code stored on its container, tells the offers fragment that a
 * request has started, and runs RTCreateBarcodeTask. When that task hands back the barcode bitmap,
 * the fragment is told that the request has finished, and RTCardZoomActivity opens with the
 * bitmap, a page marker and the code.
 */
package com.welvalia.redtag.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTCardZoomActivity;
import com.welvalia.redtag.api.response.RTUserOfferResponse;
import com.welvalia.redtag.fragments.RTOffersFragment;
import com.welvalia.redtag.utils.RTCreateBarcodeTask;
import com.welvalia.redtag.utils.RTUtils;

import java.util.List;

public class RTUserOffersAdapter extends BaseAdapter {

    private final Activity context;
    private List<RTUserOfferResponse.Coupon> offerData;
    private RTOffersFragment rtOffersFragment;

    public RTUserOffersAdapter(Activity context, List<RTUserOfferResponse.Coupon> offerData,
                               RTOffersFragment rtOffersFragment) {
        this.context = context;
        this.offerData = offerData;
        this.rtOffersFragment = rtOffersFragment;
    }

    @Override
    public int getCount() {
        return offerData.size();
    }

    @Override
    public RTUserOfferResponse.Coupon getItem(int position) {
        return offerData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so IDs are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OfferViewHolder holderObj;

        // A null convertView means a fresh row is needed; otherwise the holder cached in the tag
        // is reused, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with no parent means the layout's root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.adapter_user_offer, null);
            holderObj = new OfferViewHolder(convertView);
            convertView.setTag(holderObj);
        } else {
            holderObj = (OfferViewHolder) convertView.getTag();
        }

        final RTUserOfferResponse.Coupon couponObj = getItem(position);

        holderObj.offerExpDate.setText(RTUtils.getNotificationDate(couponObj.getValidTill()));
        holderObj.offerDes.setText(couponObj.getSeriesName());
        holderObj.offerID.setText(couponObj.getCode());
        // The code is stored on the container and read back on click, so a recycled row always
        // opens the coupon it currently shows, not the one it held before.
        holderObj.mainContainer.setTag(couponObj.getCode());
        holderObj.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    final String couponCode = (String) v.getTag();
                    // Paired with requestDidFinish in the barcode callback; if the task never
                    // calls back, the finish call never happens.
                    rtOffersFragment.requestDidStart();
                    new RTCreateBarcodeTask(context, couponCode, new RTCreateBarcodeTask.BarCodeScanner() {
                        @Override
                        public void getBarcode(Bitmap barcodeBitmap) {
                            rtOffersFragment.requestDidFinish();
                            final Intent intent = new Intent(context, RTCardZoomActivity.class);
                            // The bitmap travels inside the Intent extras, so its size counts
                            // toward the Intent's transaction size.
                            intent.putExtra("CARD_IMAGE", barcodeBitmap);
                            intent.putExtra("PAGE", "Offer");
                            intent.putExtra("OFFER_ID", couponCode);
                            context.startActivity(intent);
                        }
                    }).execute();
                }

            }
        });

        return convertView;
    }

    class OfferViewHolder {
        public TextView offerID;
        public TextView offerExpDate;
        public TextView offerDes;
        private RelativeLayout mainContainer;

        public OfferViewHolder(View v) {
            mainContainer = (RelativeLayout) v.findViewById(R.id.main_container);
            offerID = (TextView) v.findViewById(R.id.offers_id_text);
            offerExpDate = (TextView) v.findViewById(R.id.offers_exp_date);
            offerDes = (TextView) v.findViewById(R.id.offer_des);
        }
    }

}
