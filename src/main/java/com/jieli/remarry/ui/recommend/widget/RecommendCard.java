/*
 * Shows one person's profile as a vertically scrolling card. The card holds a photo header and
 * thumbnails, profile and partner-preference grids, children, divorce reason, family, questions
 * and opinions, plus like, dislike, chat and question buttons. setUserVo stores the VisibleData
 * and calls initViews, which inflates the layout, finds every view and then calls bindData to fill
 * them, so views are unusable before that call. The card behaves in two ways depending on whether
 * a ScrollLayout was passed in: with one it pages through a feed, offers like and dislike,
 * animates margins on scroll and advances after a dislike; without one it is a standalone view
 * with flat margins and different logging. Clicks go through one shared listener to the
 * DeclarePresenter, which is given this card as its LifecycleCallback; onStart applies the
 * disliked state and onStop the liked state. Locked sections are blurred by BlurOverlay tasks that
 * showLockOverlays creates and resetLocks restores.
 */
package com.jieli.remarry.ui.recommend.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoadCallback;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.AtMostGridView;
import com.jieli.remarry.base.widget.AtMostListView;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.entity.Issue;
import com.jieli.remarry.entity.LabelItem;
import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.message.ChatDetailActivity;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.recommend.adapter.ChildDetailAdapter;
import com.jieli.remarry.ui.recommend.adapter.IdentityAdapter;
import com.jieli.remarry.ui.recommend.adapter.ProfileAdapter;
import com.jieli.remarry.ui.recommend.listener.LifecycleCallback;
import com.jieli.remarry.ui.recommend.entity.ProfileValue;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.ui.recommend.presenter.DeclarePresenter;
import com.jieli.remarry.ui.thirdparty.PhotoPreviewActivity;
import com.jieli.remarry.util.BlurOverlay;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.util.ProfileLabels;
import com.jieli.remarry.widget.CustomHorizontalScrollView;
import com.jieli.remarry.widget.LabelTextView;
import com.jieli.remarry.widget.ScrollLayout;
import com.jieli.remarry.widget.StickyScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * With a ScrollLayout the card is in feed mode (like and dislike buttons, scroll-stop snapping,
 * margin animation); with null it is in standalone mode, where fromSource chooses the log codes
 * and the payment origin.
 */
@SuppressWarnings("deprecation")
public class RecommendCard extends LinearLayout implements LifecycleCallback, StickyScrollView.ScrollChangedListener {

    /**
     * Log tag used when the feed-mode scroll detector reports where scrolling stopped.
     */
    private static final String TAG = RecommendCard.class.getName();

    private final int defaultMode = 0;
    private final int alternateMode = 1;

    /**
     * Profile being shown; setUserVo sets it before any binding, and most methods read it without
     * a null check, so nothing here works until that call.
     */
    public VisibleData visibleData;
    public Context context;

    private TextView siblingTitleText;
    private TextView parentTitleText;
    private TextView nickNameText;
    private TextView userInfoText;
    private TextView childNumText;
    private TextView childWantText;
    private TextView divorceReasonText;
    private TextView reasonMoreText;
    private TextView qaContentText;
    private TextView qaTipsText;
    private TextView answerButton;
    private TextView operateTipText;
    private TextView parentText;
    private TextView siblingText;
    private TextView avatarAuthContentText;
    private TextView opinionText;

    private ImageView photoImage;
    private ImageView floatAvatarImage;
    private ImageView reasonMoreArrow;
    private ImageView notLikeButton;
    private ImageView likeButton;
    private ImageView chatButton;
    private ImageView qaButton;
    private ImageView uploadAvatarButton;
    private ImageView divorceVipIcon;

    private LinearLayout reasonMoreLayout;
    private LinearLayout photoContentLayout;
    private LinearLayout photoLayout;

    private ViewGroup contentLayout;
    private ViewGroup concernAnswerLayout;
    private ViewGroup infoLayout;
    private ViewGroup userLayout;
    private ViewGroup avatarAuthLayout;
    private ViewGroup opinionLayout;

    private ScrollLayout scrollLayout;


    /**
     * Runs when an action needs a completed profile and when a blurred lock overlay is tapped;
     * overlays capture the value present when showLockOverlays runs, so set it first.
     */
    private View.OnClickListener contentLockListener;

