/*
 * Shows the user's saved divorce reasons and the review result, and opens the two edit screens.
 * initViews schedules PreviousReasonPresenter.loadPreviousReason after 200 ms and registers
 * ReasonReceiver for the broadcasts sent by DivorceMainReasonActivity and
 * DivorceDetailReasonActivity. onReasonLoaded stores reasonData and fills in the labels, the
 * detail text and the pass or unpass section. The receiver changes reasonData in place and
 * redraws, and onDestroy unregisters it. The modify buttons pass the current labels or the detail
 * text to the edit screens.
 */
package com.jieli.remarry.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.entity.LabelItem;
import com.jieli.remarry.ui.my.callback.DivorceReasonCallback;
import com.jieli.remarry.ui.my.entity.MyDivorceReason;
import com.jieli.remarry.ui.my.presenter.PreviousReasonPresenter;
import com.jieli.remarry.widget.LabelTextView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 离婚原因界面
 *
 */
public class DivorceReasonActivity extends BaseActivity implements View.OnClickListener,DivorceReasonCallback {
	private PreviousReasonPresenter presenter;
	private TextView modifyButton, modifyDetailButton, detailView, unpassView;
	private ViewGroup contentLayout2,unpassLayout;
	private LabelTextView labelView;
	private ReasonReceiver receiver;
	/**
	 * Last loaded reasons; the receiver ignores broadcasts while this is null.
	 */
	private MyDivorceReason reasonData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_divorce_reason_layout);
	}

	@Override
	public void initData() {
		setTitle(R.string.title_divorce_reason);
		setBackIcon(R.mipmap.icon_back);
		presenter = new PreviousReasonPresenter(this, this);
	}

	@Override
	public void onReasonLoaded(MyDivorceReason reasonData) {
		this.reasonData = reasonData;
		if (reasonData != null) {
			bindViews();
		}
	}

	@Override
	public void initListeners() {
		contentLayout2 = (ViewGroup) findView(R.id.layout_content);
		unpassLayout = (ViewGroup) findView(R.id.layout_unpass);
		labelView = (LabelTextView) findView(R.id.divorce_main_reason_label_text);
		detailView = (TextView) findView(R.id.tv_detail_reason);
		modifyButton = (TextView) findView(R.id.tv_modify);
		modifyDetailButton = (TextView) findView(R.id.tv_detail_modify);
		unpassView = (TextView) findView(R.id.tv_unpass_content);
	}

	@Override
	public void initViews() {
		// Read-only display: items cannot be clicked and no selection is allowed.
		labelView.setItemClickable(false);
		labelView.setMaxSelectedCount(0);
		labelView.setSpacing(10, 10);
		labelView.setRecommend(true);
		// Starts the load 200 ms later on a Handler tied to the current thread's looper, not at
		// once.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadPreviousReason();
            }
        } , 200);

		receiver = new ReasonReceiver();
		IntentFilter pFilter = new IntentFilter();
		pFilter.addAction("broad_cast_refresh_main_reason");
		pFilter.addAction("save_divorce_reason");
		// Registered here and unregistered in onDestroy, so broadcasts still arrive while an edit
		// screen sits on top of this one.
		registerReceiver(receiver, pFilter);
	}

	@Override
	public void initOthers() {
		modifyButton.setOnClickListener(this);
		modifyDetailButton.setOnClickListener(this);
	}

	/**
	 * Shows the content layout and fills in the labels and detail text. A pass of 1 hides the
	 * unpass section; any other value shows it with the cause text.
	 */
	private void bindViews() {
		contentLayout2.setVisibility(View.VISIBLE);
		fillOldLabels();
		detailView.setText(reasonData.oldDetail);
		//审核结果
		if(reasonData.pass == 1){
			unpassLayout.setVisibility(View.GONE);
		}else{
			unpassLayout.setVisibility(View.VISIBLE);
			unpassView.setText(getString(R.string.divorce_reason_unpass_content , reasonData.cause));
		}
	}

	/**
	 * 填充已选的标签
	 */
	private void fillOldLabels() {
		// Returns early when there are no labels, which leaves the label view showing what it had
		// before.
		if (reasonData.oldLabel == null || reasonData.oldLabel == null || reasonData.oldLabel.isEmpty()) {
			return;
		}
		ArrayList<Integer> selectedReasonIds = reasonData.oldLabel;
		String[] strings = getResources().getStringArray(R.array.divorce_reason_label);
		LinkedList<LabelItem> items = new LinkedList<>();
		for (Integer i : selectedReasonIds) {
			// Id 13 always uses the widow_hood string and hides the modify button. Other ids map
			// 1-based into divorce_reason_label, so id 2 uses strings[1], and ids out of range are
			// skipped.
			int index = i.intValue();
			LabelItem item = new LabelItem();
			//寡居，强制设置！
			if (index == 13) {
				item.setLabelName(getString(R.string.widow_hood));
				item.setTypeId(index);
				modifyButton.setVisibility(View.GONE);
			} else if (index >= 1 && index <= strings.length) {
				item.setLabelName(strings[index - 1]);
				item.setTypeId(index);
			} else {
				continue;
			}
			items.add(item);
		}
		labelView.setLabels(items);
	}


	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Both modify taps read reasonData, passing oldLabel as selDatas or oldDetail as
		// detailReason to the matching edit screen.
		switch (v.getId()) {
			case R.id.tv_modify:
				Intent datas = new Intent(this, DivorceMainReasonActivity.class);
				datas.putExtra("selDatas", reasonData.oldLabel);
				startActivity(datas);
				break;
			case R.id.tv_detail_modify:
				Intent detailInfo = new Intent(this, DivorceDetailReasonActivity.class);
				detailInfo.putExtra("detailReason", reasonData.oldDetail);
				startActivity(detailInfo);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check plus the reset make sure the receiver is unregistered only once.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private class ReasonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (reasonData == null) {
				return ;
			}
			if (!TextUtils.isEmpty(intent.getAction())) {
				if ("broad_cast_refresh_main_reason".equals(intent.getAction())) {
					ArrayList<Integer> selectedReasons = intent.getIntegerArrayListExtra("selDatas");
					if (selectedReasons == null || reasonData == null) {
						return;
					}
					// Replaces the contents of the existing list, creating one if none is saved.
					if (reasonData.oldLabel == null) {
						reasonData.oldLabel = new ArrayList<>();
					}
					reasonData.oldLabel.clear();
					reasonData.oldLabel.addAll(selectedReasons);
					// Redraws the labels from the updated list; an empty list returns early inside
					// fillOldLabels.
					fillOldLabels();
				} else if ("save_divorce_reason".equals(intent.getAction())) {
					String detailReason = intent.getStringExtra("detailReason");
					// A non-empty detail counts as saved: pass is set to 1 here, so the redraw
					// hides the unpass section.
					if (!TextUtils.isEmpty(detailReason)) {
						reasonData.pass = 1;
						reasonData.oldDetail = detailReason;
						bindViews();
					}
				}
			}
		}
	}
}
