/*
 * Loads a question list through MateQuestionPresenter and lets the user choose exactly the number
 * the data asks for. onViewCreated shows a loading dialog and starts the load, and the presenter
 * answers through showIssueData or showError, both of which dismiss the dialog. showIssueData sets
 * the title and counters and binds an IssueSelectAdapter. The adapter's listener keeps two count
 * labels and the OK button in step with the selection. When fromModify is set, the title bar and
 * OK button are hidden and each complete selection is pushed out through notifyChanged, putValue
 * and setSelectedValue; otherwise OK stores the chosen ids in extraProfile and moves to
 * UploadAvatarFragment.
 */
package com.jieli.remarry.ui.profile.extra;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.adapter.IssueSelectAdapter;
import com.jieli.remarry.base.widget.AtMostListView;
import com.jieli.remarry.entity.IssueData;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.ui.profile.extra.presenter.MateQuestionPresenter;
import com.jieli.remarry.ui.profile.extra.view.MateQuestionView;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.ObservableScrollView;

public class IssueFragment extends AbsProfileFragment implements View.OnClickListener, MateQuestionView {

    private ObservableScrollView scrollView;
    private AtMostListView listView;
    /**
     * Holds the second copy of the count, which appears once the inline count scrolls out of view.
     */
    private LinearLayout checkedCountGoneLayout;
    private TextView titleView;
    private TextView checkedCountView;
    private TextView checkedCountGoneView;
    private Button okButton;

    private IssueSelectAdapter adapter;
    private MateQuestionPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_issue_layout;
    }

    @Override
    protected boolean shouldCreateValues() {
        return true;
    }

    @Override
    public void showIssueData(final IssueData data) {
        // Dismissed first so the dialog raised in onViewCreated ends as soon as data arrives.
        dismissLoadingDialog();
        // mustChooseNum is both the number in the title and the exact count required. For example,
        // 3 yields a title of the select string, 3 and the second title string, and counters
        // showing 0 of 3.
        String most = String.valueOf(data.mustChooseNum);
        titleView.setText(TextUtils.concat(activity.getString(R.string.select), most,
                activity.getString(R.string.select_issue_title_2)));
        // Both labels get the same text so the pinned copy always matches the inline one.
        CharSequence temp = TextUtils.concat("已选0/", most, "个");
        checkedCountView.setText(temp);
        checkedCountGoneView.setText(temp);

        adapter = new IssueSelectAdapter(activity, data.questions, data.mustChooseNum,
                new IssueSelectAdapter.SelectionListener() {

                    @Override
                    public void onLimitReached(int maxSelection, int total) {
                        // Only shows a toast that names the limit; what happens to the selection
                        // is left to the adapter.
                        activity.showShortToast("您已选满" + maxSelection + "道题");
                    }

                    @Override
                    public void onSelectionChanged(int selected, int maxSelection, int total) {
                        CharSequence temp = TextUtils.concat("已选", String.valueOf(selected), "/",
                                String.valueOf(maxSelection), "个");
                        checkedCountView.setText(temp);
                        checkedCountGoneView.setText(temp);
                        // OK is enabled only at exactly the required count, so 2 of 3 keeps it
                        // disabled.
                        okButton.setEnabled(selected == maxSelection);
                        // Outside modify mode, the OK button is the only way forward, so nothing
                        // else is reported.
                        if (!fromModify) {
                            return;
                        }
                        // Reports whether the selection is complete on every change, but stores
                        // ids and content only when it is, so an incomplete pick never overwrites
                        // stored values.
                        notifyChanged(selected == maxSelection);
                        if (selected == maxSelection) {
                            putValue("questions", adapter.getSelectedIdsJson());
                            setSelectedValue(adapter.getSelectedContentJson());
                        }
                    }
                });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Selection state lives in the adapter; the row click only forwards the position
                // and the row view.
                adapter.toggleItem(position, view);
            }
        });
    }

    @Override
    public void showError(String message) {
        // Dismisses the dialog on failure too; no adapter is bound, so the list stays empty.
        dismissLoadingDialog();
        activity.showShortToast(message);
    }

    @Override
    public void initViews() {
        super.initViews();
        // onViewCreated uses this presenter to start the load.
        presenter = new MateQuestionPresenter(activity, this);
    }

    @Override
    public void initData() {
        scrollView = (ObservableScrollView) findView(R.id.scroll_view);
        listView = (AtMostListView) findView(R.id.lv);
        checkedCountGoneLayout = (LinearLayout) findView(R.id.ll_checked_count_gone);
        titleView = (TextView) findView(R.id.tv_title);
        checkedCountView = (TextView) findView(R.id.tv_checked_count);
        checkedCountGoneView = (TextView) findView(R.id.tv_checked_count_gone);

        okButton = (Button) findView(R.id.btn_ok);
        // In modify mode, the title bar and OK button are hidden and results leave through the
        // selection listener instead; the view log is sent only in the normal flow.
        if (fromModify) {
            findView(R.id.title_layout).setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            checkedCountView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            LogReporter.sendViewLog(activity, 1039);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOthers() {
        scrollView.setScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                // The pinned count shows once the scroll offset passes the top of the inline
                // count. For example, y of 400 against a top of 350 shows it, and scrolling back
                // to 300 hides it.
                if (y >= checkedCountView.getTop()) {
                    checkedCountGoneLayout.setVisibility(View.VISIBLE);
                } else {
                    checkedCountGoneLayout.setVisibility(View.GONE);
                }
            }
        });
        okButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Relies on the adapter from showIssueData; the selection listener enables OK only while
        // the count equals mustChooseNum.
        extraProfile.questionId = adapter.getSelectedIds();
        replaceFragment(UploadAvatarFragment.class, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading dialog stays up until showIssueData or showError dismisses it.
        showDefaultLoading();
        presenter.loadMateQuestions();
    }
}
