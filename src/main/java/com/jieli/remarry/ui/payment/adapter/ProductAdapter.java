/*
 * Lists purchasable products and keeps exactly one of them marked as selected, tracked by product
 * id rather than by position. The constructor preselects the first product. Tapping a row stores
 * that row's product id and calls notifyDataSetChanged, which redraws the list. During that
 * redraw, getView reports the product whose id matches to the listener. Because the report comes
 * from getView, the listener can also be called on any later redraw of the selected row, not only
 * after a tap. The first row gets orange styling, and every other row gets blue styling with the
 * layout's own price colour.
 */
package com.jieli.remarry.ui.payment.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.payment.entity.ProductEntity;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

    public interface OnProductSelectListener {
        void onProductSelected(ProductEntity product);
    }

    private Context context;
    /**
     * -1 stands for no selection. If the product list is empty it stays -1, and no row shows as
     * checked unless some product has id -1.
     */
    private int selectedProductId = -1;
    private List<ProductEntity> products = new ArrayList<>();
    private OnProductSelectListener listener;

    public ProductAdapter(Context context, List<ProductEntity> products, OnProductSelectListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
        // products must be non-null here, because size() is called on it in the constructor.
        if (products.size() > 0) {
            selectedProductId = products.get(0).productId;
        }
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the adapter before the
     * new check mark or listener call appears.
     */
    public void setSelectedProductId(int selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductEntity product = products.get(position);
        ProductViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
            holder = new ProductViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // The strings are joined into display text: month "12" shows as "12个月" and realPrice "98"
        // shows as "¥98".
        holder.monthView.setText(product.month + "个月");
        holder.realPriceView.setText("¥" + product.realPrice);
        // Both branches set visibility because a recycled row may still show the previous
        // product's discount.
        if (!TextUtils.isEmpty(product.discount)) {
            holder.discountView.setText(product.discount);
            holder.discountView.setVisibility(View.VISIBLE);
        } else {
            holder.discountView.setVisibility(View.GONE);
        }

        // Only position 0 is styled differently, whatever its price or selection state.
        if (position == 0) {
            holder.memberIconView.setImageResource(R.mipmap.icon_member_buy_orange);
            holder.realPriceView.setTextColor(ContextCompat.getColor(context, R.color.app_base_color));
        } else {
            holder.memberIconView.setImageResource(R.mipmap.icon_member_buy_blue);
            // The colour is restored explicitly, because a recycled row that was once position 0
            // would otherwise keep the base colour.
            holder.realPriceView.setTextColor(holder.defaultPriceColor);
        }

        // The listener is told about the selected product while its row is being bound, so it
        // fires only when that row is actually drawn.
        if (product.productId == selectedProductId) {
            if (listener != null) {
                listener.onProductSelected(product);
            }
            holder.checkView.setImageResource(R.mipmap.cb_sel);
        } else {
            holder.checkView.setImageResource(R.mipmap.cb_nor);
        }

        // A new listener is set on every bind so that it captures this row's product and replaces
        // the one left on a recycled view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to the analytics agent before the selection changes.
                VdsAgent.onClick(this, v);
                selectedProductId = product.productId;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ProductViewHolder {
        ImageView memberIconView, checkView;
        TextView monthView, realPriceView, discountView;
        int defaultPriceColor;

        ProductViewHolder(View view) {
            memberIconView = (ImageView) view.findViewById(R.id.member_icon_view);
            monthView = (TextView) view.findViewById(R.id.tv_month);
            realPriceView = (TextView) view.findViewById(R.id.tv_real_price);
            // The colour is read right after lookup, before getView recolours anything, so it
            // holds the layout's default colour.
            defaultPriceColor = realPriceView.getCurrentTextColor();
            discountView = (TextView) view.findViewById(R.id.tv_discount);
            checkView = (ImageView) view.findViewById(R.id.iv_check_btn);
        }
    }
}
