/*
 * Base for fragments hosted in a BaseFragmentActivity: it keeps the host, runs the setup hooks
 * once the view exists, and routes navigation, toasts, permissions and loading dialogs. onAttach
 * casts the context to BaseFragmentActivity, so any other host throws ClassCastException. onCreate
 * builds the PermissionUtil from that host and relies on onAttach having run first. onViewCreated
 * stores the root view and calls findViews, initViews, initData, initListeners and initOthers in
 * that order, with views before data. Lifecycle and visibility changes are also reported to
 * VdsAgent.
 */
package com.jieli.remarry.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.R;

@Instrumented
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected BaseFragmentActivity activity;
    protected ProgressDialog progressDialog;
    protected PermissionUtil permissionHelper;
    protected Context mContext;

    public void onLazyLoad() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept so that openFragment, replaceFragment and removeFragment can use its
        // fragment stack.
        this.activity = (BaseFragmentActivity) context;
        this.mContext = context;
    }

    /**
     * 查找控件，在 initViews 之前调用
     */
    public void findViews() {
    }

    /**
     * 初始化控件
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化监听器
     */
    public abstract void initListeners();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here, because the framework calls onAttach before onCreate.
        permissionHelper = new PermissionUtil(activity);
    }

    /**
     * 初始化其他操作
     */
    public abstract void initOthers();

    public void showLongToast(int resId) {
        ToastUtil.show(activity, resId, Toast.LENGTH_LONG);
    }

    protected void openActivity(Class<? extends Activity> clazz, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Goes through the host's startActivity, which adds the slide animation.
        activity.startActivity(intent);
    }

    protected void openFragment(Class<? extends BaseFragment> cls,
                                Bundle bundle, boolean clearStack) {
        // With clearStack true, all earlier fragments are popped after the new one is added.
        activity.startFragment(cls, bundle, clearStack, true);
    }

    protected void replaceFragment(Class<? extends BaseFragment> cls,
                                   Bundle bundle) {
        // Same as openFragment, but the stack is never cleared.
        activity.startFragment(cls, bundle, false, true);
    }

    protected void removeFragment() {
        // Animated with the slide-right exit; if this is the host's only fragment, the host
        // finishes instead.
        activity.removeFragment(this, true, false);
    }

    protected void setHeaderBackground(int background) {
        // Passes to setMainBackgroundColor, which colors the main layout; background is a color
        // resource id.
        activity.setMainBackgroundColor(background);
    }

    protected void showLoadingDialog(String msg) {
        // Unlike the activity version, this method leaves the cancelable flag as it is.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {

            progressDialog = new ProgressDialog(getActivity(),
                    R.style.LoadingDialog);
	        if (!(progressDialog instanceof ProgressDialog)) {
		        progressDialog.show();
	        } else {
		        VdsAgent.showDialog((ProgressDialog)progressDialog);
	        }
            progressDialog.setContentView(R.layout.default_loading_layout);
        }
    }

    public void showToast(String msg) {
        showLongToastMessage(msg);
    }

    public void showLongToastMessage(String msg) {
        ToastUtil.show(activity, msg, Toast.LENGTH_LONG);
    }

    public void showLongToastRes(int resId) {
        showLongToastMessage(getActivity().getResources().getString(resId));
    }

    public void showShortToast(int resId) {
        ToastUtil.show(activity, resId, Toast.LENGTH_SHORT);
    }

    protected void showLoadingNotCancelable(String msg) {
        showLoadingDialog(msg);
        // Must follow showLoadingDialog so that the flag applies to the dialog just shown.
        progressDialog.setCancelable(false);
    }

    protected void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()
                && progressDialog.getWindow() != null) {
            progressDialog.dismiss();
        }
    }

    public void showLoading() {
        showDefaultLoading();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    protected void showDefaultLoading() {
        showLoadingDialog(getString(R.string.loading));
    }

    protected <T extends View> T findView(int id) {
        // rootView is set in onViewCreated, so this works from findViews onward.
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called; results go only to permissionHelper.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The transition has to follow the start call to apply to it; getActivity() is the host.
        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
	    VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
	    VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // A clickable root consumes touches instead of letting them reach views of fragments
        // stacked beneath it in the same container.
        rootView.setClickable(true);
        findViews();
        initViews();
        initData();
        initListeners();
        initOthers();
    }

    @Override
    public void onDestroy() {
        // Dismissed before destruction so that no dialog stays tied to a departing fragment.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // VdsAgent is told before super on resume and pause, so it records each change before the
        // fragment's own handling.
        VdsAgent.onFragmentResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
	    VdsAgent.onFragmentPause(this);
        super.onPause();
    }
}