    /**
     * When true, photo taps go to lockedPhotoListener instead of opening the preview.
     */
    private boolean photoLocked;
    private StickyScrollView scrollView;
    /**
     * Holds a dp value only until the constructor converts it to pixels; in standalone mode it
     * becomes the top margin of the info block (326 dp is 652 px at density 2).
     */
    private int contentTopMargin = 326;
    /**
     * Scroll distance in pixels over which the floating avatar fades in; its alpha is scrollY /
     * alphaRange, so it reaches 1 at 240 dp of scroll.
     */
    private int alphaRange = 240;
    /**
     * Scroll distance in pixels at which the header counts as fully collapsed; it is the snap
     * target after a scroll stops and the point where the margin ratio reaches zero.
     */
    private int stickyOffset = 66;
    /**
     * Side margin of the content block when the card is scrolled to the top in feed mode,
     * shrinking linearly to 0 at stickyOffset.
     */
    private int maxHorizontalMargin = 20;
    /**
     * Index of the picture used for the blurred header background; it starts at 0.
     */
    private int currentPage;
    /**
     * True between showLockOverlays and resetLocks; it enables the full-width stretch and the
     * bottom-button logic in onScrollChanged.
     */
    private boolean lockShown;
    /**
     * Gate for bindPhotos in feed mode: photos are only bound there after markPicturesChanged sets
     * this.
     */
    private boolean picturesChanged = false;
    private Button avatarUploadAgainButton;
    private TextView avatarAuthTipText;
    /**
     * One dispatcher for every clickable view in the card, keyed by view id; views with other ids
     * fall through and do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressLint("ResourceAsColor")
        @Override
        @Instrumented
        public void onClick(View view) {
            // Hands the click to the VdsAgent instrumentation hook first, then dispatches on the
            // id.
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.iv_photo:
                    openPhotoPreview(view);
                    break;
                case R.id.reason_more_layout:
                    // Toggles the divorce reason between unlimited lines and 5 lines; the 5
                    // matches the threshold in the layout listener set in bindData, which hides
                    // this toggle for texts of 5 lines or fewer.
                    if (!reasonExpanded) {
                        LinearLayout.LayoutParams param =
                                (LinearLayout.LayoutParams) divorceReasonText.getLayoutParams();
                        param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        divorceReasonText.setMaxLines(Integer.MAX_VALUE);
                        divorceReasonText.setLayoutParams(param);

                        reasonMoreText.setText(R.string.close_all);
                        reasonMoreArrow.setImageResource(R.mipmap.arrow_up);

                        reasonExpanded = true;
                    } else {
                        LinearLayout.LayoutParams param =
                                (LinearLayout.LayoutParams) divorceReasonText.getLayoutParams();
                        param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        divorceReasonText.setMaxLines(5);
                        divorceReasonText.setLayoutParams(param);

                        reasonMoreText.setText(R.string.open_all);
                        reasonMoreArrow.setImageResource(R.mipmap.arrow_down);

                        reasonExpanded = false;
                    }
                    break;
                // Dislike: logs the view event, then either hands the tap to contentLockListener
                // when the viewer's profile is incomplete, or declares 0. The declare only runs
                // while the operate tip is GONE, so taps during the 3-second tip are ignored.
                case R.id.btn_not_like:
                    LogReporter.sendViewLog(context, 2003);
                    if (RemarryApplication.getInstance().needsProfileCompletion()) {
                        if (contentLockListener != null) {
                            contentLockListener.onClick(view);
                        }
                        break;
                    }
                    if (operateTipText.getVisibility() == View.GONE) {
                        // The first dislike shows a confirmation dialog; cancel and confirm both
                        // clear the first-time flag so it is shown once, but only confirm
                        // declares.
                        if (CommonPrefs.getInstance().isFirstDoDislike()) {
                            confirmDialog = new CommonDialog(context, "提示", "选择“×”不喜欢，将再也找不到TA了");
                            confirmDialog.setCallback(new BaseDialog.Callback() {
                                @Override
                                public void onCancel() {
                                    // The dialog reference is dismissed and cleared so the next
                                    // first-time check cannot reuse a stale dialog.
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                        confirmDialog = null;
                                    }
                                    CommonPrefs.getInstance().setFirstDoDislike(false);
                                }

                                @Override
                                public void onConfirm() {
                                    if (confirmDialog != null) {
                                        confirmDialog.dismiss();
                                        confirmDialog = null;
                                    }
                                    CommonPrefs.getInstance().setFirstDoDislike(false);
                                    presenter.declare(visibleData.uid, 0, visibleData.sessionId, visibleData.isDivorceVip);
                                }
                            });
                            confirmDialog.show();
                        } else {
                            presenter.declare(visibleData.uid, 0, visibleData.sessionId, visibleData.isDivorceVip);
                        }
                    }
                    break;
                // Like follows the same gates as dislike but declares 1 and asks for no
                // confirmation.
                case R.id.btn_like:
                    LogReporter.sendViewLog(context, 2004);
                    if (RemarryApplication.getInstance().needsProfileCompletion()) {
                        if (contentLockListener != null) {
                            contentLockListener.onClick(view);
                        }
                        break;
                    }
                    if (operateTipText.getVisibility() == View.GONE) {
                        presenter.declare(visibleData.uid, 1, visibleData.sessionId, visibleData.isDivorceVip);
                    }
                    break;
                // Opens chat detail on page 2. Feed mode always logs its own code; standalone mode
                // logs by fromSource, and a source other than the two known ones logs nothing.
                case R.id.btn_qa:
                    startChatDetail(2);
                    if (scrollLayout == null) {
                        if ("third_party_from_msg".equals(fromSource)) {
                            LogReporter.sendViewLog(context, 3005);
                        } else if ("third_party_from_my_like".equals(fromSource)) {
                            LogReporter.sendViewLog(context, 5002);
                        }
                    } else {
                        LogReporter.sendViewLog(context, 2005);
                    }
                    break;
                // Same as the question button but with a different feed-mode log code.
                case R.id.tv_answer:
                    startChatDetail(2);
                    if (scrollLayout == null) {
                        if ("third_party_from_msg".equals(fromSource)) {
                            LogReporter.sendViewLog(context, 3005);
                        } else if ("third_party_from_my_like".equals(fromSource)) {
                            LogReporter.sendViewLog(context, 5002);
                        }
                    } else {
                        LogReporter.sendViewLog(context, 2006);
                    }
                    break;
                // Chat: an incomplete profile goes to contentLockListener. Otherwise a non-VIP
                // viewer whose recommendPageType is not 1 is sent to the payment screen, and
                // everyone else gets chat detail page 1. The view log is sent in both cases.
                case R.id.btn_chat:
                    if (RemarryApplication.getInstance().needsProfileCompletion()) {
                        if (contentLockListener != null) {
                            contentLockListener.onClick(view);
                        }
                        break;
                    }
                    if (!AccountManager.getInstance().getAccount().isVip && AccountManager.getInstance().getAccount().recommendPageType != 1) {
                        Intent i = new Intent(context, PayProductActivity.class);
                        // The payment origin is 1001 in feed mode and depends on fromSource in
                        // standalone mode; an unknown source adds no pay_request_from extra.
                        if (scrollLayout == null) {
                            if ("third_party_from_msg".equals(fromSource)) {
                                i.putExtra("pay_request_from", 1002);
                            } else if ("third_party_from_my_like".equals(fromSource)) {
                                i.putExtra("pay_request_from", 1003);
                            }
                        } else {
                            i.putExtra("pay_request_from", 1001);
                        }
                        context.startActivity(i);
                    } else {
                        startChatDetail(1);
                    }
                    if (scrollLayout == null) {
                        LogReporter.sendViewLog(context, 5003);
                    } else {
                        LogReporter.sendViewLog(context, 2007);
                    }
                    break;
            }
        }
    };


    /**
     * Created in initViews with this card as its callback; the click handler sends declare
     * requests through it.
     */
    private DeclarePresenter presenter;
    private HeaderStateCallback callback;
    private LinearLayout bannerLockLayout;
    private LinearLayout childrenLayout;
    private LinearLayout divorceReasonLayout;
    private LinearLayout issueLayout;
    private LinearLayout conditionLayout;
    private LinearLayout familyLayout;
    private LinearLayout familyDetailLayout;
    private BlurOverlay childrenLockTask;
    private BlurOverlay divorceLockTask;
    private BlurOverlay questionLockTask;
    private BlurOverlay conditionLockTask;
    private BlurOverlay familyLockTask;
    private CustomHorizontalScrollView photoScrollView;
    private ViewGroup identityTitleLayout;
    private AtMostListView identityListView;
    private AtMostGridView dataGridView;
    private View identityDivider;
    private View familyDivider;
    private AtMostGridView chooseInfoGridView;
    private LabelTextView divorceMainReasonLabel;
    private AtMostListView aboutChildListView;
    private IdentityAdapter authAdapter;
    private ProfileAdapter profileAdapter;
    private ProfileAdapter wantProfileAdapter;
    private ChildDetailAdapter childrenAdapter;
    /**
     * Current state of the divorce-reason toggle; false means clamped to 5 lines.
     */
    private boolean reasonExpanded = false;
    private LockedPhotoClickListener lockedPhotoListener;
    private TextView stateText;
    private View verifyLayout;
    private TextView verifyNameText;
    private View photoLine;
    /**
     * Makes scrollTriggerListener fire only for the first scroll event of this card.
     */
    private boolean scrollTriggered = false;
    private OnScrollTriggerListener scrollTriggerListener;
    private String fromSource;
    private int recommendPageType;
    private CommonDialog confirmDialog;
    private BottomButtonListener bottomButtonListener;
    /**
     * Set once the locked sections have been stretched to full width, so the stretch in
     * onScrollChanged runs at most once per card.
     */
    private boolean lockedSectionsHidden;
    /**
     * Hides the operate tip when the delayed message sent by showOperateTip or the onStop
     * animation arrives 3000 ms later; the Handler is bound to the looper of the thread that
     * builds the card.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x8888:
                    operateTipText.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private RecommendOpinionView opinionView;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            currentPage = i;
            refreshBlurForPage();
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Unclamped ratio from the previous onScrollChanged call that went through the margin branch;
     * two negative values in a row mean the card is scrolled past stickyOffset.
     */
    private float lastScrollRatio = 0;
    /**
     * Start and end offsets handed to every BlurOverlay created in showLockOverlays.
     */
    private final float startOffset = 25;
    private final float endOffset = 60;

    /**
     * Convenience constructor with no XML attributes; pass null as scrollLayout for standalone
     * mode.
     */
    public RecommendCard(Context context, ScrollLayout scrollLayout) {
        this(context, scrollLayout, null);
    }

    /**
     * Converts the dp-valued size fields to pixels once; only the constructors do this, so the
     * fields hold pixels for the rest of the card's life.
     */
    public RecommendCard(Context context, ScrollLayout scrollLayout, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.scrollLayout = scrollLayout;
        contentTopMargin = DensityUtils.dp2px(context, contentTopMargin);
        alphaRange = DensityUtils.dp2px(context, alphaRange);
        maxHorizontalMargin = DensityUtils.dp2px(context, maxHorizontalMargin);
        stickyOffset = DensityUtils.dp2px(context, stickyOffset);
    }

