/*
 * Binds each payment method to a row showing an icon and a title, and reports taps back as that
 * method's payType code. PayType.typeOfValue maps the numeric code to an enum that picks the icon.
 * The constructor stores the caller's list object itself, and the click listener is optional and
 * set after construction.
 */
package com.jieli.remarry.pay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.pay.PayType;
import com.jieli.remarry.pay.entity.PayTypeEntity;

import java.util.List;

/**
 *  支付方式适配器
 */
public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.PayTypeViewHolder> {

    /**
     * The list object passed in; it may be null, which getItemCount treats as empty.
     */
    private List<PayTypeEntity.PayMethodEntity> payMethods;

    private OnPayTypeClickListener listener;

    public PayTypeAdapter(List<PayTypeEntity.PayMethodEntity> payTypes) {
        this.payMethods = payTypes;
    }

    @Override
    public PayTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_type_layout, parent, false);
        return new PayTypeViewHolder(convertView);
    }

    public void setOnPayTypeClickListener(OnPayTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PayTypeViewHolder holder, int position) {
        final PayTypeEntity.PayMethodEntity item = payMethods.get(position);
        // Codes that match none of these four cases set no icon.
        switch (PayType.typeOfValue(item.payType)) {
            case WeChatPay:
                holder.iconView.setImageResource(R.mipmap.icon_weixin_pay);
                break;
            case AliPay:
                holder.iconView.setImageResource(R.mipmap.icon_alipay);
                break;
            case AliWapPay:
                holder.iconView.setImageResource(R.mipmap.icon_ali_wap_pay);
                break;
            case UnionPay:
                holder.iconView.setImageResource(R.mipmap.icon_union_pay);
                break;
        }
        holder.titleView.setText(item.title);
        // A new listener per bind captures this row's item, so a recycled row reports the code it
        // currently shows.
        holder.payItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onPayTypeClick(item.payType);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return payMethods != null ? payMethods.size() : 0;
    }

    /**
     * Looks up the three child views once per inflated row, so binding needs no further lookups.
     */
    class PayTypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private View payItemView;

        PayTypeViewHolder(View itemView) {
            super(itemView);
            payItemView = itemView.findViewById(R.id.pay_item_view);
            iconView = (ImageView) itemView.findViewById(R.id.pay_icon_view);
            titleView = (TextView) itemView.findViewById(R.id.pay_type_tv);
        }
    }

    public interface OnPayTypeClickListener {
        void onPayTypeClick(int payType);
    }
}
