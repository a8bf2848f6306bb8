/*
 * Renders a chat conversation held as a list of IMMessage objects in a RecyclerView.
 * getItemViewType reads each message's custom attachment type and sender and maps them to nine
 * view types, 0 to 8. onCreateViewHolder inflates the layout for the type, and onBindViewHolder
 * picks a bind method by holder class. Time labels are computed ahead of binding by
 * assignTimeLabels and stored on each message as the "showTime" extra, which bindShowTime later
 * reads. The host must call setClickListener, setPeerSide and setAvatarUrl before items bind,
 * because binding reads those fields without triggering a refresh.
 */
package com.jieli.remarry.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.custom.helper.CustomMessageHelper;
import com.jieli.remarry.im.custom.attachment.BaseCustomAttachment;
import com.jieli.remarry.im.custom.attachment.ExpressAttachment;
import com.jieli.remarry.im.custom.attachment.NormalAttachment;
import com.jieli.remarry.im.custom.attachment.QAnswerAttachment;
import com.jieli.remarry.ui.message.entity.ChatDetailInitData;
import com.jieli.remarry.ui.message.qachat.QaMessageHelper;
import com.jieli.remarry.ui.message.qaview.QaQuestionAnswerListView;
import com.jieli.remarry.ui.message.qaview.QaQuestionListView;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

/**
 * Handles only two clicks itself: resending a failed message and opening the sender's profile.
 * Clicks on question-and-answer and lock items go to the host's clickListener.
 */