    /**
     * Builds the rows of the profile grid in display order. Salary, house, car, marital status,
     * single duration, height, education and ID are always present; the other rows are skipped
     * when their field is -1 or no label path is found. For example, height 170 becomes the value
     * "170cm".
     */
    private List<ProfileValue> buildProfileValues(VisibleData user) {
        List<ProfileValue> values = new ArrayList<>();
        values.add(new ProfileValue(context.getString(R.string.salary), ProfileLabels.getSalaryText(user.salary)));
        values.add(new ProfileValue(context.getString(R.string.house), ProfileLabels.getHouseText(user.hasHouse)));
        values.add(new ProfileValue(context.getString(R.string.car), ProfileLabels.getCarText(user.hasCar)));
        values.add(new ProfileValue(context.getString(R.string.marital_status), ProfileLabels.getMarriageStatusText(context, user.maritalStatus)));
        values.add(new ProfileValue(context.getString(R.string.single_duration), ProfileLabels.getDivorceYearsText(user.divorceYears)));

        // 再婚计划
        if (user.remarriagePlan != -1) {
            values.add(new ProfileValue(context.getString(R.string.marriage_plan),
                    ProfileLabels.getMarriagePlanText(user.remarriagePlan)));
        }

        // 出生地
        if (user.birthplace != -1) {
            // The region path runs from broad to specific, so the last element is shown as the
            // birthplace.
            String[] region = ProfileLabels.findRegionPath(visibleData.birthplace);
            if (region != null) {
                values.add(new ProfileValue(context.getString(R.string.birth_place), region[region.length - 1]));
            }
        }

        // 身高体重
        values.add(new ProfileValue(context.getString(R.string.height), user.height + "cm"));
        if (user.weight != -1) {
            values.add(new ProfileValue(context.getString(R.string.weight), user.weight + "kg"));
        }

        // 学历
        values.add(new ProfileValue(context.getString(R.string.education), ProfileLabels.getEducationText(user.education)));

        // 职业
        if (user.occupation != -1) {
            String[] path = ProfileLabels.findOccupationPath(user.occupation);
            // Only a path of exactly four levels is used, and its fourth entry is shown; any other
            // length leaves the occupation out.
            if (path != null && path.length == 4) {
                values.add(new ProfileValue(context.getString(R.string.occupation), path[3]));
            }
        }

        // 吸烟 饮酒
        if (user.smoking != -1) {
            values.add(new ProfileValue(context.getString(R.string.smoking_status), ProfileLabels.getSmokingText(user.smoking)));
        }
        if (user.drinking != -1) {
            values.add(new ProfileValue(context.getString(R.string.drinking_status), ProfileLabels.getDrinkingText(user.drinking)));
        }

        // ID
        values.add(new ProfileValue(context.getString(R.string.id), String.valueOf(user.uid)));

        return values;
    }

