/*
 * Lets the user pick a required number of questions from a list the presenter loads, then submits
 * the picked ids. onIssueLoaded builds an IssueSelectAdapter. Its selection listener keeps two
 * copies of the "已选 n/m 个" counter and the save button's enabled state in step with the selection.
 * Tapping save runs submit, which sends the selected ids through the presenter; onIssueSaved or
 * onIssueFailed then close the loading dialog and restore the button. mustChooseNum is shared by
 * all of these and is replaced by the loaded value once the questions arrive.
 */
package com.jieli.remarry.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jieli.remarry.R;
import com.jieli.remarry.adapter.IssueSelectAdapter;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.AtMostListView;
import com.jieli.remarry.entity.IssueData;
import com.jieli.remarry.ui.my.callback.IssueCallback;
import com.jieli.remarry.ui.my.presenter.PreMateQuestionPresenter;
import com.jieli.remarry.widget.ObservableScrollView;

public class IssueActivity extends BaseActivity implements View.OnClickListener, IssueCallback{

    private View layoutTop;
    private LinearLayout checkedCountLayout;
    private TextView checkedCountGoneText;
    private ObservableScrollView scrollView;
    private TextView checkedCountText;
    private Button saveButton;
    private AtMostListView issueListView;
    private IssueSelectAdapter adapter;
    private PreMateQuestionPresenter presenter;
    /**
     * Number of questions that must be selected; it stays 2 until onIssueLoaded copies
     * mustChooseNum from the loaded data.
     */
    private int mustChooseNum = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_issue_layout);
    }


    @Override
    public void initData() {
        setTitle(R.string.title_issue);
        setBackIcon(R.mipmap.icon_back);
        presenter = new PreMateQuestionPresenter(this, this);
    }

    @Override
    public void initViews() {
        // Uses presenter from initData and layoutTop from initListeners, so both of those must
        // have run before this.
        presenter.loadPreMateQuestion(this);
        layoutTop.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before onIssueLoaded has built the adapter. With mustChooseNum 3 and 2
     * questions selected it only shows the toast and resets the label; with 3 selected it shows
     * the loading dialog and sends the selected ids.
     */
    private void submit(){
        if(adapter != null){
            if(adapter.getSelectedCount() < mustChooseNum){
                ToastUtil.show(this, "提交失败，你还没选满2道题");
                saveButton.setText("选好了");
            }else{
                showLoadingDialog(getString(R.string.save));
                saveButton.setText("正在提交");
                // Disabled while the request is in flight so a second tap can't resubmit.
                // onIssueSaved or onIssueFailed turns it back on.
                saveButton.setEnabled(false);
                int[] ids = adapter.getSelectedIds();
                presenter.saveQuestionChoice(ids, this);
            }
        }
    }

    @Override
    public void initListeners() {
        layoutTop = findView(R.id.layout_top);
        checkedCountLayout = findView(R.id.ll_remarriage_issue_checked_count_gone);
        checkedCountGoneText = findView(R.id.tv_remarriage_issue_checked_count_gone);
        scrollView = findView(R.id.scroll_view_remarriage_issue);
        checkedCountText = findView(R.id.tv_remarriage_issue_checked_count);
        saveButton = findView(R.id.btn_save_issues);
        issueListView= findView(R.id.lv_remarriage_issue);
    }

    @Override
    public void initOthers() {
        saveButton.setOnClickListener(this);
        scrollView.setScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Shows the second counter once the scroll offset passes the inline counter's top.
                // If that top is 400px, t = 350 hides it and t = 420 shows it, so a count stays
                // visible after the inline one scrolls away.
                checkedCountLayout.setVisibility(t < checkedCountText.getTop() ? View.GONE : View.VISIBLE);
            }
        });
        issueListView.setFocusable(false);
    }

    @Override
    public void bindViews() {
        dismissLoadingDialog();
        ToastUtil.show(this, "保存成功");
        finish();
    }

    @Override
    public void onIssueLoaded(IssueData data) {
        dismissLoadingDialog();
        // Null data or a null question list leaves the screen, the adapter and mustChooseNum
        // unchanged.
        if (data != null && data.questions != null){
            mustChooseNum = data.mustChooseNum;
            // The counter starts from the already selected answers: no hasSelected list and
            // mustChooseNum 2 gives 已选0/2个.
            CharSequence text = TextUtils.concat("已选", String.valueOf(data.hasSelected == null? 0:data.hasSelected.size()), "/"+String.valueOf(mustChooseNum),"个");
            checkedCountText.setText(text);
            checkedCountGoneText.setText(text);
            adapter = new IssueSelectAdapter(this, data.questions, mustChooseNum, data.hasSelected, new IssueSelectAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(int count, int mostAllow, int totalCount) {
                    CharSequence text = TextUtils.concat("已选", String.valueOf(count), "/"+String.valueOf(mostAllow),"个");
                    checkedCountText.setText(text);
                    checkedCountGoneText.setText(text);
                    // Submission is enabled only at exactly the allowed count; any other count
                    // disables the button again.
                    if(count == mostAllow){//可以提交按钮
                        saveButton.setEnabled(true);
                    } else if(saveButton.isEnabled()){
                        saveButton.setEnabled(false);
                    }
                }

                @Override
                public void onLimitReached(int count, int mostAllow) {
                    CharSequence msg = TextUtils.concat("你已选满", String.valueOf(count), "道题");
                    ToastUtil.show(IssueActivity.this, msg.toString(), Toast.LENGTH_SHORT);
                }
            });
            issueListView.setAdapter(adapter);
            issueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The selection lives in the adapter, which is where submit later reads
                    // getSelectedCount and getSelectedIds.
                    adapter.toggleItem(position, view);
                }
            });

            // A saved selection that already fills the quota makes the button usable before any
            // new tap.
            if(data.hasSelected != null && data.hasSelected.size() == mustChooseNum){
                saveButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onIssueSaved(String msg) {
        dismissLoadingDialog();
        ToastUtil.show(this, msg);
        // Re-enables the button that submit disabled.
        saveButton.setEnabled(true);
    }

    @Override
    public void onIssueFailed(String msg) {
        dismissLoadingDialog();
        ToastUtil.show(this,msg);
        saveButton.setText("选好了");
        // Re-enables only if the selection is still full, the same rule as in onSelectionChanged.
        if(adapter != null && adapter.getSelectedCount() == mustChooseNum){
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the save button is handled; other ids are ignored.
        switch (v.getId()){
            case R.id.btn_save_issues:// 提交问题事件
                submit();// 提交按钮点击事件
                break;
        }
    }
}
