/*
 * Bottom-anchored dialog that lists the available payment methods and starts a payment when one is
 * tapped. The constructor creates a PayPresenter with this dialog as its PayView and requests the
 * methods; the presenter answers through showPayTypes, which fills payMethods and binds the
 * adapter. A tap passes the method code, productId and productType to presenter.pay. Results
 * return through onFinish or showToast, and activity results must be forwarded through
 * handleResult. Success and failure are both posted on EventBus as a FlagMessage.
 */
package com.jieli.remarry.pay;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.event.FlagMessage;
import com.jieli.remarry.pay.adapter.PayTypeAdapter;
import com.jieli.remarry.pay.entity.PayTypeEntity;
import com.jieli.remarry.pay.presenter.PayPresenter;
import com.jieli.remarry.pay.view.PayView;
import com.jieli.remarry.util.LogReporter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//支付确认对话框
public class PayDialog extends BaseDialog implements PayView {

    private RecyclerView recyclerView;//各支付选项容器

    private List<PayTypeEntity.PayMethodEntity> payMethods = new ArrayList<>();

    private PayPresenter presenter;

    /**
     * Host activity, also used for toasts, loading indicators and as the presenter's context.
     */
    protected BaseActivity activity;

    private int productId;//产品id 与 productType共同决定用户具体购买的是什么
    private int productType;

    public PayDialog(BaseActivity context) {
        super(context);
        this.activity = context;
        presenter = new PayPresenter(activity, this);
        // The answer may arrive before or after the views exist; setListeners checks both
        // recyclerView and payMethods and does nothing until both are ready.
        presenter.loadPayTypes();
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BaseDialog);
        }
    }

    //处理支付的返回结果
    public void handleResult(Intent data) {
        presenter.onActivityResult(data);
    }

    @Override
    public void showToast(String msg) {
        // Every failure that reaches this method posts a FlagMessage with false and the message
        // before the toast text is chosen.
        EventBus.getDefault().post(new FlagMessage(false, msg));
        // Empty text, such as the empty string sent for a failed or cancelled UnionPay result, or
        // text containing code= gets the generic pay_fail string instead of the raw message.
        if (TextUtils.isEmpty(msg) || msg.contains("code=")) {
            ToastUtil.showRes(activity, R.string.pay_fail);
        } else {
            ToastUtil.show(activity, msg);
        }
        // hide keeps this instance and its loaded methods for the next show.
        hide();
    }

    //拿到各支付方式的具体值  可开启各支付的支付流程
    @Override
    public void showPayTypes(List<PayTypeEntity.PayMethodEntity> entities) {
        // Clearing before adding makes a repeated load replace the list instead of appending
        // duplicates.
        payMethods.clear();
        payMethods.addAll(entities);
        // setListeners doubles as the bind step, building a fresh adapter over the new list.
        setListeners();
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.pay_type_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void setProductType(int type) {
        this.productType = type;
    }

    @Override
    protected void setListeners() {
        // If the list is empty or the views are not created yet, no adapter is set.
        if (recyclerView != null && payMethods.size() > 0) {
            PayTypeAdapter adapter = new PayTypeAdapter(payMethods);
            recyclerView.setAdapter(adapter);
            adapter.setOnPayTypeClickListener(new PayTypeAdapter.OnPayTypeClickListener() {
                @Override
                public void onPayTypeClick(int payType) {
                    LogReporter.sendViewLog(activity , 7003);
                    // productId is sent as a string and productType as an int; both stay 0 unless
                    // their setters ran before the tap.
                    presenter.pay(payType, String.valueOf(productId) , productType);
                }
            });
        }
    }

    //设置产品Id
    public void setProductId(int id) {
        this.productId = id;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sure_pay_layout;
    }

    @Override
    public void hideLoading() {
        activity.showDefaultLoading();
    }

    @Override
    public void showLoading() {
        activity.dismissLoadingDialog();
    }

    //支付成功：以服务端查询订单的结果为准
    @Override
    public void onFinish() {
        // The broadcast, toast and hide happen only inside the runnable handed to
        // presenter.checkOrder.
        presenter.checkOrder(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new FlagMessage(true));
                ToastUtil.show(activity, activity.getString(R.string.sucess_pay));
                hide();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Loads again when the earlier request produced nothing or has not answered yet.
        if (payMethods.size() == 0) {
            presenter.loadPayTypes();
        }
    }

}