    /**
     * Opens chat detail for the shown user; page is 1 from the chat button and 2 from the question
     * buttons.
     */
    private void startChatDetail(int page) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("uid", visibleData.uid);
        intent.putExtra("avatar", visibleData.avatar);
        intent.putExtra("nickname", visibleData.nickname);
        intent.putExtra("sessionId", visibleData.sessionId);
        intent.putExtra("objVip", visibleData.isDivorceVip);
        intent.putExtra("from_page", page);
        context.startActivity(intent);
    }

    /**
     * Reads the picture index from tag_0, which bindPhotos sets to 0 for the main photo and to i
     * for each thumbnail. Locked photos are reported to lockedPhotoListener and never previewed.
     * Otherwise the full picture list and the index are passed, and a BaseActivity opens the
     * preview with a fade.
     */
    private void openPhotoPreview(View v) {
        int pos = (Integer) v.getTag(R.id.tag_0);
        if (isPhotoLocked()) {
            if (lockedPhotoListener != null) {
                lockedPhotoListener.onLockedPhotoClick(pos);
            }
            return;
        }
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("photos", (Serializable) visibleData.pictures);
        intent.putExtra("pos", pos);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityWithAnim(intent, R.anim.fade_in, R.anim.fade_out);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Sets a section's width to MATCH_PARENT; onScrollChanged uses it on the locked sections once
     * the card is scrolled past stickyOffset.
     */
    private void setFullWidth(ViewGroup v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(p);
    }

    /**
     * Returns true when any element differs from -1; null, an empty list or all -1 gives false.
     * For example [-1, 2, -1] gives true.
     */
    private boolean hasNonDefaultValue(List<Integer> values) {
        boolean hasValue = false;
        if (values != null && !values.isEmpty()) {
            for (int v : values) {
                if (v != -1) hasValue = true;
            }
        }
        return hasValue;
    }

    /**
     * Inflates a new lock panel with the given tip on each call, so every BlurOverlay gets its own
     * view.
     */
    private View createLockView(String text) {
        View lockView = LayoutInflater.from(context).inflate(R.layout.layout_recommend_lock, null);
        TextView lockTipsTv = lockView.findViewById(R.id.lock_tips_tv);
        lockTipsTv.setText(text);
        return lockView;
    }

    /**
     * Positions 0 to 3 map to the four sibling titles in the order of the titles array; zero
     * counts are skipped. [1, 0, 2, 0] gives one line per non-zero entry joined by newlines with
     * the trailing newline cut, all zeros gives "无", and null or empty gives an empty string.
     */
    private String formatSiblingText(List<Integer> brotherSister) {
        String sibling = "";
        if (brotherSister != null && !brotherSister.isEmpty()) {
            String[] titles = new String[]{context.getString(R.string.old_brother),
                    context.getString(R.string.old_sister),
                    context.getString(R.string.young_brother),
                    context.getString(R.string.young_sister)};
            StringBuilder siblingBuilder = new StringBuilder();
            boolean hasValue = false;
            int count = brotherSister.size();
            for (int i = 0; i < count; i++) {
                int num = brotherSister.get(i);
                if (num != 0) {
                    siblingBuilder.append(num).append(context.getString(R.string.num_price)).append(titles[i]).append("\n");
                    hasValue = true;
                }
            }
            sibling = hasValue ? siblingBuilder.substring(0, siblingBuilder.length() - 1) : "无";
        }
        return sibling;
    }

    /**
     * Builds the partner-preference grid: age range, salary (-1 shows the not-limited text), house
     * and children condition.
     */
    private List<ProfileValue> buildWantValues(VisibleData user) {
        List<ProfileValue> values = new ArrayList<>();
        values.add(new ProfileValue(context.getString(R.string.age), formatAgeRange(user)));
        if (user.mateSalary == -1) {
            values.add(new ProfileValue(context.getString(R.string.salary), context.getString(R.string.notlimited)));
        } else {
            values.add(new ProfileValue(context.getString(R.string.salary), ProfileLabels.getMateSalaryText(user.mateSalary)));
        }
        values.add(new ProfileValue(context.getString(R.string.house), ProfileLabels.getOtherHouseText(user.wantHouse)));
        values.add(new ProfileValue(context.getString(R.string.children), ProfileLabels.getOtherChildrenText(user.childCondition)));
        return values;
    }

    /**
     * A negative limit means unset. Both unset gives the not-limited text; only an upper limit of
     * 45 gives "45", the years text and the less-than text; limits 30 and 40 give "30" years "-"
     * "40" years.
     */
    private String formatAgeRange(VisibleData user) {
        CharSequence ageRange;
        if (user.mateAgeLowerLimit < 0 && user.mateAgeUpperLimit < 0) {
            ageRange = context.getString(R.string.notlimited);
        } else if (user.mateAgeLowerLimit < 0) {
            ageRange = TextUtils.concat(String.valueOf(user.mateAgeUpperLimit),
                    context.getString(R.string.years),
                    context.getString(R.string.less_than));
        } else if (user.mateAgeUpperLimit < 0) {
            ageRange = TextUtils.concat(String.valueOf(user.mateAgeLowerLimit),
                    context.getString(R.string.years),
                    context.getString(R.string.more_than));
        } else {
            String years = context.getString(R.string.years);
            ageRange = TextUtils.concat(String.valueOf(user.mateAgeLowerLimit),
                    years,
                    "-",
                    String.valueOf(user.mateAgeUpperLimit),
                    years);
        }
        return ageRange.toString();
    }

    /**
     * Must run once per card: it inflates the layout into this view, creates the presenter, looks
     * up every view and attaches the shared click listener, then calls bindData last because
     * binding needs all of these views.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.item_recommend_card, this);
        // The presenter gets this card as its LifecycleCallback, so declare results come back to
        // onStart and onStop.
        presenter = new DeclarePresenter(context, this);

        bannerLockLayout = (LinearLayout) findViewById(R.id.ll_banner_lock);
        childrenLayout = (LinearLayout) findViewById(R.id.ll_children_detail);
        divorceReasonLayout = (LinearLayout) findViewById(R.id.ll_divorce_reason_detail);
        issueLayout = (LinearLayout) findViewById(R.id.ll_issue);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_condition);
        familyLayout = (LinearLayout) findViewById(R.id.layout_family);
        familyDetailLayout = findViewById(R.id.ll_family_detail);
        parentText = (TextView) findViewById(R.id.tv_parent);
        siblingText = (TextView) findViewById(R.id.tv_sibling);
        parentTitleText = (TextView) findViewById(R.id.tv_parent_title);
        siblingTitleText = (TextView) findViewById(R.id.tv_sibling_title);
        familyDivider = (View) findViewById(R.id.v_family);

        scrollView = (StickyScrollView) findViewById(R.id.scroll_view_layout);
        photoLayout = (LinearLayout) findViewById(R.id.layout_photo);
        photoScrollView = (CustomHorizontalScrollView) findViewById(R.id.hsv_photo);
        photoContentLayout = (LinearLayout) findViewById(R.id.layout_photo_content);
        photoLine = findViewById(R.id.v_photo_line);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        floatAvatarImage = (ImageView) findViewById(R.id.iv_float_avatar);
        stateText = (TextView) findViewById(R.id.tv_state);

        dataGridView = (AtMostGridView) findViewById(R.id.data_gv);

        identityTitleLayout = (ViewGroup) findViewById(R.id.layout_identity_title);
        identityListView = (AtMostListView) findViewById(R.id.lv_identity);
        identityDivider = findViewById(R.id.v_identity);

        childNumText = (TextView) findViewById(R.id.child_num);
        childWantText = (TextView) findViewById(R.id.child_want);

        divorceReasonText = (TextView) findViewById(R.id.divorce_reason);
        divorceMainReasonLabel = (LabelTextView) findViewById(R.id.divorce_main_reason_label_text);
        divorceVipIcon = findViewById(R.id.divorceVip_icon);

        chooseInfoGridView = (AtMostGridView) findViewById(R.id.choose_info_gv);

        nickNameText = (TextView) findViewById(R.id.user_nick_name);
        userInfoText = (TextView) findViewById(R.id.user_info);
        reasonMoreLayout = (LinearLayout) findViewById(R.id.reason_more_layout);
        reasonMoreLayout.setOnClickListener(clickListener);
        reasonMoreText = (TextView) findViewById(R.id.reason_more);
        reasonMoreArrow = (ImageView) findViewById(R.id.reason_more_arrow);

        notLikeButton = (ImageView) findViewById(R.id.btn_not_like);
        notLikeButton.setOnClickListener(clickListener);
        likeButton = (ImageView) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(clickListener);
        chatButton = (ImageView) findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(clickListener);
        qaButton = findViewById(R.id.btn_qa);
        qaButton.setOnClickListener(clickListener);
        // Its listener is attached later by setMyThirdpartyUploadAvatarListener.
        uploadAvatarButton = findViewById(R.id.btn_upload_avatar);

        aboutChildListView = (AtMostListView) findViewById(R.id.about_child_lv);

        contentLayout = (ViewGroup) findViewById(R.id.layout_content);
        concernAnswerLayout = (ViewGroup) findViewById(R.id.layout_concern_answer);
        infoLayout = (ViewGroup) findViewById(R.id.layout_info);
        userLayout = (ViewGroup) findViewById(R.id.layout_user);

        qaContentText = (TextView) findViewById(R.id.tv_qa_content);
        qaTipsText = (TextView) findViewById(R.id.tv_qa_tips);
        // 操作提示
        operateTipText = (TextView) findViewById(R.id.tv_operate_tip);
        answerButton = (TextView) findViewById(R.id.tv_answer);
        verifyLayout = findViewById(R.id.verify_layout);
        verifyNameText = (TextView) findViewById(R.id.verify_name_tv);
        answerButton.setOnClickListener(clickListener);

        avatarAuthLayout = (ViewGroup) findViewById(R.id.layout_avatar_auth);
        avatarAuthContentText = (TextView) findViewById(R.id.tv_avatar_auth_content);
        avatarUploadAgainButton = findViewById(R.id.btn_avatar_upload_again);
        avatarAuthTipText = (TextView) findViewById(R.id.tv_avatar_auth_tip);

        opinionLayout = findViewById(R.id.layout_opinion);
        opinionText = findViewById(R.id.tv_opinion);
        opinionView = findViewById(R.id.ro_opinion);

        // Binding comes after every view lookup; moving it earlier would hit unassigned fields.
        bindData();
    }

    /**
     * Fills every section from visibleData. Feed mode versus standalone mode, and viewing one's
     * own profile (uid equals the account uid), decide which buttons and panels are visible. The
     * order matters: applyRecommendPageType runs first so the declare-status and mode checks
     * further down can override its button visibility.
     */
    private void bindData() {
        applyRecommendPageType();
        // In feed mode this returns early unless markPicturesChanged ran before setUserVo.
        bindPhotos();
        if (visibleData.isDivorceVip) {
            divorceVipIcon.setVisibility(View.VISIBLE);
        }
        // 认证
        if (visibleData.isCertified) {
            verifyLayout.setVisibility(VISIBLE);
            verifyNameText.setText(visibleData.certifiedName);
        }
        nickNameText.setText(String.valueOf(visibleData.nickname));
        // The age line always shows; the most specific work-city name is appended on the next line
        // only when a region path is found.
        String[] workCities = ProfileLabels.findRegionPath(visibleData.workCity);
        String yearsText = getResources().getString(R.string.tv_age, String.valueOf(visibleData.age)) + "\n";
        if (workCities != null) {
            yearsText += workCities[workCities.length - 1];
        }
        userInfoText.setText(yearsText);
        // Without auths the identity title, list and divider are all hidden, and no adapter is
        // created.
        if (visibleData.auths == null || visibleData.auths.isEmpty()) {
            identityTitleLayout.setVisibility(View.GONE);
            identityListView.setVisibility(View.GONE);
            identityDivider.setVisibility(View.GONE);
        } else {
            authAdapter = new IdentityAdapter(context, visibleData.auths);
            identityListView.setAdapter(authAdapter);
        }
        List<ProfileValue> values = buildProfileValues(visibleData);
        profileAdapter = new ProfileAdapter(context, values);
        dataGridView.setAdapter(profileAdapter);

        List<ProfileValue> wantValues = buildWantValues(visibleData);
        wantProfileAdapter = new ProfileAdapter(context, wantValues);
        chooseInfoGridView.setAdapter(wantProfileAdapter);

        // children is read without a null check, so it must be non-null; zero gives the
        // no-children text.
        int childNum = visibleData.children.size();
        childNumText.setText(childNum == 0 ? "没有孩子" : "有" + childNum + "个孩子");
        childWantText.setText(ProfileLabels.getWantChildrenText(visibleData.wantChild));

        if (!TextUtils.isEmpty(visibleData.divorceReasonDetail)) {
            divorceReasonText.setText(visibleData.divorceReasonDetail);
        } else {
            divorceReasonText.setVisibility(View.GONE);
        }

        // The line count is only known after layout, so this listener checks it once and removes
        // itself. Text of 5 lines or fewer hides the expand toggle; longer text is clamped to 5
        // lines for the toggle to expand.
        divorceReasonText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                divorceReasonText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //获取行数
                int lineCount = divorceReasonText.getLineCount();
                if (lineCount <= 5) {
                    reasonMoreLayout.setVisibility(View.GONE);
                }
                if (lineCount > 5) {
                    divorceReasonText.setMaxLines(5);
                }
            }
        });

        // The divorce-reason label view is set up for display only: taps ignored and no selection
        // allowed.
        divorceMainReasonLabel.setItemClickable(false);
        divorceMainReasonLabel.setMaxSelectedCount(0);
        divorceMainReasonLabel.setSpacing(10, 10);
        divorceMainReasonLabel.setRecommend(true);
        bindDivorceLabels();

        // The last argument is true when the viewer is looking at their own profile.
        childrenAdapter = new ChildDetailAdapter(context, visibleData.children, visibleData.uid == AccountManager.getInstance().getAccount().uid);
        aboutChildListView.setAdapter(childrenAdapter);

        // A declareStatus other than -1 means a choice was already made, so the feed card shows
        // chat instead of like and dislike.
        if (scrollLayout != null && visibleData.declareStatus != -1) {
            likeButton.setVisibility(GONE);
            notLikeButton.setVisibility(GONE);
            chatButton.setVisibility(VISIBLE);
        }

        // 状态
        if (visibleData.declareStatus == 0) {
            stateText.setVisibility(VISIBLE);
            stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_dislike, 0, 0, 0);
            stateText.setTextColor(ContextCompat.getColor(context, R.color.color_dedede));
            stateText.setText("没感觉");
        } else if (visibleData.declareStatus == 1) {
            stateText.setVisibility(VISIBLE);
            stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_like, 0, 0, 0);
            stateText.setTextColor(ContextCompat.getColor(context, R.color.app_base_color));
            stateText.setText("已心动");
        }

        // The whole family block hides only when neither parental status nor any sibling count is
        // set; otherwise just the missing row hides.
        if (visibleData.parentalStatus == -1 && !hasNonDefaultValue(visibleData.brotherSister)) {
            familyLayout.setVisibility(GONE);
            familyDetailLayout.setVisibility(GONE);
            familyDivider.setVisibility(GONE);
        } else {
            if (visibleData.parentalStatus == -1) {
                parentTitleText.setVisibility(GONE);
                parentText.setVisibility(GONE);
            } else {
                parentText.setText(ProfileLabels.getParentInfoText(visibleData.parentalStatus));
            }

            if (!hasNonDefaultValue(visibleData.brotherSister)) {
                siblingTitleText.setVisibility(GONE);
                siblingText.setVisibility(GONE);
            } else {
                siblingText.setText(formatSiblingText(visibleData.brotherSister));
            }
        }

        // The pronoun depends on the viewer's gender: gender 0 uses the she text and any other
        // value the he text.
        String he = context.getString(R.string.he);
        if (AccountManager.getInstance().getAccount().gender == 0) {
            he = context.getString(R.string.she);
        }
        // 问题 & 关注
        if (visibleData.questions == null || visibleData.questions.isEmpty()) {
            concernAnswerLayout.setVisibility(GONE);
        } else {
            if (visibleData.hasAnswered) {
                qaTipsText.setText(context.getString(R.string.answered_ta_about_quesion, he));
                answerButton.setVisibility(GONE);
            } else {
                qaTipsText.setText(context.getString(R.string.answer_ta_about_quesion, he, he));
            }

            // The question button stays hidden for an undeclared card in feed mode, after
            // answering, or on one's own profile; in every other case it is shown.
            if ((visibleData.declareStatus == -1 && scrollLayout != null) || visibleData.hasAnswered || visibleData.uid == AccountManager.getInstance().getAccount().uid) {
            } else {
                qaButton.setVisibility(VISIBLE);
            }

            // Numbers questions from 1 and puts a blank line only between entries: two questions
            // give "Q1：a", a blank line, then "Q2：b", with nothing after the last one.
            StringBuilder builder = new StringBuilder();
            int index = 1;
            int count = visibleData.questions.size();
            for (Issue issue : visibleData.questions) {
                builder.append(context.getString(R.string.question))
                        .append(index++)
                        .append("：")
                        .append(issue.content);
                if (index <= count) builder.append("\n\n");
            }
            qaContentText.setText(builder.toString());

            // On one's own profile the answer button and tips are hidden while the question text
            // stays.
            if (visibleData.uid == AccountManager.getInstance().getAccount().uid) {
                answerButton.setVisibility(GONE);
                qaTipsText.setVisibility(GONE);
            }
        }

        bindOpinions();

        if (TextUtils.isEmpty(visibleData.avatar)) {
            floatAvatarImage.setBackgroundResource(R.drawable.img_default_bg);
        }


        // Standalone mode: no badge and no like or dislike. Chat is shown for others. On one's own
        // profile the first picture's audit status drives the avatar panel: 1 hides it, 0 shows
        // the under-review text and tip, and -1 shows the failed text with a re-upload button.
        if (scrollLayout == null) {
            stateText.setVisibility(GONE);
            likeButton.setVisibility(GONE);
            notLikeButton.setVisibility(GONE);
            if (visibleData.uid != AccountManager.getInstance().getAccount().uid) {
                chatButton.setVisibility(VISIBLE);
            } else if (visibleData.uid == AccountManager.getInstance().getAccount().uid) {
                chatButton.setVisibility(GONE);
                if (visibleData != null && visibleData.pictures != null && !visibleData.pictures.isEmpty()) {
                    Picture picture = visibleData.pictures.get(0);
                    if (picture.auditStatus != 1) {
                        avatarAuthLayout.setVisibility(VISIBLE);
                        if (picture.auditStatus == 0) {
                            avatarAuthContentText.setText(R.string.start_auditing);
                            avatarAuthContentText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_avatar_authing, 0, 0);
                            avatarAuthTipText.setVisibility(VISIBLE);
                            avatarUploadAgainButton.setVisibility(GONE);
                        } else if (picture.auditStatus == -1) {
                            avatarAuthContentText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_avatar_auth_failed, 0, 0);
                            avatarAuthContentText.setText(R.string.avatar_audit_failed);
                            avatarAuthTipText.setVisibility(GONE);
                            avatarUploadAgainButton.setVisibility(VISIBLE);
                        }
                    } else {
                        avatarAuthLayout.setVisibility(GONE);
                    }
                }
            }

            // Standalone layout uses flat side margins, puts the user block at the top and pushes
            // the info block down by contentTopMargin pixels.
            FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParams.leftMargin = 0;
            contentParams.rightMargin = 0;
            contentLayout.setLayoutParams(contentParams);

            FrameLayout.LayoutParams userParams = (FrameLayout.LayoutParams) userLayout.getLayoutParams();
            userParams.topMargin = 0;
            userLayout.setLayoutParams(userParams);

            FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) infoLayout.getLayoutParams();
            infoParams.topMargin = contentTopMargin;
            infoLayout.setLayoutParams(infoParams);
            // Blurred background from the picture at currentPage, guarded against an index past
            // the list.
            if (visibleData != null && visibleData.pictures != null && currentPage < visibleData.pictures.size()) {
                setBlurDrawable(visibleData.pictures.get(currentPage).pictureUrl);
            }
        } else {
            // Feed mode detects when scrolling stops after the finger lifts. ACTION_UP schedules a
            // check in 20 ms. A changed scrollY resets the counter and checks again in 20 ms; an
            // unchanged one increments it and checks again in 50 ms. Two unchanged checks in a row
            // call handleStop. Example: lift at Y 100 with lastScrollY 80 → changed → recheck; 100
            // again → count 1; 100 again → count 2 → handleStop(100).
            scrollView.setOnTouchListener(new OnTouchListener() {
                private int lastScrollY = 0;
                private int SUB_SCROLL_MAX = 2;
                private int mSubCachedY = 0;
                private int CHECK_SCROLL_MSG = -9983761;
                // 滚动位置连续不变视为滚动停止
                Handler scrollHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        View scrollView = (View) msg.obj;
                        if (msg.what == CHECK_SCROLL_MSG) {
                            if (lastScrollY == scrollView.getScrollY()) {
                                mSubCachedY++;
                                if (mSubCachedY == SUB_SCROLL_MAX) {
                                    mSubCachedY = 0;
                                    handleStop(scrollView.getScrollY());
                                } else {
                                    scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(CHECK_SCROLL_MSG, scrollView), 50);
                                    lastScrollY = scrollView.getScrollY();
                                }
                            } else {
                                mSubCachedY = 0;
                                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(CHECK_SCROLL_MSG, scrollView), 20);
                                lastScrollY = scrollView.getScrollY();
                            }
                        }
                    }
                };

                // A stop between 0 and stickyOffset snaps to stickyOffset so the header never
                // rests half collapsed; the MainActivity tab bar hides whenever the stop is below
                // the top, but only on its first tab.
                private void handleStop(int scrollY) {
                    Log.d(TAG, "handleStop-" + scrollY);
                    if (scrollY > 0 && scrollY < stickyOffset) {
                        scrollView.smoothScrollTo(0, stickyOffset);
                        photoScrollView.setAtTop(false);
                    }
                    if (context instanceof MainActivity && ((MainActivity) context).getSelectedIndex() == 0) {
                        ((MainActivity) context).setTabBarHidden(scrollY > 0);
                    }
                }

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(CHECK_SCROLL_MSG, view), 20);
                    }
                    // Returning false leaves the touch for the scroll view to handle normally.
                    return false;
                }
            });
        }
        // Both modes get scroll callbacks, so onScrollChanged runs for standalone cards too.
        scrollView.setScrollListener(this);
    }

    /**
     * Stores the account's recommendPageType for onStop. Type 1 hides dislike, shows chat from the
     * start and moves the like button to an 86 dp right margin; other types leave the layout
     * unchanged.
     */
    private void applyRecommendPageType() {
        recommendPageType = AccountManager.getInstance().getAccount().recommendPageType;
        if (recommendPageType == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) likeButton.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dp2px(context, 86f);
            likeButton.setLayoutParams(layoutParams);
            notLikeButton.setVisibility(GONE);
            chatButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Picks the she text when a viewer of gender 0 views someone else or a viewer of gender 1
     * views themselves. The opinion block hides for other people's cards while the viewer's
     * profile is incomplete; an empty opinion list leaves its visibility as laid out. resetLocks
     * calls this again so the block can appear after unlocking.
     */
    private void bindOpinions() {
        String he = context.getString(R.string.he);
        if (AccountManager.getInstance().getAccount().gender == 0 && visibleData.uid != AccountManager.getInstance().getAccount().uid ||
                AccountManager.getInstance().getAccount().gender == 1 && visibleData.uid == AccountManager.getInstance().getAccount().uid) {
            he = context.getString(R.string.she);
        }
        if (RemarryApplication.getInstance().needsProfileCompletion() && visibleData.uid != AccountManager.getInstance().getAccount().uid) {
            opinionLayout.setVisibility(GONE);
        } else {
            if (visibleData.opinions == null || visibleData.opinions.isEmpty()) {

            } else {
                opinionLayout.setVisibility(VISIBLE);
                opinionText.setText(he + "的观点");
                opinionView.setOpinions(visibleData.opinions);
            }
        }
    }

    /**
     * True only when the card has data, at least one question, and no answer yet; onStart and
     * onStop use it to decide on the question button.
     */
    private boolean hasUnansweredQuestion() {
        return visibleData != null && visibleData.questions != null && !visibleData.questions.isEmpty() && !visibleData.hasAnswered;
    }

    /**
     * Loads a blurred version of the picture asynchronously and sets it as the floating avatar's
     * background. A null result leaves the old background, and an exception while setting it is
     * printed, not thrown.
     */
    private void setBlurDrawable(String pictureUrl) {
        String url = ImageUrlUtil.buildImageUrl(pictureUrl, 3);
        ImageLoader.getInstance().loadBlurredDrawable(context, url, 20, new ImageLoadCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (null != drawable) {
                    try {
                        floatAvatarImage.setBackgroundDrawable(drawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps divorce-reason ids to label names, id k being entry k-1 of the string array. It walks
     * the array once with a second index into the ids, so the ids must be ascending to all match.
     * Example: ids [2, 5] match at i 1 and i 4, then j reaches 2 and the loop stops. Null or empty
     * ids add no labels.
     */
    private void bindDivorceLabels() {
        String[] divorceReasons = context.getResources().getStringArray(R.array.divorce_reason_label);

        if (visibleData.divorceReasonLabels == null ||
                visibleData.divorceReasonLabels.length == 0) {
            return;
        }
        LinkedList<LabelItem> reasons = new LinkedList<>();
        int j = 0;
        for (int i = 0; i < divorceReasons.length; i++) {
            if (visibleData.divorceReasonLabels[j] == i + 1) {
                LabelItem l = new LabelItem();
                l.setLabelName(divorceReasons[i]);
                l.setTypeId(visibleData.divorceReasonLabels[j]);
                reasons.add(l);
                if (++j == visibleData.divorceReasonLabels.length) break;
            }
        }
        divorceMainReasonLabel.setLabels(reasons);
    }

    /**
     * Applies the disliked state after a dislike declare: badge, hidden like and dislike, animated
     * chat, and the question button only while a question is unanswered. If the card is scrolled
     * (floating avatar visible) it scrolls to top, shows the tab bar and waits 500 ms. It then
     * moves the ScrollLayout on, which it reads without a null check, so it relies on feed mode.
     */
    @Override
    public void onStart() {
        visibleData.declareStatus = 0;
        stateText.setVisibility(VISIBLE);
        stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_dislike, 0, 0, 0);
        stateText.setTextColor(ContextCompat.getColor(context, R.color.color_dedede));

        stateText.setText("没感觉");
        likeButton.setVisibility(GONE);
        notLikeButton.setVisibility(GONE);
        chatButton.setVisibility(VISIBLE);
        chatButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.front_scale));

        if (hasUnansweredQuestion()) {
            qaButton.setVisibility(VISIBLE);
            qaButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.front_scale));
        } else {
            qaButton.setVisibility(GONE);
        }
        int delay = 0;
        if (floatAvatarImage.getVisibility() == VISIBLE) {
            scrollToTop();
            if (context instanceof MainActivity) {
                ((MainActivity) context).setTabBarHidden(false);
            }
            delay = 500;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances one screen while the current index is at most max minus one; with max 5
                // and current 2 it snaps to 3.
                if (scrollLayout.getmCurScreen() <= scrollLayout.getMaxScreenCount() - 1) {
                    scrollLayout.snapToScreen(scrollLayout.getmCurScreen() + 1);
                }
            }
        }, delay);
    }

    /**
     * Creates each section's blur overlay at most once, since existing tasks are kept and not
     * rebuilt. Children and partner conditions are always locked once their views exist; divorce,
     * family and questions only when they have content. Each task is posted 500 ms later, and taps
     * on it go to the contentLockListener set at this moment.
     */
    public void showLockOverlays(String lockTips) {
        lockShown = true;
        if (childrenLockTask == null) {
            childrenLockTask = new BlurOverlay(childrenLayout, startOffset, endOffset);
            childrenLockTask.setOverlay(createLockView(lockTips), contentLockListener);
            childrenLayout.postDelayed(childrenLockTask, 500);
        }
        if (divorceLockTask == null) {
            if ((visibleData.divorceReasonLabels != null && visibleData.divorceReasonLabels.length > 0) ||
                    (!TextUtils.isEmpty(visibleData.divorceReasonDetail))) {
                divorceLockTask = new BlurOverlay(divorceReasonLayout, startOffset, endOffset);
                divorceLockTask.setOverlay(createLockView(lockTips), contentLockListener);
                divorceReasonLayout.postDelayed(divorceLockTask, 500);
            }
        }
        if (familyLockTask == null) {
            if (visibleData.parentalStatus >= 0 || hasNonDefaultValue(visibleData.brotherSister)) {
                familyLockTask = new BlurOverlay(familyDetailLayout, startOffset, endOffset);
                familyLockTask.setOverlay(createLockView(lockTips), contentLockListener);
                familyDetailLayout.postDelayed(familyLockTask, 500);
            }
        }
        if (questionLockTask == null) {
            if (visibleData.questions != null && !visibleData.questions.isEmpty()) {
                questionLockTask = new BlurOverlay(issueLayout, startOffset, endOffset);
                questionLockTask.setOverlay(createLockView(lockTips), contentLockListener);
                issueLayout.postDelayed(questionLockTask, 500);
            }
        }
        if (conditionLockTask == null && wantProfileAdapter != null) {
            {
                conditionLockTask = new BlurOverlay(conditionLayout, startOffset, endOffset);
                conditionLockTask.setOverlay(createLockView(lockTips), contentLockListener);
                conditionLayout.postDelayed(conditionLockTask, 500);
            }
        }
    }

    /**
     * Applies the liked state after a like declare. The chat button only animates for page type 0.
     * With an unanswered question, the question button's animation ends by showing the operate
     * tip, which hides after 3000 ms and blocks like and dislike while it is visible.
     */
    @Override
    public void onStop() {
        visibleData.declareStatus = 1;
        stateText.setVisibility(VISIBLE);
        stateText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_like, 0, 0, 0);
        stateText.setTextColor(ContextCompat.getColor(context, R.color.app_base_color));
        stateText.setText("已心动");
        likeButton.setVisibility(GONE);
        notLikeButton.setVisibility(GONE);
        chatButton.setVisibility(VISIBLE);
        if (recommendPageType == 0) {
            chatButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.front_scale));
        }
        if (hasUnansweredQuestion()) {
            qaButton.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.front_scale);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    operateTipText.setVisibility(VISIBLE);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) operateTipText.getLayoutParams();
                    if (scrollView.hasNoStickyView()) {
                        // The tip is placed relative to the current sticky view top: without a
                        // sticky view it is 416.5 dp minus that top, otherwise 52 dp plus it. At
                        // density 2 with a top of 100 px the first case gives 833 - 100 = 733 px.
                        params.topMargin = DensityUtils.dp2px(context, 416.5f) - scrollView.getCurStickyViewTop();
                    } else {
                        params.topMargin = DensityUtils.dp2px(context, 52f) + scrollView.getCurStickyViewTop();
                    }
                    params.rightMargin = DensityUtils.dp2px(context, 50f);
                    operateTipText.setLayoutParams(params);

                    // The pronoun in the tip depends only on the viewer's gender: 0 uses the she
                    // form, anything else the he form.
                    if (AccountManager.getInstance().getAccount().gender == 0) {
                        operateTipText.setText(context.getString(R.string.tv_remarry_qa_tips, "她"));
                    } else {
                        operateTipText.setText(context.getString(R.string.tv_remarry_qa_tips, "他"));
                    }
                    hideHandler.sendEmptyMessageDelayed(0x8888, 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            qaButton.startAnimation(animation);
        } else {
            qaButton.setVisibility(GONE);
        }

    }

    /**
     * The default picture is female when a viewer of gender 0 views someone else or a viewer of
     * gender 1 views themselves. An unapproved first picture (auditStatus not 1) is blurred and
     * gets no click listener; an approved one opens the preview at index 0. Pictures 1 to n-1
     * become thumbnails in the horizontal strip, which hides when there is only one picture.
     */
    public void bindPhotos() {
        if (scrollLayout != null && (!picturesChanged || visibleData == null)) {
            return;
        }
        int picRes = R.mipmap.default_bg_male;
        if (
                (AccountManager.getInstance().getAccount().gender == 0 && visibleData.uid != AccountManager.getInstance().getAccount().uid) ||
                        (AccountManager.getInstance().getAccount().gender == 1 && visibleData.uid == AccountManager.getInstance().getAccount().uid)) {
            picRes = R.mipmap.default_bg_female;
        }
        int pictureSize = 0;
        if (visibleData.pictures == null || visibleData.pictures.isEmpty()) {
            photoImage.setImageResource(picRes);
        } else {
            Picture firstPicture = visibleData.pictures.get(0);
            String url = ImageUrlUtil.buildImageUrl(firstPicture.pictureUrl, 8);
            if (firstPicture.auditStatus != 1) {
                ImageLoader.getInstance().displayBlurredImage(context, url, photoImage, R.drawable.img_default_bg, 20);
            } else {
                ImageLoader.getInstance().displayImage(context, url, photoImage, R.drawable.img_default_bg);
                photoImage.setOnClickListener(clickListener);
                photoImage.setTag(R.id.tag_0, 0);
            }

            pictureSize = visibleData.pictures.size();
            if (pictureSize > 1) {
                photoLayout.setVisibility(VISIBLE);
                photoScrollView.setVisibility(VISIBLE);
                photoLine.setVisibility(VISIBLE);
                int width = DensityUtils.dp2px(context, 78f);
                int longMargin = DensityUtils.dp2px(context, 16f);
                int space = DensityUtils.dp2px(context, 5f);

                int totalWidth = 0;
                // Clearing first keeps a second bind from stacking duplicate thumbnails.
                photoContentLayout.removeAllViews();
                for (int i = 1; i < pictureSize; i++) {
                    // This local photoLayout is one inflated thumbnail and hides the field of the
                    // same name inside the loop.
                    View photoLayout = LayoutInflater.from(context).inflate(R.layout.item_photo_layout, null);
                    ImageView photoImageView = photoLayout.findViewById(R.id.photo_img_view);
                    Picture picture = visibleData.pictures.get(i);
                    String photoUrl = ImageUrlUtil.buildImageUrl(picture.pictureUrl, 5);
                    ImageLoader.getInstance().displayImage(context, photoUrl, photoImageView, R.drawable.img_default_bg);
                    // Unapproved thumbnails still load and stay tappable, with the auditing badge
                    // shown on top.
                    if (picture.auditStatus != 1) {
                        photoLayout.findViewById(R.id.tv_avatar_auditing).setVisibility(VISIBLE);
                    }
                    // Width tally: each thumbnail adds its width, the first adds the 16 dp leading
                    // margin, the last adds 16 dp trailing and the others 5 dp. At density 2 with
                    // 3 pictures: (156 + 32 + 10) + (156 + 32) = 386 px.
                    totalWidth += width;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    if (i == 1) {
                        params.leftMargin = longMargin;
                        totalWidth += longMargin;
                    }
                    if (i == pictureSize - 1) {
                        params.rightMargin = longMargin;
                        totalWidth += longMargin;
                    } else {
                        params.rightMargin = space;
                        totalWidth += space;
                    }
                    photoLayout.setLayoutParams(params);
                    photoContentLayout.addView(photoLayout);
                    photoLayout.setTag(R.id.tag_0, i);
                    photoLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            openPhotoPreview(v);
                        }
                    });
                }

                photoScrollView.setTotalWidth(totalWidth);
                // The child count passed is the full picture count, including the main photo that
                // is not in the strip.
                photoScrollView.setChildNum(pictureSize);
            } else {
                photoLayout.setVisibility(GONE);
                photoScrollView.setVisibility(GONE);
                photoLine.setVisibility(GONE);
            }
        }
    }

    /**
     * Marks the data as answered. The tip text and buttons only change when the question section
     * and answer button are still visible, so a section already hidden stays as it is.
     */
    public void onQuestionAnswered() {
        if (visibleData != null && !visibleData.hasAnswered) {
            visibleData.hasAnswered = true;
        }
        if (concernAnswerLayout.getVisibility() == VISIBLE && answerButton.getVisibility() == VISIBLE) {
            String he = context.getString(R.string.he);
            if (AccountManager.getInstance().getAccount().gender == 0) {
                he = context.getString(R.string.she);
            }
            qaTipsText.setText(context.getString(R.string.answered_ta_about_quesion, he));
            answerButton.setVisibility(GONE);
            qaButton.setVisibility(GONE);
        }
    }

    /**
     * Pulses like and dislike with one shared scale animation reversed over 3 repeats, shows the
     * tip at a fixed 416.5 dp top, and schedules it to hide after 3000 ms; like and dislike taps
     * are ignored meanwhile.
     */
    public void showOperateTip() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_scale);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        notLikeButton.startAnimation(animation);
        likeButton.startAnimation(animation);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) operateTipText.getLayoutParams();
        params.topMargin = DensityUtils.dp2px(context, 416.5f);
        params.rightMargin = DensityUtils.dp2px(context, 30f);
        operateTipText.setLayoutParams(params);
        operateTipText.setVisibility(VISIBLE);
        hideHandler.sendEmptyMessageDelayed(0x8888, 3000);
    }

    /**
     * In feed mode, call this before setUserVo, or bindPhotos skips the photos during binding.
     */
    public void markPicturesChanged() {
        picturesChanged = true;
    }

    /**
     * Reports the current page's raw picture url to the header callback and reloads the blurred
     * background; nothing happens without a callback or with an index past the list.
     */
    public void refreshBlurForPage() {
        if (callback != null && visibleData != null && visibleData.pictures != null && currentPage < visibleData.pictures.size()) {
            callback.onPictureUrl(visibleData.pictures.get(currentPage).pictureUrl);
            setBlurDrawable(visibleData.pictures.get(currentPage).pictureUrl);
        }
    }

    /**
     * Only sets the flag; it does not show the banner lock view.
     */
    public void lockPhotos() {
        photoLocked = true;
    }

    /**
     * Hides the banner lock view, so initViews must have run.
     */
    public void unlockPhotos() {
        photoLocked = false;
        bannerLockLayout.setVisibility(GONE);
    }

    /**
     * Restores and releases only the overlays that are currently blurred. The task fields stay
     * set, so a later showLockOverlays does not create new overlays. bindOpinions runs again so
     * the opinion block can appear once the profile is complete.
     */
    public void resetLocks() {
        if (childrenLockTask != null && childrenLockTask.isBlurred()) {
            childrenLockTask.restore();
            childrenLockTask.release();
        }
        if (divorceLockTask != null && divorceLockTask.isBlurred()) {
            divorceLockTask.restore();
            divorceLockTask.release();
        }
        if (questionLockTask != null && questionLockTask.isBlurred()) {
            questionLockTask.restore();
            questionLockTask.release();
        }
        if (conditionLockTask != null && conditionLockTask.isBlurred()) {
            conditionLockTask.restore();
            conditionLockTask.release();
        }
        if (familyLockTask != null && familyLockTask.isBlurred()) {
            familyLockTask.restore();
            familyLockTask.release();
        }
        lockShown = false;
        bindOpinions();
    }

    public boolean isPhotoLocked() {
        return photoLocked;
    }

    public boolean isLockShown() {
        return lockShown;
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Releases the opinion view when the card leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        opinionView.release();
    }

    // 根据纵向滚动距离调整浮动头像透明度与卡片边距
    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        float ratio = 1 - scrollY / (float) stickyOffset;
        operateTipText.setVisibility(GONE);
        floatAvatarImage.setVisibility(VISIBLE);
        // At or above the top the floating avatar is hidden again right after being made visible.
        if (scrollY <= 0) {
            floatAvatarImage.setVisibility(GONE);
        }
        floatAvatarImage.setAlpha(scrollY / (float) alphaRange);
        if (callback != null) {
            callback.onHeaderChanged(scrollY <= 0);
        }
        photoScrollView.setAtTop(scrollY <= 0);
        if (!scrollTriggered) {
            scrollTriggered = true;
            if (scrollTriggerListener != null) {
                scrollTriggerListener.onScrollTriggered(visibleData.uid);
            }
        }

        if (scrollLayout != null) {
            // lastScrollRatio is only updated in the other branch, so once past stickyOffset it
            // stays negative and margins stop updating until the ratio turns non-negative again.
            // The locked sections are stretched to full width on the first such pass while locks
            // are shown.
            if (lastScrollRatio < 0 && ratio < 0) {
                if (isLockShown() && !lockedSectionsHidden) {
                    setFullWidth(childrenLayout);
                    setFullWidth(divorceReasonLayout);
                    setFullWidth(issueLayout);
                    setFullWidth(conditionLayout);
                    setFullWidth(familyDetailLayout);
                    lockedSectionsHidden = true;
                }
            } else {
                lastScrollRatio = ratio;
                if (ratio <= 0) {
                    ratio = 0;
                } else if (ratio >= 1) {
                    ratio = 1;
                }
                // The clamped ratio drives both the content side margins and the ScrollLayout
                // spacing, so at the top the margin is maxHorizontalMargin and past stickyOffset
                // it is 0.
                int margin = (int) (maxHorizontalMargin * ratio);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                contentLayout.setLayoutParams(params);
                scrollLayout.setSpace(ratio);
            }
        }
        if (isLockShown() && bottomButtonListener != null) {
            // The bottom button appears once the scroll passes the children section's middle minus
            // 80 dp; with top 800 and bottom 1200 at density 2 the threshold is 1000 - 160 = 840,
            // so scrollY 900 shows it. isShown avoids repeated show and hide calls.
            int childrenMid = (childrenLayout.getBottom() + childrenLayout.getTop()) / 2;
            if (scrollY > childrenMid - DensityUtils.dp2px(context, 80f)) {
                if (!bottomButtonListener.isShown()) {
                    bottomButtonListener.show();
                }
            } else {
                if (bottomButtonListener.isShown()) {
                    bottomButtonListener.hide();
                }
            }
        }
    }

    public void setCallback(HeaderStateCallback callback) {
        this.callback = callback;
    }

    public void setFrom(String from) {
        this.fromSource = from;
    }

    /**
     * Uses buttons found in initViews, so call it after setUserVo.
     */
    public void setMyThirdpartyUploadAvatarListener(OnClickListener listener) {
        uploadAvatarButton.setOnClickListener(listener);
        avatarUploadAgainButton.setOnClickListener(listener);
    }

    /**
     * Set before showLockOverlays, because each overlay keeps the listener it was given when
     * created.
     */
    public void setOnContentLockClickListener(View.OnClickListener listener) {
        contentLockListener = listener;
    }

    public void setOnLockedPhotoClickListener(LockedPhotoClickListener listener) {
        lockedPhotoListener = listener;
    }

    public void setOnScrollTriggerListener(OnScrollTriggerListener listener) {
        this.scrollTriggerListener = listener;
    }

    public void setShowBottomButtonListener(BottomButtonListener showBottomButtonListener) {
        this.bottomButtonListener = showBottomButtonListener;
    }

    /**
     * Entry point for binding: stores the data and runs initViews. Each call inflates the card
     * layout into this view again and rebuilds every binding.
     */
    public void setUserVo(VisibleData user) {
        this.visibleData = user;
        initViews();
    }

    /**
     * Receives the tapped picture's index (0 for the main photo) while photos are locked.
     */
    public interface LockedPhotoClickListener {
        void onLockedPhotoClick(int index);
    }

    /**
     * onHeaderChanged gets true when the card is at or above the top; onPictureUrl gets the raw
     * url of the current page's picture.
     */
    public interface HeaderStateCallback {
        void onHeaderChanged(boolean isTop);

        void onPictureUrl(String url);
    }

    /**
     * Called once per card, on the first scroll, with the shown user's uid.
     */
    public interface OnScrollTriggerListener {
        void onScrollTriggered(int uid);
    }

    /**
     * Driven by onScrollChanged while locks are shown; isShown lets the card skip show and hide
     * calls that would change nothing.
     */
    public interface BottomButtonListener {
        void show();

        void hide();

        boolean isShown();
    }
}
