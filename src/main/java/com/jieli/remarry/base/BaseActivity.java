/*
 * Base screen for activities: it wraps each subclass layout in a shared frame that holds a header
 * bar, a content area and a load-failure area, then runs the subclass setup hooks. setContentView
 * goes through setContentLayout, which inflates activity_base, inserts the content and fail views,
 * binds the header views, and then calls initData, initListeners, initViews and initOthers in that
 * order. The header setters silently do nothing until that binding has happened. The class also
 * adds slide animations to starting and finishing screens, registers with ActivityStack in
 * onCreate and onDestroy, and offers toast, loading-dialog and keyboard helpers.
 */
package com.jieli.remarry.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.R;

/**
 * 所有基本Activity的父类 基本Activity默认含有标题栏（返回按钮，标题），所有继承此类，请在子类的 setContentView
 * 之后调用setTitle和setOperation
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate from this activity, but setContentLayout inflates through
     * getLayoutInflater() instead.
     */
    protected LayoutInflater layoutInflater = null;

    /**
     * Shared by showLoadingDialog, dismissLoadingDialog and onDestroy; while one is showing it is
     * reused, so at most one loading dialog is built per showing.
     */
    protected ProgressDialog progressDialog;

    /**
     * Clickable container around backButton; its visibility and click listener are set here, not
     * on the image itself.
     */
    private View backLayout;
    /**
     * Clickable container for the right-hand operation icon or text, which share this one click
     * target.
     */
    private View operationLayout;
    private ImageView operationIconView;
    private TextView operationTitleView;
    private TextView titleView;
    private ImageView titleIconView;
    private ImageView backButton;

    /**
     * Activity的Header
     */
    private RelativeLayout headerLayout;
    /**
     * Activity的MainLayout
     */
    private LinearLayout mainLayout;
    /**
     * activity内容区域
     */
    private FrameLayout contentLayout;

    /**
     * 加载失败显示的区域
     */
    private FrameLayout failLayout;
    /**
     * Click target in the fail view that calls onReloadClick; a custom fail layout may lack it,
     * which is why bindViews checks for null.
     */
    private View reloadView;
    private TextView failTipsView;
    private ImageView failImageView;

    /**
     * Created in onCreate; permission results reach it through onRequestPermissionsResult.
     */
    protected PermissionUtil permissionHelper;

    /*
     * 重新加载，需要重写此方法完成重新加载操作
     */
    protected void onReloadClick() {
    }

    /**
     * 添加内容布局
     *
     * @param contentViewResId 布局文件ID
     * @param params           布局参数
     */
    public void setContentLayout(int contentViewResId, ViewGroup.LayoutParams params) {
        // -1 selects the default layout_loading_fail view for the failure area.
        setContentLayout(contentViewResId, params, -1);
    }

    public void setContentLayout(int contentViewResId, ViewGroup.LayoutParams params, int loadFailResId) {
        // The shared frame is inflated first, and the subclass layout is then placed into its
        // content_layout container.
        View layoutView = (View) getLayoutInflater().inflate(R.layout.activity_base, null);
        contentLayout = (FrameLayout) layoutView.findViewById(R.id.content_layout);
        View contentView = getLayoutInflater().inflate(contentViewResId, null);
        contentLayout.addView(contentView, params);
        failLayout = (FrameLayout) layoutView.findViewById(
                R.id.fail_layout);
        View failView;
        // -1 acts as the marker for the default failure layout; any other value is inflated as a
        // custom one.
        if (loadFailResId != -1) {
            failView = getLayoutInflater().inflate(loadFailResId, null);
        } else {
            failView = getLayoutInflater()
                    .inflate(R.layout.layout_loading_fail, null);
        }

        // The failure view gets the same layout params as the content; showFailView and
        // hideFailView later swap which of the two areas is visible.
        failLayout.addView(failView, params);
        // The whole frame becomes the window content, and it has to be attached before bindViews
        // because findView searches the window.
        super.setContentView(layoutView, params);
        // The views are bound before any hook runs, so header setters called from initData,
        // initListeners, initViews or initOthers already find their fields.
        bindViews();
        initData();
        initListeners();
        initViews();
        initOthers();
    }

    /**
     * Works only after super.setContentView, because every lookup searches the window's view tree.
     */
    private void bindViews() {
        mainLayout = (LinearLayout) findView(R.id.layout);
        headerLayout = (RelativeLayout) findView(R.id.layout_header);
        reloadView = (View) findView(R.id.reload_view);
        failTipsView = findView(R.id.load_fail_tips_view);
        failImageView = findView(R.id.load_fail_img_view);
        backButton = (ImageView) findView(R.id.iv_back);
        titleView = (TextView) findView(R.id.tv_title);
        titleIconView = (ImageView) findView(R.id.iv_title_icon);
        operationTitleView = (TextView) findView(R.id.tv_operation_title);
        operationIconView = (ImageView) findView(R.id.iv_operation_icon);
        backLayout = findView(R.id.rl_back);
        operationLayout = findView(R.id.rl_operation);

        // shouldHideHeader is read only here; after this point, hideHeader and showHeader change
        // the header.
        if (shouldHideHeader()) {
            headerLayout.setVisibility(View.GONE);
        }

        if (reloadView != null) {
            reloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    // The click is reported to VdsAgent before the subclass reload hook runs.
                    VdsAgent.onClick(this, v);
                    onReloadClick();
                }
            });
        }
    }

    /**
     * Subclasses return true to start with the header gone; it is consulted once, during
     * setContentLayout.
     */
    public boolean shouldHideHeader() {
        return false;
    }

    /*
     * 加载失败
     */
    public void showFailView() {
        // Must be called only after setContentView, because both layout fields stay null until
        // setContentLayout runs.
        failLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public void hideFailView() {
        failLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every subclass layout id goes through the shared frame, using full-size params.
        setContentLayout(layoutResID, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(int title) {
        // titleView is null before setContentView, so the call then does nothing; the other header
        // setters use the same guard.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleWithColor(String title, int color) {
        setTitleText(title);
        setTitleTextColor(color);
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null) {
            // color is a color resource id, not an ARGB value; ContextCompat resolves it against
            // this activity's resources.
            titleView.setTextColor(ContextCompat.getColor(this, color));
        }
    }

    protected void setHeaderBackgroundColor(int color) {
        if (headerLayout != null) {
            // Takes a color resource id, resolved the same way as in setTitleTextColor.
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    protected void setMainBackgroundColor(int color) {
        if (mainLayout != null) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }

    public void setTitleIcon(int iconID) {
        if (titleIconView != null) {
            titleIconView.setVisibility(View.VISIBLE);
            titleIconView.setImageResource(iconID);
        }
    }

    public void setBackIcon(int imageResID) {
        // The cast picks the listener overload; a null listener makes the back area call finish().
        setBackIcon(imageResID, (View.OnClickListener) null);
    }

    public void setBackIcon(int imageResID, android.view.View.OnClickListener listener) {
        if (backButton != null) {
            backLayout.setVisibility(View.VISIBLE);
            backButton.setImageResource(imageResID);
            if (listener != null) {
                backLayout.setOnClickListener(listener);
            } else {
                // The default back action uses this class's finish, so it plays the slide-back
                // animation.
                backLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Text mode hides the icon and shows the text. A null listener leaves any earlier click
     * listener on the operation area in place.
     */
    public void setOperationText(int titleResId, View.OnClickListener listener) {
        if (operationIconView != null && operationTitleView != null) {
            operationLayout.setVisibility(View.VISIBLE);
            operationIconView.setVisibility(View.GONE);
            operationTitleView.setVisibility(View.VISIBLE);
            operationTitleView.setText(titleResId);
            if (listener != null) {
                operationLayout.setOnClickListener(listener);
            }
        }
    }

    public void setOperationTextColor(int color) {
        if (operationTitleView != null) {
            operationTitleView.setTextColor(ContextCompat.getColor(this, color));
        }
    }

    /**
     * Icon mode, the mirror of setOperationText: it shows the icon, hides the text, and also keeps
     * the old listener when given null.
     */
    public void setOperationIcon(int iconID, android.view.View.OnClickListener listener) {
        if (operationIconView != null && operationTitleView != null) {
            operationLayout.setVisibility(View.VISIBLE);
            operationIconView.setVisibility(View.VISIBLE);
            operationTitleView.setVisibility(View.GONE);
            operationIconView.setImageResource(iconID);
            if (listener != null) {
                operationLayout.setOnClickListener(listener);
            }
        }
    }

    public void hideOperation() {
        if (operationIconView != null && operationTitleView != null) {
			operationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the target and finishes this activity, going through startActivityAndFinish with the
     * slide animation.
     */
    public void startActivityWithAnim(Intent intent) {
        startActivityAndFinish(intent, true);
    }

    public void startActivityWithAnim(Intent intent, int slideRightIn, int slideLeftOut) {
        // super.startActivity is needed because this class's startActivity calls back into this
        // method and would recurse.
        super.startActivity(intent);
        // The transition has to follow the start call so that it applies to that transition.
        overridePendingTransition(slideRightIn, slideLeftOut);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every plain startActivity from a subclass gets the slide-in-from-right animation.
        startActivityWithAnim(intent, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void startActivityAndFinish(Intent intent, boolean hasAnim) {
        // super.startActivity and super.finish are used so that this class's finish does not
        // override the forward animation set just before.
        super.startActivity(intent);
        if (hasAnim) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        super.finish();
    }

    @Override
    public void finish() {
        // Every finish call, including the default back button, removeActivity and
        // ActivityStack.finishAll, gets the reverse slide.
        finishWithAnim(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void finishWithAnim(int enterAnim, int exitAnim) {
        // super.finish avoids recursing into finish(), which calls this method.
        super.finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void finishWithoutAnim() {
        super.finish();
    }

    /*
     * 更新/共做的回调，主要用于UI刷新工作
     */
    public abstract void initViews();

    /*
     * 资源的初始化
     */
    public abstract void initData();

    /*
     * 监听回调
     */
    public abstract void initListeners();

    /*
     * 其他代码更新，与用户相交互的/初始化/与具体业务相关的
     */
    public abstract void initOthers();

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        // Hiding needs the focused view's window token; when nothing has focus there is no token
        // and the call is skipped.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }

    /**
     * 切换软键盘显示状态
     */
    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    protected Activity getActivity() {
        // Returns this activity, so anonymous inner classes can refer to it as well.
        return BaseActivity.this;
    }

    public void showShortToast(int resId) {
        // Toasts use the application context, not the activity.
        ToastUtil.show(getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    public void showLongToastRes(int resId) {
        showLongToast(getResources().getString(resId));
    }

    public void hideBackButton() {
        if (backButton != null) {
            backLayout.setVisibility(View.GONE);
        }
    }

    public void hideHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
    }

    protected void showHeader() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showShortToast(String strMsg) {
        ToastUtil.show(getApplicationContext(), strMsg, Toast.LENGTH_SHORT);
    }

    public void showLongToast(String strMsg) {
        ToastUtil.show(getApplicationContext(), strMsg, Toast.LENGTH_LONG);
    }

    /**
     * 显示加载动画
     */
    protected void showLoadingDialog(String msg) {
        // msg is passed to setMessage only when a dialog is already showing; otherwise a new
        // dialog is built with the LoadingDialog style and default_loading_layout.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog = new ProgressDialog(this,
                    R.style.LoadingDialog);

	        if (!(progressDialog instanceof ProgressDialog)) {
		        progressDialog.show();
	        } else {
		        VdsAgent.showDialog((ProgressDialog)progressDialog);
	        }
            progressDialog.setContentView(R.layout.default_loading_layout);
        }
        // Cancelable is reset to true on every call, so showLoadingNotCancelable has to set false
        // afterwards.
        progressDialog.setCancelable(true);
    }

    protected void showLoadingNotCancelable(String msg) {
        showLoadingDialog(msg);
        // Must come after showLoadingDialog, which has just set cancelable back to true.
        progressDialog.setCancelable(false);
    }

    public void showLongToastMessage(String msg) {
        showLongToast(msg);
    }

    /**
     * 隐藏加载对话框动画
     */
    public void dismissLoadingDialog() {
        // Dismisses only when the dialog is showing and still has a window, and only if the
        // activity is not already finishing.
        if (progressDialog != null && progressDialog.isShowing()
                && progressDialog.getWindow() != null && getActivity() != null) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    protected void showSnackbar(String msg) {
        // Anchored to the decor view, so it does not depend on the views bound by
        // setContentLayout.
        Snackbar.make(getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT)
                .show();
    }

    public void showDefaultLoading() {
        showLoadingDialog(getString(R.string.loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(BaseActivity.this);
        getApplication();
        permissionHelper = new PermissionUtil(this);
        // Pushing here and removing in onDestroy keeps ActivityStack matched with the live
        // activities.
        ActivityStack.getInstance().push(this);
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast, so a wrong target type fails with ClassCastException at the call site.
        return (T) findViewById(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the default handling first and then to permissionHelper.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The umeng analytics calls in onPause and onResume are paired so the agent can track each
        // visible period of the screen.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so that the dialog does not outlive its activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        // Runs after super.onDestroy; removeActivity also calls finish if the activity is not
        // already finishing.
        ActivityStack.getInstance().removeActivity(this);
    }
}
