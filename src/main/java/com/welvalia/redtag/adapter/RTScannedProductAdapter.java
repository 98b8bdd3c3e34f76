/*
 * Shows a list of scanned offer products, each row with a title in the saved language, the old and
 * offer price for the saved country, and the product code. A tap on a row's delete icon goes to
 * the ClickListener. removeAt drops a row and rebinds every row after it, so the positions their
 * delete listeners captured stay in step. Tapping a row builds a barcode image for the product
 * code with RTCreateBarcodeTask, bracketed by the activity's requestDidStart and requestDidFinish.
 * It then opens RTCardZoomActivity with that image.
 */
package com.welvalia.redtag.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTCardZoomActivity;
import com.welvalia.redtag.activity.RTScanedProductActivity;
import com.welvalia.redtag.api.response.RTOfferProductsResponse;
import com.welvalia.redtag.utils.RTCreateBarcodeTask;
import com.welvalia.redtag.utils.RTPreferenceUtils;

import java.util.List;

public class RTScannedProductAdapter extends RecyclerView.Adapter<RTScannedProductAdapter.ViewHolder> {

    private List<RTOfferProductsResponse.RTOfferProduct> rtScannedProducts;
    private Context context;
    private ClickListener clickListener;
    private boolean isFromCategory;
    /**
     * May be null; the row click then skips the start and finish calls on it and still builds the
     * barcode and opens the next screen.
     */
    private RTScanedProductActivity rtScanedProductActivity;


    public RTScannedProductAdapter(RTScanedProductActivity rtScanedProductActivity, List<RTOfferProductsResponse.RTOfferProduct> rtScannedProducts, Context context, ClickListener clickListener) {
        this.rtScannedProducts = rtScannedProducts;
        this.context = context;
        this.clickListener = clickListener;

        isFromCategory = isFromCategory;
        this.rtScanedProductActivity = rtScanedProductActivity;
    }

    @Override
    public RTScannedProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scanned_product_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RTScannedProductAdapter.ViewHolder holder, final int position) {
        final RTOfferProductsResponse.RTOfferProduct rtScannedProduct = rtScannedProducts.get(position);
        // The listener captures the position this row was bound at; it stays current only because
        // removeAt makes every later row bind again.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onclickPosition(rtScannedProduct, position);
            }
        });

        String productName;
        // A null language or any language other than Arabic (compared ignoring case) uses the
        // default title; only Arabic uses getTitleAr.
        if (RTPreferenceUtils.getLanguage(context) == null)
            productName = rtScannedProduct.getTitle();
        else if (RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic")) {
            productName = rtScannedProduct.getTitleAr();
        } else {
            productName = rtScannedProduct.getTitle();
        }

        holder.productName.setText(productName.trim());

        // Only prices whose country id equals the saved country id (ignoring case) are shown; if
        // several match, the last one's text is what stays, and if none does the row shows none.
        holder.productPrice.setText("");
        holder.productOfferPrice.setText("");
        for (int j = 0; j < rtScannedProduct.getPrices().size(); j++) {
            RTOfferProductsResponse.Price price = rtScannedProduct.getPrices().get(j);
            if (RTPreferenceUtils.getCountryId(context).equalsIgnoreCase(price.getCountryId())) {
                String currency;
                // The currency follows the same language rule as the title.
                if (RTPreferenceUtils.getLanguage(context) == null) {
                    currency = price.getCurrency();
                } else if (RTPreferenceUtils.getLanguage(context).equalsIgnoreCase("Arabic")) {
                    currency = price.getCurrencyAr();
                } else {
                    currency = price.getCurrency();
                }
                holder.productPrice.setText(currency + " " + price.getOldPrice());
                // The old price is struck through so it reads as the price before the offer, next
                // to the offer price below.
                holder.productPrice.setPaintFlags(holder.productPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.productOfferPrice.setText(currency + " " + price.getPrice());
            }
        }
        holder.productCode.setText(context.getString(R.string.product_code) + " - " + rtScannedProduct.getCode());
        // The code is kept on the row view as its tag and read back on click, so a recycled row
        // always uses the code of the product most recently bound to it.
        holder.mainContainer.setTag(rtScannedProduct.getCode());
        holder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row whose product has a null code does nothing on tap.
                if (view.getTag() != null) {

                    final String productCode = (String) view.getTag();

                    if (rtScanedProductActivity != null)
                        rtScanedProductActivity.requestDidStart();

                    RTCreateBarcodeTask rtCreateBarcodeTask = new RTCreateBarcodeTask(context, productCode, new RTCreateBarcodeTask.BarCodeScanner() {
                        @Override
                        public void getBarcode(Bitmap finalBitmap) {

                            // The finish call runs once the bitmap is ready, before the next
                            // screen starts, and pairs with the requestDidStart above.
                            if (rtScanedProductActivity != null)
                                rtScanedProductActivity.requestDidFinish();

                            Intent intent = new Intent(context, RTCardZoomActivity.class);
                            // The extras carry the barcode bitmap itself, a fixed page label and
                            // the product code under OFFER_ID.
                            intent.putExtra("CARD_IMAGE", finalBitmap);
                            intent.putExtra("PAGE", "scanned products");
                            intent.putExtra("OFFER_ID", productCode);
                            context.startActivity(intent);
                        }

                    });

                    rtCreateBarcodeTask.execute();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rtScannedProducts.size();
    }

    /**
     * Removes the product from the shared list, then notifyItemRangeChanged from that position
     * makes the rows after it bind again with their new positions. Example: with 4 items, removing
     * position 1 moves the old rows 2 and 3 to positions 1 and 2, and their delete taps then
     * report 1 and 2.
     */
    public void removeAt(int position) {
        rtScannedProducts.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, rtScannedProducts.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView productName;
        private TextView productPrice;
        private TextView productOfferPrice;


        private ImageView delete;
        private LinearLayout mainContainer;
        private TextView productCode;

        public ViewHolder(View view) {
            super(view);

            productName = (TextView) view.findViewById(R.id.cart_product_name);

            productPrice = (TextView) view.findViewById(R.id.cart_product_price);

            productOfferPrice = (TextView) view.findViewById(R.id.cart_product_offer_price);


            delete = (ImageView) view.findViewById(R.id.cart_product_delete);

            mainContainer = (LinearLayout) view.findViewById(R.id.main_container);

            productCode = (TextView) view.findViewById(R.id.cart_product_code);
        }
    }

    /**
     * Receives the product and the position it was bound at when that row's delete icon is tapped.
     */
    public interface ClickListener {
        void onclickPosition(RTOfferProductsResponse.RTOfferProduct rtScannedProduct, int position);
    }
}