public class ChatAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * View type for messages sent by the current account. View types 2 to 8 are written as
     * literals in getItemViewType and onCreateViewHolder, so both must be changed together.
     */
    private final int typeMe = 0;
    private final int typeOther = 1;
    /**
     * The caller's list is kept, not copied, so addMessage appends to the caller's list. Changes
     * the caller makes directly only show after reload.
     */
    private ArrayList<IMMessage> messages;
    private Context context;
    /**
     * Passed negated to QaMessageHelper.markOriginalType in getItemViewType, and passed as is to
     * QaMessageHelper.getSummary for locked messages.
     */
    private boolean peerSide;
    /**
     * Pattern used for time labels within the current year, and for every label after the first.
     * For example, 14:05 on the 3rd of March formats as "03-03 14:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * A single URL used for the avatar of every peer-side item. Empty means bindAvatar falls back
     * to a default image chosen by gender.
     */
    private String avatarUrl = "";
    /**
     * Supplied by the host. It is attached to the answer button, the like and no-like layouts, and
     * the lock content; null until setClickListener is called.
     */
    private View.OnClickListener clickListener; //用于点击事件
    /**
     * The current question-and-answer selection, one entry per question, where -1 means
     * unanswered. It is kept across rebinds and fed back to QaQuestionListView as its starting
     * state.
     */
    private int[] selectedAnswers; //问答的选择项
    private Timer timer; //计时器
    private long refreshDelay = 4000;

    /**
     * Labels are assigned straight away so that the first bind already finds the "showTime"
     * extras.
     */
    public ChatAdapter(ArrayList<IMMessage> msgList, Context context) {
        this.messages = msgList;
        assignTimeLabels();
        this.context = context;
    }

    /**
     * Each viewType from 0 to 8 has its own layout and holder class. Any other value, such as the
     * -1 that getItemViewType returns for position -1, leaves the holder null, and
     * onBindViewHolder then skips it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case typeMe:
                view = inflater.inflate(R.layout.item_chat_me, parent, false);
                holder = new MyMessageHolder(view);
                break;
            case typeOther:
                view = inflater.inflate(R.layout.item_chat_other, parent, false);
                holder = new OtherMessageHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_chat_qa_answer, parent, false);
                holder = new QaAnswerHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_chat_qa_obj_answer, parent, false);
                holder = new ObjAnswerHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_chat_qa_my_answer, parent, false);
                holder = new MyAnswerHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_chat_qa_obj_express, parent, false);
                holder = new ObjExpressHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.item_chat_qa_my_express, parent, false);
                holder = new MyExpressHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.item_chat_lock, parent, false);
                holder = new LockHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.item_chat_tip, parent, false);
                holder = new TipHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the runtime holder class rather than the view type. Each holder class is
     * unique to one layout, so both give the same choice.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            if (holder instanceof MyMessageHolder) {
                bindMyMessageHolder(position, (MyMessageHolder) holder);
            } else if (holder instanceof OtherMessageHolder) {
                bindOtherMessageHolder(position, (OtherMessageHolder) holder);
            } else if (holder instanceof QaAnswerHolder) {
                bindQaAnswerHolder(position, (QaAnswerHolder) holder);
            } else if (holder instanceof LockHolder) {
                bindLockHolder(position, (LockHolder) holder);
            } else if (holder instanceof TipHolder) {
                bindTipHolder(position, (TipHolder) holder);
            } else if (holder instanceof ObjAnswerHolder) {
                bindObjAnswerHolder(position, (ObjAnswerHolder) holder);
            } else if (holder instanceof MyAnswerHolder) {
                bindMyAnswerHolder(position, (MyAnswerHolder) holder);
            } else if (holder instanceof ObjExpressHolder) {
                bindObjExpressHolder(position, (ObjExpressHolder) holder);
            } else if (holder instanceof MyExpressHolder) {
                bindMyExpressHolder(position, (MyExpressHolder) holder);
            }
        }
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Mapping, traced: attachment types 0 and 1 go to 0 (mine) or 1 (peer), type 2 goes to 3 or 4,
     * type 3 to 5 or 6, -5 to 2, -7 to 7 and -8 to 8. For example, a type 2 answer from the peer
     * account returns 3, so it renders with ObjAnswerHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == -1) {
            return -1;
        }
        IMMessage imMessage = messages.get(position);
        // Runs on every type lookup, before the attachment is read, so whatever it does to the
        // message happens before the switch below.
        QaMessageHelper.markOriginalType(imMessage, !peerSide);
        BaseCustomAttachment attachment = (BaseCustomAttachment) imMessage.getAttachment();
        if (attachment == null) { //按未知类型处理
            attachment = new NormalAttachment();
            attachment.entity.type = -1;
        }
        switch (attachment.entity.type) {
            //通用消息
            case 0:
            case 1:
                // Sender-side split: any account that isPeerAccount rejects counts as the current
                // user.
                if (!CustomMessageHelper.isPeerAccount(imMessage.getFromAccount())) return typeMe;
                else return typeOther;
            //问答答复
            case 2:
                // The check is the reverse of the one for types 0 and 1: peer messages give the
                // lower number here.
                if (CustomMessageHelper.isPeerAccount(imMessage.getFromAccount())) return 3;
                else return 4;
            //表态消息
            case 3:
                if (CustomMessageHelper.isPeerAccount(imMessage.getFromAccount())) return 5;
                else return 6;
            //待回答的问题
            case -5:
                return 2;
            //锁定的消息
            case -7:
                return 7;
            //Tip消息
            case -8:
                return 8;
        }
        //未知类型:提示升级版本
        NormalAttachment normalAttachment = (NormalAttachment) attachment;
        // Replaces the content in place on the message, so the upgrade prompt becomes the text
        // that bindMyMessageHolder or bindOtherMessageHolder shows.
        normalAttachment.content = "升级版本后才能查看";
        imMessage.setAttachment(normalAttachment);
        if (!CustomMessageHelper.isPeerAccount(imMessage.getFromAccount())) return typeMe;
        return typeOther;
    }

    /**
     * Only views carrying an IMMessage under tag_0 are handled. Those tags are set by bindAvatar
     * and by the failure branch of bindSendStatus.
     */
    @Override
    @Instrumented
    public void onClick(View view) {
        // Passes the click to the analytics agent first, before the app's own handling.
        VdsAgent.onClick(this, view);
        if (view.getTag(R.id.tag_0) != null) {
            IMMessage message = (IMMessage) view.getTag(R.id.tag_0);
            switch (view.getId()) {
                // Resend: the old copy is removed, the same object is sent again and marked
                // sending, and then everything is redrawn so bindSendStatus shows the progress
                // bar.
                case R.id.iv_msg_me_send_fail:
                    ImManager.removeMessage(message);
                    ImManager.sendMessage(message);
                    message.setStatus(MsgStatusEnum.sending);
                    notifyDataSetChanged();
                    break;
                case R.id.iv_user_avatar:
                {
                    // Logs view event 3003. The profile screen opens only when the message's "uid"
                    // extra is an Integer; otherwise the click is only logged.
                    LogReporter.sendViewLog(context, 3003);
                    Object uid = CustomMessageHelper.getExtra(message, "uid");
                    if (uid != null && uid instanceof Integer) {
                        Intent intent = new Intent(context, ThirdpartyActivity.class);
                        intent.putExtra("third_party_from", "third_party_from_msg");
                        intent.putExtra("uid", (Integer) uid);
                        context.startActivity(intent);
                    }
                    break;
                }

            }
        }
    }

    /**
     * For type 1 messages, an "myMsgContent" entry in ext replaces the shown text, so the sender
     * can see a different version of the message. Null content becomes an empty string.
     */
    private void bindMyMessageHolder(int position, MyMessageHolder holder) {
        IMMessage message = messages.get(position);
        NormalAttachment attachment = (NormalAttachment) message.getAttachment();
        String content = attachment.content;
        if (attachment.entity != null && attachment.entity.type == 1
                && attachment.entity.ext != null) {
            String customContent = attachment.entity.ext.get("myMsgContent");
            if (customContent != null) {
                content = customContent;
            }
        }
        if (content == null) content = "";
        holder.msg.setText(content);
        bindShowTime(message, holder.time);
        // The fail icon's plain tag is not the tag_0 that onClick reads. The tag_0 link is made by
        // bindSendStatus only when the message failed.
        holder.failIcon.setOnClickListener(this);
        holder.failIcon.setTag(message);
        bindSendStatus(message, holder.progressBar, holder.failIcon, holder.sendStatus);
    }

    /**
     * Peer messages show an avatar, text and time only. Send-status views are not touched.
     */
    private void bindOtherMessageHolder(int position, OtherMessageHolder holder) {
        IMMessage message = messages.get(position);
        bindAvatar(holder.avatar, message);
        NormalAttachment attachment = (NormalAttachment) message.getAttachment();
        String content = attachment.content;
        holder.msg.setText(content);
        bindShowTime(message, holder.time);

    }

    /**
     * Builds the questions the current user must answer. The pronoun depends on the current
     * account: gender 1 uses the "he" string, anything else the "she" string.
     */
    private void bindQaAnswerHolder(int position, final QaAnswerHolder holder) {
        IMMessage message = messages.get(position);
        String sheHe = context.getString(R.string.she);
        if (AccountManager.getInstance().getAccount().gender == 1) {
            sheHe = context.getString(R.string.he);
        }
        holder.title.setText("回答" + sheHe + "最关心的问题");
        holder.tip.setText("回答后即可收到来自" + sheHe + "的表态");
        Object obj = CustomMessageHelper.getExtra(message, "qaOptions");
        // Skipped unless the "qaOptions" extra holds a ChatDetailInitData. In that case the old
        // option views stay, but the button is still wired below.
        if (obj instanceof ChatDetailInitData) {
            // Holders are recycled, so earlier question views are cleared before the list is
            // rebuilt.
            holder.answersLayout.removeAllViews();
            final Button answerButton = holder.answerButton;
            QaQuestionListView qaQuestionListView = new QaQuestionListView(context, holder.answersLayout,
                    selectedAnswers, new QaQuestionListView.OnAnswerChangedListener() {
                @Override
                public void onAnswersChanged(int[] answers) {
                    // The array is sized by the first callback and resized when the answer count
                    // changes, otherwise kept across rebinds. It is passed back to
                    // QaQuestionListView as the current selection and read by callers through
                    // getSelectedAnswers.
                    if (selectedAnswers == null || selectedAnswers.length != answers.length) {
                        selectedAnswers = new int[answers.length];
                    }
                    // The button is enabled only when every entry is set. For example, {0, -1, 2}
                    // disables it and {0, 1, 2} enables it.
                    boolean complete = true;
                    for (int i = 0; i < answers.length; i++) {
                        selectedAnswers[i] = answers[i];
                        if (answers[i] == -1) {
                            complete = false;
                        }
                    }
                    if (complete) {
                        answerButton.setEnabled(true);
                    } else {
                        answerButton.setEnabled(false);
                    }
                }
            });
            ChatDetailInitData data = (ChatDetailInitData) obj;
            qaQuestionListView.setQuestions(data.QAs);

        }
        // The host reads the choice through getSelectedAnswers when this button is clicked.
        holder.answerButton.setOnClickListener(clickListener);
    }

    /**
     * Renders the peer's answers to questions. When the "isExpressing" extra is "yes", it also
     * shows like and no-like controls wired to the host listener.
     */
    private void bindObjAnswerHolder(int position, ObjAnswerHolder holder) {
        IMMessage message = messages.get(position);
        bindAvatar(holder.avatar, message);
        bindShowTime(message, holder.time);
        Object o1 = CustomMessageHelper.getExtra(message, "isExpressing");
        if (o1 != null && "yes".equals(o1)) {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.likeLayout.setOnClickListener(clickListener);
            holder.noLikeLayout.setOnClickListener(clickListener);
            TextView tipText = holder.tip;
            if (AccountManager.getInstance().getAccount().gender == 1) {
                tipText.setText("他在等待你的答复哦");
            } else {
                tipText.setText("她在等待你的答复哦");
            }
        } else {
            // Hidden explicitly, because a recycled holder may still show the controls from an
            // earlier bind.
            holder.operateLayout.setVisibility(View.GONE);
        }
        QAnswerAttachment qAnswerAttachment = (QAnswerAttachment) message.getAttachment();
        QAnswerAttachment.Content content = qAnswerAttachment.content;
        if (content != null) {
            holder.title.setText(content.title);
            if (content.QAs != null && !content.QAs.isEmpty()) {
                holder.answersLayout.removeAllViews();
                // The false flag sets this list apart from the current user's answers, which
                // bindMyAnswerHolder renders with true.
                new QaQuestionAnswerListView(context, holder.answersLayout, false).setItems(content.QAs);
            }
        }
    }

    /**
     * The current user's answers are not read from the attachment content. They are parsed from
     * the JSON string in ext "myMsgContent" into QAnswerAttachment.Content.
     */
    private void bindMyAnswerHolder(int position, MyAnswerHolder holder) {
        IMMessage message = messages.get(position);
        bindShowTime(message, holder.time);
        Object waitTip = CustomMessageHelper.getExtra(message, "waitTip");
        // With "waitTip" set to "yes", a divider and a waiting tip are shown, and the pronoun
        // follows the account gender as in bindQaAnswerHolder. Otherwise both are hidden.
        if (waitTip != null && "yes".equals(waitTip)) {
            holder.divider.setVisibility(View.VISIBLE);
            holder.tip.setVisibility(View.VISIBLE);
            if (AccountManager.getInstance().getAccount().gender == 1) {
                holder.tip.setText("耐心等待他的表态哦");
            } else {
                holder.tip.setText("耐心等待她的表态哦");
            }
        } else {
            holder.divider.setVisibility(View.GONE);
            holder.tip.setVisibility(View.GONE);
        }
        QAnswerAttachment attachment = (QAnswerAttachment) message.getAttachment();
        if (attachment.entity != null && attachment.entity.ext != null) {
            String customContent = attachment.entity.ext.get("myMsgContent");
            if (customContent != null) {
                QAnswerAttachment.Content content = new Gson()
                        .fromJson(customContent, QAnswerAttachment.Content.class);
                if (content != null) {
                    holder.title.setText(content.title);
                    if (content.QAs != null && !content.QAs.isEmpty()) {
                        holder.answersLayout.removeAllViews();
                        new QaQuestionAnswerListView(context, holder.answersLayout, true)
                                .setItems(content.QAs);
                    }
                }
            }
        }
        holder.failIcon.setOnClickListener(this);
        holder.failIcon.setTag(message);
        bindSendStatus(message, holder.progressBar, holder.failIcon, holder.sendStatus);
    }

    /**
     * A peer's reaction: a likeStatus of 1 shows the like icon, and any other value shows the
     * no-like icon.
     */
    private void bindObjExpressHolder(int position, ObjExpressHolder holder) {
        IMMessage message = messages.get(position);
        bindAvatar(holder.avatar, message);
        bindShowTime(message, holder.time);
        ExpressAttachment attachment = (ExpressAttachment) message.getAttachment();
        ExpressAttachment.Content content = attachment.content;
        if (content != null) {
            holder.title.setText(content.title);
            if (content.likeStatus == 1) {
                holder.icon.setImageResource(R.mipmap.icon_qa_like);
            } else {
                holder.icon.setImageResource(R.mipmap.icon_qa_no_like);
            }
            holder.detail.setText(content.imContent);
        }
    }

    /**
     * Like bindMyAnswerHolder, the content comes from the JSON in ext "myMsgContent", parsed into
     * ExpressAttachment.Content. likeStatus picks the drawable placed left of the text.
     */
    private void bindMyExpressHolder(int position, MyExpressHolder holder) {
        IMMessage message = messages.get(position);
        bindShowTime(message, holder.time);
        ExpressAttachment attachment = (ExpressAttachment) message.getAttachment();
        if (attachment.entity != null && attachment.entity.ext != null) {
            String customContent = attachment.entity.ext.get("myMsgContent");
            if (customContent != null) {
                ExpressAttachment.Content content = new Gson()
                        .fromJson(customContent, ExpressAttachment.Content.class);
                if (content != null) {
                    holder.title.setText(content.title);
                    holder.content.setText(content.likeContent);
                    if (content.likeStatus == 1) {
                        holder.content.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_my_express_like, 0, 0, 0);
                    } else {
                        holder.content.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_my_express_dislike, 0, 0, 0);
                    }
                }
            }
        }
        holder.failIcon.setOnClickListener(this);
        holder.failIcon.setTag(message);
        bindSendStatus(message, holder.progressBar, holder.failIcon, holder.sendStatus);
    }

    /**
     * Locked messages show only a summary over a background chosen by the underlying message type.
     * The lock content's click goes to the host listener.
     */
    private void bindLockHolder(int position, LockHolder holder) {
        IMMessage message = messages.get(position);
        bindAvatar(holder.avatar, message);
        bindShowTime(message, holder.time);
        BaseCustomAttachment attachment = (BaseCustomAttachment) message.getAttachment();
        // Overwrites the type on the shared attachment object with the integer in ext "initType".
        // getSummary and the switch below then see the underlying type, not the lock type. If
        // "initType" is missing or not a number, Integer.valueOf throws.
        attachment.entity.type = Integer.valueOf(attachment.entity.ext.get("initType"));
        String msg = QaMessageHelper.getSummary(attachment, message.getFromAccount(), peerSide);
        holder.lockMsg.setText(msg);
        // Types other than 0 to 3 leave whatever background the recycled view already had.
        switch (attachment.entity.type) {
            case 0:
            case 1:
                holder.lockContent.setBackgroundResource(R.mipmap.bg_normal_msg_lock);
                break;
            case 2:
                holder.lockContent.setBackgroundResource(R.mipmap.bg_answer_msg_lock);
                break;
            case 3:
                holder.lockContent.setBackgroundResource(R.mipmap.bg_express_msg_lock);
                break;
        }
        holder.lockContent.setOnClickListener(clickListener);
    }

    /**
     * Shows the attachment content as a centred tip, with no avatar, time or status.
     */
    private void bindTipHolder(int position, TipHolder holder) {
        IMMessage message = messages.get(position);
        NormalAttachment attachment = (NormalAttachment) message.getAttachment();
        holder.tip.setText(attachment.content);
    }

    /**
     * Every avatar uses the one avatarUrl field. If it is empty, the current account's gender
     * picks the default: 1 gives the man icon, anything else the woman icon. Setting tag_0 lets
     * onClick find the message for the profile jump.
     */
    private void bindAvatar(ImageView imageView, IMMessage message) {
        if (TextUtils.isEmpty(avatarUrl)) {
            int gender = AccountManager.getInstance().getAccount().gender;
            if (gender == 1) {
                imageView.setImageResource(R.mipmap.icon_def_avatar_man);
            } else {
                imageView.setImageResource(R.mipmap.icon_def_avatar_woman);
            }
        } else {
            String url = ImageUrlUtil.buildImageUrl(avatarUrl, 2);
            ImageLoader.getInstance().displayImage(context, url, imageView, R.drawable.img_default_bg);
        }
        imageView.setOnClickListener(this);
        imageView.setTag(R.id.tag_0, message);
    }


    /**
     * Only one of the progress bar or fail icon shows. For a status other than sending, success or
     * fail, the views keep their recycled visibility.
     */
    private void bindSendStatus(IMMessage msg, ProgressBar progressBar, ImageView failIcon, TextView sendStatus) {
        if (msg.getStatus() == MsgStatusEnum.sending) {
            //发送中
            progressBar.setVisibility(View.VISIBLE);
            failIcon.setVisibility(View.GONE);
            sendStatus.setVisibility(View.GONE);
        } else if (msg.getStatus() == MsgStatusEnum.success) {
            progressBar.setVisibility(View.GONE);
            failIcon.setVisibility(View.GONE);
            sendStatus.setVisibility(View.GONE);
        } else if (msg.getStatus() == MsgStatusEnum.fail) {
            //发送失败状态
            failIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            sendStatus.setVisibility(View.GONE);
            failIcon.setTag(R.id.tag_0, msg);
            failIcon.setOnClickListener(this);
        }
    }

    /**
     * A null "showTime" hides the label. A non-null value that is not a String shows the view but
     * leaves its old text.
     */
    private void bindShowTime(IMMessage msg, TextView timeView) {
        Object showTime = CustomMessageHelper.getExtra(msg, "showTime");
        if (showTime == null) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setVisibility(View.VISIBLE);
            if (showTime instanceof String) {
                timeView.setText((String) showTime);
            }
        }
    }

    /**
     * 给消息分配时间标签
     */
    private void assignTimeLabels() {
        // Rebuilds every label over the whole list on each call, so the cost grows with list
        // length on each addMessage.
        for (int i = 0; i < messages.size(); i++) {
            IMMessage msg = messages.get(i);
            if (i - 1 >= 0) {
                IMMessage lastMsg = messages.get(i - 1);
                String showTime = null;
                // A label appears only when the gap to the previous message is strictly over
                // 1,800,000 ms. For example, a message 31 minutes after the one before gets "MM-dd
                // HH:mm", while one 30 or 20 minutes after gets null.
                if (msg.getTime() - lastMsg.getTime() > 30 * 60 * 1000) {
                    Date date = new Date(msg.getTime());
                    showTime = timeFormat.format(date);
                }
                // Null is stored, not skipped, so labels left from an earlier pass are cleared
                // when the gaps change.
                CustomMessageHelper.putExtra(msg, "showTime", showTime);
            } else {
                // The first message always gets a label. Within the current year it uses
                // timeFormat; otherwise it is year-month-day with no zero padding and a 1-based
                // month.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(msg.getTime());
                Calendar now = Calendar.getInstance();
                if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    Date date = new Date(msg.getTime());
                    CustomMessageHelper.putExtra(msg, "showTime", timeFormat.format(date));
                } else {
                    String time = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
                    CustomMessageHelper.putExtra(msg, "showTime", time);
                }
            }
        }
    }

    /**
     * Linear scan returning the first message whose uuid equals the argument, or null if none
     * does. A null argument matches nothing.
     */
    public IMMessage findMessageByUuid(String uuid) {
        IMMessage imMessage = null;
        for (IMMessage message : messages) {
            if (message.getUuid() != null && message.getUuid().equals(uuid)) {
                imMessage = message;
                break;
            }
        }
        return imMessage;
    }


    /**
     * Call after the caller changes the shared list, so labels and views match the list again.
     */
    public void reload() {
        assignTimeLabels();
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Appends to the list shared with the caller, then relabels and redraws everything rather than
     * inserting a single item.
     */
    public void addMessage(IMMessage msg) {
        messages.add(msg);
        assignTimeLabels();
        notifyDataSetChanged();
    }

    /**
     * Does not redraw. Items already bound keep the old value until they are bound again.
     */
    public void setPeerSide(boolean peerSide) {
        this.peerSide = peerSide;
    }

    /**
     * Does not redraw. It only affects avatars bound after the call.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returns the adapter's own live array, which is null until the first answer change.
     */
    public int[] getSelectedAnswers() {
        return selectedAnswers;
    }

    /**
     * Can be called more than once. The field is cleared after cancelling, so a second call does
     * nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Views for the current user's plain message bubble: text, time and send-status widgets.
     */
    private class MyMessageHolder extends RecyclerView.ViewHolder {
        public TextView msg;
        public TextView time;
        public TextView sendStatus;
        public ImageView failIcon;
        public ProgressBar progressBar;

        public MyMessageHolder(View itemView) {
            super(itemView);
            msg = itemView.findViewById(R.id.tv_msg);
            time = itemView.findViewById(R.id.tv_time);
            sendStatus = itemView.findViewById(R.id.tv_send_status);
            failIcon = itemView.findViewById(R.id.iv_msg_me_send_fail);
            progressBar = itemView.findViewById(R.id.progress_msg_me_sending);
        }
    }

    /**
     * Looks up its views in item_chat_other by the same ids the "me" layout uses. Only avatar, msg
     * and time are bound.
     */
    private class OtherMessageHolder extends RecyclerView.ViewHolder {
        public CommonBackgroundImageView avatar;
        public TextView msg;
        public TextView time;
        public TextView sendStatus;
        public ImageView failIcon;
        public ProgressBar progressBar;

        public OtherMessageHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_user_avatar);
            msg = itemView.findViewById(R.id.tv_msg);
            time = itemView.findViewById(R.id.tv_time);
            sendStatus = itemView.findViewById(R.id.tv_send_status);
            failIcon = itemView.findViewById(R.id.iv_msg_me_send_fail);
            progressBar = itemView.findViewById(R.id.progress_msg_me_sending);
        }
    }

    /**
     * Views for the questions still to be answered: a container filled by QaQuestionListView and
     * the submit button.
     */
    private class QaAnswerHolder extends RecyclerView.ViewHolder {

        public LinearLayout answersLayout;
        public TextView title, tip;
        public Button answerButton;

        public QaAnswerHolder(View itemView) {
            super(itemView);
            answersLayout = itemView.findViewById(R.id.layout_answers);
            title = itemView.findViewById(R.id.tv_title);
            tip = itemView.findViewById(R.id.tv_tip);
            answerButton = itemView.findViewById(R.id.btn_answer);
        }
    }

    /**
     * Views for the peer's answers. operateLayout wraps the like and no-like controls, which are
     * shown only while a reaction is pending.
     */
    private class ObjAnswerHolder extends RecyclerView.ViewHolder {
        public TextView title, time, tip;
        public CommonBackgroundImageView avatar;
        public LinearLayout answersLayout;
        public ViewGroup operateLayout, contentLayout, likeLayout, noLikeLayout;

        public ObjAnswerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            answersLayout = itemView.findViewById(R.id.layout_answers);
            contentLayout = itemView.findViewById(R.id.layout_content);
            operateLayout = itemView.findViewById(R.id.layout_operate);
            time = itemView.findViewById(R.id.tv_time);
            avatar = itemView.findViewById(R.id.iv_user_avatar);
            likeLayout = itemView.findViewById(R.id.layout_like);
            noLikeLayout = itemView.findViewById(R.id.layout_no_like);
            tip = itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * lockContent is the clickable area whose background shows the kind of message that is locked.
     */
    private class LockHolder extends RecyclerView.ViewHolder {
        public View lockContent;
        public TextView time;
        public TextView lockMsg;
        public CommonBackgroundImageView avatar;

        public LockHolder(View itemView) {
            super(itemView);
            lockContent = itemView.findViewById(R.id.layout_lock_content);
            time = itemView.findViewById(R.id.tv_time);
            lockMsg = itemView.findViewById(R.id.tv_lock_msg);
            avatar = itemView.findViewById(R.id.iv_user_avatar);
        }
    }


    /**
     * A single text view for tip messages.
     */
    private class TipHolder extends RecyclerView.ViewHolder {
        public TextView tip;

        public TipHolder(View itemView) {
            super(itemView);
            tip = itemView.findViewById(R.id.tv_tip);
        }
    }

    /**
     * The divider and tip are shown together, only when the "waitTip" extra is set.
     */
    private class MyAnswerHolder extends RecyclerView.ViewHolder {
        public LinearLayout answersLayout;
        public TextView title, time, tip;
        public TextView sendStatus;
        public ImageView failIcon;
        public ProgressBar progressBar;
        public View divider;

        public MyAnswerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            answersLayout = itemView.findViewById(R.id.layout_answers);
            time = itemView.findViewById(R.id.tv_time);
            sendStatus = itemView.findViewById(R.id.tv_send_status);
            failIcon = itemView.findViewById(R.id.iv_msg_me_send_fail);
            progressBar = itemView.findViewById(R.id.progress_msg_me_sending);
            divider = itemView.findViewById(R.id.v_line);
            tip = itemView.findViewById(R.id.tv_tip);
        }
    }


    /**
     * The icon shows like or no-like, and detail carries the reaction's text.
     */
    private class ObjExpressHolder extends RecyclerView.ViewHolder {
        public TextView title, time, detail;
        public ImageView icon;
        public CommonBackgroundImageView avatar;

        public ObjExpressHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            icon = itemView.findViewById(R.id.iv_icon);
            detail = itemView.findViewById(R.id.tv_detail);
            time = itemView.findViewById(R.id.tv_time);
            avatar = itemView.findViewById(R.id.iv_user_avatar);
        }
    }

    /**
     * content shows the like text, with a like or dislike drawable on its left.
     */
    private class MyExpressHolder extends RecyclerView.ViewHolder {
        public TextView title, content, time;
        public TextView sendStatus;
        public ImageView failIcon;
        public ProgressBar progressBar;

        public MyExpressHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
            time = itemView.findViewById(R.id.tv_time);
            sendStatus = itemView.findViewById(R.id.tv_send_status);
            failIcon = itemView.findViewById(R.id.iv_msg_me_send_fail);
            progressBar = itemView.findViewById(R.id.progress_msg_me_sending);
        }
    }
}
