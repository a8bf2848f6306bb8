/*
 * Lets the user pick up to two main divorce reasons from a label list. Labels come from the
 * divorce_reason_label array with ids starting at 1, and the ones in the selDatas extra start out
 * selected. selectedIds follows each label toggle and enables the confirm button. Confirm sends
 * the ids as a bracketed string through ReasonLabelPresenter, and onMessage broadcasts
 * broad_cast_refresh_main_reason with selDatas before finishing. The views found in initListeners
 * are then used by initViews and initOthers.
 */
package com.jieli.remarry.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.entity.LabelItem;
import com.jieli.remarry.ui.my.callback.MessageCallback;
import com.jieli.remarry.ui.my.presenter.ReasonLabelPresenter;
import com.jieli.remarry.widget.LabelTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * 主要离婚原因
 *
 */
public class DivorceMainReasonActivity extends BaseActivity implements View.OnClickListener,MessageCallback{
	private ReasonLabelPresenter presenter;
	private LabelTextView labelView;
	private Button confirmButton;
	private View limitHint;

	/**
	 * Ids of the selected labels, which are 1-based positions in divorce_reason_label, matching
	 * the typeIds built in showLabels.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_divorce_main_reason_layout);
	}

	@Override
	public void initData() {
		setTitle(R.string.divorce_main_reason);
		setBackIcon(R.mipmap.icon_back);
		presenter = new ReasonLabelPresenter(this,this);
	}

	/**
	 * Presenter reply: shows the message, then hands selectedIds back to DivorceReasonActivity
	 * through a package-restricted broadcast before the screen closes.
	 */
	@Override
	public void onMessage(String message) {
		dismissLoadingDialog();
		ToastUtil.showText(this, message, Toast.LENGTH_SHORT);

		Intent data = new Intent("broad_cast_refresh_main_reason");
		data.setPackage(getPackageName());
		data.putExtra("selDatas", selectedIds);
		sendBroadcast(data);

		finish();
	}

	@Override
	public void initListeners() {
		labelView = (LabelTextView) findView(R.id.divorce_main_reason_label_text);
		limitHint = findView(R.id.divorce_main_reason_label_limit);
		confirmButton = (Button) findView(R.id.ensure_btn);
	}

	@Override
	public void initViews() {
		labelView.setItemClickable(true);
		// The label view allows two selections; the select listener warns when its count goes
		// above two.
		labelView.setMaxSelectedCount(2);
		labelView.setSpacing(10, 10);

		Intent data = getIntent();
		ArrayList<Integer> datas = data.getIntegerArrayListExtra("selDatas");
		if (datas != null) {
			selectedIds.addAll(datas);
		}
		showLabels();
	}

	@Override
	public void initOthers() {
		confirmButton.setOnClickListener(this);
		labelView.setOnSelectChangeListener(new LabelTextView.OnSelectChangeListener() {
			@Override
			public void onSelectLimitChanged(boolean isSuccess, int selectedCount) {
				// The limit toast appears only when the label view itself reports more than two
				// selected.
				if (labelView.getSelectedCount() > 2) {
					DivorceMainReasonActivity.this.showLongToastRes(R.string.divorce_reason_limit);
				}
			}

			@Override
			public void onItemChanged(LabelItem item) {
				if (selectedIds == null) {
					selectedIds = new ArrayList<>();
				}
				// Status 0 means the label was deselected, so its id is removed as an Integer
				// object, because remove(int) would remove by index instead. Any other status adds
				// the id.
				if (item.getStatus() == 0) {
					if (selectedIds.contains(item.getTypeId())) {
						selectedIds.remove((Integer) item.getTypeId());
					}
				} else {
					selectedIds.add(item.getTypeId());
				}
				// Called only after a toggle, so until the first toggle the button keeps the state
				// set in the layout.
				updateConfirmButton();
			}
		});
	}

	@Override
	public void bindViews() {
		dismissLoadingDialog();
		ToastUtil.showRes(this, R.string.network_error_tip, Toast.LENGTH_SHORT);
	}

	/** 显示标签 */
	private void showLabels() {
		LinkedList<LabelItem> items = new LinkedList<>();
		String[] strings = getResources().getStringArray(R.array.divorce_reason_label);
		// Label i gets typeId i + 1, so the third string gets id 3, and it gets status 1 if that
		// id is already in selectedIds.
		for (int i = 0, len = strings.length; i < len; ++i) {
			LabelItem item = new LabelItem();
			item.setLabelName(strings[i]);
			item.setTypeId(i + 1);
			if (isReasonSelected(i + 1)) {
				item.setStatus(1);
			} else {
				item.setStatus(0);
			}
			items.add(item);
		}
		labelView.setLabels(items);
		limitHint.setVisibility(View.VISIBLE);
	}

	/** 判断是否已经有选中的选项 */
	private boolean isReasonSelected(int id) {
		if (selectedIds == null || selectedIds.size() == 0) {
			return false;
		} else {
			return selectedIds.contains(id);
		}
	}

	/** 更新确定按钮状态 */
	private void updateConfirmButton() {
		// The button is enabled only while at least one id is selected.
		if (selectedIds == null || selectedIds.size() < 1) {
			confirmButton.setEnabled(false);
		} else {
			confirmButton.setEnabled(true);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.ensure_btn:
				showLoadingDialog(getString(R.string.dealing));
				// Arrays.toString turns ids 2 and 5 into the string "[2, 5]" for the presenter.
				presenter.saveReasonLabel(Arrays.toString(selectedIds.toArray()));
				break;
			default:
				break;
		}
	}
}
