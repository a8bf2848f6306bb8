/*
 * Shows one opinion in full in a centred dialog: avatar, nickname, age, praise state and content.
 * A tap on the praise view passes that view, tagged with the entity, to the click listener given
 * to the constructor, then redraws the praise state from the entity. bindData uses the views that
 * findViews sets, so findViews must run first.
 */
package com.jieli.remarry.ui.opinion;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;

/**
 * 显示观点全文的ShowAllOpinionDialog
 */
public class ShowAllOpinionDialog extends BaseDialog {

    private CommonBackgroundImageView avatarView;
    private TextView nickNameView;
    private TextView timeView;
    private TextView praiseView;
    private TextView contentView;
    private View.OnClickListener listener;
    private OpinionEntity entity;

    /**
     * listener receives the praise tap; when it is OpinionFragment, its onClick toggles the entity
     * and schedules the request.
     */
    public ShowAllOpinionDialog(BaseActivity context, OpinionEntity entity, View.OnClickListener listener) {
        super(context);
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    protected void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Integer math gives five sixths of the screen width; 1080 px gives 1080 * 5 / 6 = 900.
        layoutParams.width = RemarryApplication.getInstance()
                .getScreenWidth() * 5 / 6;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    protected void findViews() {
        avatarView = (CommonBackgroundImageView) findView(R.id.iv_avatar);
        nickNameView = (TextView) findView(R.id.tv_nick_name);
        timeView = (TextView) findView(R.id.tv_time);
        praiseView = (TextView) findView(R.id.tv_status);
        contentView = (TextView) findView(R.id.tv_content);
    }

    @Override
    protected void bindData() {
        OpinionViews.loadAvatar(context, avatarView, entity.avatar, entity.gender, entity.uid);
        OpinionViews.setAvatarClickListener(context, nickNameView, entity.uid, entity.gender);

        nickNameView.setText(entity.nickname);
        timeView.setVisibility(View.VISIBLE);
        // The age is passed as a string into the tv_age format resource.
        timeView.setText(context.getString(R.string.tv_age, String.valueOf(entity.age)));
        OpinionViews.setPraiseState(context, praiseView, entity);
        contentView.setText(entity.content);

        // The tag carries the entity, so a listener that reads the tag can find which opinion was
        // tapped.
        praiseView.setTag(entity);
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Animation animPraise = AnimationUtils.loadAnimation(getContext(), R.anim.praise_anim);
                praiseView.startAnimation(animPraise);
                animPraise.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Runs after the animation, reading hasPraise then; by that point the
                        // listener has already applied its change.
                        if (entity.hasPraise) {
                            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise_press, 0, 0, 0);
                            praiseView.setTextColor(Color.parseColor("#FF4D4D"));
                        } else {
                            praiseView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_praise, 0, 0, 0);
                            praiseView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Called before setPraiseState so the redraw shows any change the listener makes
                // to entity.
                listener.onClick(v);
                OpinionViews.setPraiseState(context, praiseView, entity);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_opinion_show_all;
    }
}
