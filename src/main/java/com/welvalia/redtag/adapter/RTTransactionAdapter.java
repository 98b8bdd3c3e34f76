/*
 * Lists transactions, each row showing the amount, the billing date formatted by RTUtils, the
 * invoice number and the issued points. A status marker is shown only for returns.
 * onBindViewHolder passes every bind to bindTransaction, which reads the transaction at that
 * position from the list given to the constructor.
 */
package com.welvalia.redtag.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.Transaction;
import com.welvalia.redtag.utils.RTUtils;

import java.util.List;

public class RTTransactionAdapter extends RecyclerView.Adapter<RTTransactionAdapter.TransactionViewHolder> {
    private final Activity context;

    private List<Transaction> transactionData;

    public RTTransactionAdapter(Activity context, List<Transaction> transactionData) {
        this.context = context;
        this.transactionData = transactionData;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_list_item, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        // Binding is delegated to bindTransaction.
        bindTransaction(position, holder);
    }

    @Override
    public int getItemCount() {
        return transactionData.size();
    }

    /**
     * The type check puts the constant first, so a null type hides the marker instead of throwing.
     * The marker is set on every bind, so a recycled row never keeps the return marker of an
     * earlier transaction.
     */
    public void bindTransaction(int position, TransactionViewHolder holder) {
        Transaction transaction = transactionData.get(position);

        holder.transactionAmount.setText(transaction.getAmount());
        holder.transactionDate.setText(RTUtils.getFormattedDate(transaction.getBillingTime()));
        holder.invoiceNumber.setText(transaction.getNumber());
        holder.ponts.setText(transaction.getPoints().getIssued());
        if ("RETURN".equals(transaction.getType())) {
            holder.transactionStatus.setVisibility(View.VISIBLE);
        } else {
            holder.transactionStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Ids are the positions themselves, so an id names a row slot, not a particular transaction.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class TransactionViewHolder extends RecyclerView.ViewHolder {
        public TextView transactionDate;
        public TextView transactionAmount;
        public TextView transactionPoint;
        public TextView invoiceNumber;
        public TextView ponts;
        public TextView transactionStatus;

        public TransactionViewHolder(View view) {
            super(view);
            transactionDate = view.findViewById(R.id.transaction_date);
            transactionAmount = view.findViewById(R.id.transaction_amount);
            transactionPoint = view.findViewById(R.id.transaction_point);
            invoiceNumber = view.findViewById(R.id.invoice_number);
            ponts = view.findViewById(R.id.transaction_point);
            transactionStatus = view.findViewById(R.id.transaction_status);
        }
    }
}
