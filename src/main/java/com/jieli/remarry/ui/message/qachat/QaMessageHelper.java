package com.jieli.remarry.ui.message.qachat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.im.custom.helper.CustomMessageHelper;
import com.jieli.remarry.im.custom.attachment.BaseCustomAttachment;
import com.jieli.remarry.im.custom.attachment.NormalAttachment;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.message.entity.QaChatDocumentEntity;
import com.jieli.remarry.ui.message.entity.User;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问答消息配置辅助类
 */
public class QaMessageHelper {

    /**
     * Both lists are parsed from prefs on first use and kept until clearCache. Null means not
     * loaded yet, or no stored text was found.
     */
    private static ArrayList<QaChatDocumentEntity> documents;//通用文案配置列表
    private static ArrayList<QaChatDocumentEntity> vipDocuments;//VIP用户文案配置列表

    /**
     * 根据文案配置生成消息摘要
     */
    private static String buildQaText(final BaseCustomAttachment data, boolean isMyMessage, boolean vip, boolean isTa) {
        // If the stored text is empty, the list stays null and prefs are read again on the next
        // call, so text saved later is picked up without clearCache.
        if (vipDocuments == null) {
            String vipDocument = CommonPrefs.getInstance().getVipMessageListDocument();
            if (!TextUtils.isEmpty(vipDocument)) {
                Gson gson = new Gson();
                vipDocuments = gson.fromJson(vipDocument, new TypeToken<List<QaChatDocumentEntity>>() {
                }.getType());
            }
        }
        if (documents == null) {
            String document = CommonPrefs.getInstance().getMessageListDocument();
            if (!TextUtils.isEmpty(document)) {
                Gson gson = new Gson();
                documents = gson.fromJson(document, new TypeToken<List<QaChatDocumentEntity>>() {
                }.getType());
            }
        }
        //选择VIP列表或者普通列表
        ArrayList<QaChatDocumentEntity> entityList = null;
        if (vip) {
            entityList = vipDocuments;
        } else {
            entityList = documents;
        }
        if (null != entityList && !entityList.isEmpty()) {
            for (QaChatDocumentEntity entity : entityList) {
                // Match rule: sendType must equal the attachment type. Folder must be 2 for messages
                // from the other side and for every TA summary, and 1 for own messages. The first
                // match wins, so the order of the stored list matters.
                if (entity.sendType == data.entity.type
                        && (isTa ? entity.folder == 2 : entity.folder == (isMyMessage ? 2 : 1))) {
                    // Messages from the other side get a pronoun chosen from the current account's
                    // gender: 1 gives "他", any other value "她". For example, gender 1 and content
                    // "X" give "他X".
                    String content = isMyMessage ? (AccountManager.getInstance().getAccount().gender == 1 ? "他" : "她") + entity.content : entity.content;
                    // TA summaries always use "TA" plus the raw content, without the pronoun.
                    return isTa ? "TA" + entity.content : content;
                }
            }
        }
        // No list, an empty list or no matching entry gives an empty summary.
        return "";
    }

    /**
     * 获取最近联系人描述文案
     *
     * @param attachment 自定义消息体
     * @param account    发送账号（是否是对方的消息）
     * @param vip        是否加载VIP文案
     * @return 最近联系人描述文案
     */
    public static String getSummary(MsgAttachment attachment, final String account, boolean vip) {
        return getSummaryText(attachment, account, vip, false);
    }

    /**
     * Summary rules: a null attachment gives "". Type 0 uses configured text for a non-VIP message
     * from the other side or a TA message; otherwise it uses the raw content, prefixed with "TA: "
     * when isTa. Types 1 to 3 always use configured text, and any other type shows a fixed upgrade
     * prompt. isMyMessage below is true for a message from the other side.
     */
    public static String getSummaryText(MsgAttachment attachment, final String account, boolean vip, boolean isTa) {
        String msgSummary = "";
        if (attachment != null) {
            // Every attachment passed here must be a BaseCustomAttachment, and type 0 must also be
            // a NormalAttachment.
            BaseCustomAttachment customAttachment = (BaseCustomAttachment) attachment;
            final boolean isMyMessage = CustomMessageHelper.isPeerAccount(account);
            switch (customAttachment.entity.type) {
                case 0:
                    if (!vip && (isMyMessage || isTa)) {//非VIP使用配置文案
                        msgSummary = buildQaText(customAttachment, isMyMessage, vip, isTa);
                    } else {
                        msgSummary = ((NormalAttachment) customAttachment).content;
                        msgSummary = isTa ? "TA: " + msgSummary : msgSummary;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    msgSummary = buildQaText(customAttachment, isMyMessage, vip, isTa);
                    break;
                default:
                    msgSummary = "升级后查看";
                    break;
            }
        }

        return msgSummary;
    }

    /**
     * After this, the next summary reparses both lists from prefs, so call it when the stored text
     * changes.
     */
    public static void clearCache() {
        if (vipDocuments != null) {
            vipDocuments.clear();
            vipDocuments = null;
        }
        if (documents != null) {
            documents.clear();
            documents = null;
        }
    }

    /**
     * Needs a logged-in account, because VIP status is read from it.
     */
    public static void fillRecentContact(User user, RecentContact recentContact) {
        user.sendTime = recentContact.getTime();
        user.sessionId = recentContact.getContactId();
        user.unReadCount = recentContact.getUnreadCount();
        user.lastChatContent = QaMessageHelper.getSummary(recentContact.getAttachment(), recentContact.getFromAccount(), AccountManager.getInstance().getAccount().isVip);
    }

    /**
     * 设置“正在表达”与“等待回复”状态标记
     *
     * @param message    处理的消息对像
     * @param localExts  优先查找的消息列表
     * @param onlineExts 备选查找的消息列表
     * @param distance   对方发来的消息写入扩展字段uid的值
     */
    public static void applyChatState(IMMessage message, ArrayList<IMMessage> localExts, ArrayList<IMMessage> onlineExts, int distance, boolean hasMoreLocalExts) {
        // Only custom messages are touched. Exceptions are swallowed, so a failure partway can
        // leave some extensions written and others not.
        if (message.getMsgType() == MsgTypeEnum.custom) {
            try {
                BaseCustomAttachment customAttachment = (BaseCustomAttachment) message.getAttachment();
                switch (customAttachment.entity.type) {
                    case 2:
                        if (CustomMessageHelper.isPeerAccount(message.getFromAccount())) {
                            if (hasMoreLocalExts) {
                                Object isExpressing = CustomMessageHelper.getExtension(message, "isExpressing");
                                // Only null or "yes" is written as "yes", so a "no" stored earlier
                                // is never switched back on.
                                if (isExpressing == null || isExpressing.equals("yes")) {
                                    CustomMessageHelper.putExtension(message, "isExpressing", "yes");
                                }
                            }
                        } else {
                            // Same rule for waitTip. A later type 3 message turns it to "no".
                            Object waiting = CustomMessageHelper.getExtension(message, "waitTip");
                            if (waiting == null || waiting.equals("yes")) {
                                CustomMessageHelper.putExtension(message, "waitTip", "yes");
                            }
                        }
                        break;
                    case 3:
                        boolean hasDoneUpdate = false;
                        //先在第一个列表中查找自己发出的类型为2的消息，取消其等待标记
                        for (IMMessage msg : localExts) {
                            if (msg.getAttachment() != null) {
                                BaseCustomAttachment attach = (BaseCustomAttachment) msg.getAttachment();
                                if (attach.entity.type == 2 && !CustomMessageHelper.isPeerAccount(msg.getFromAccount())) {
                                    CustomMessageHelper.putExtension(msg, "waitTip", "no");
                                    hasDoneUpdate = true;
                                    break;
                                }
                            }
                        }
                        //第一个列表中没有找到时，再查找第二个列表
                        if (!hasDoneUpdate) {
                            for (IMMessage msg : onlineExts) {
                                if (msg.getAttachment() != null) {
                                    BaseCustomAttachment attach = (BaseCustomAttachment) msg.getAttachment();
                                    if (attach.entity.type == 2 && !CustomMessageHelper.isPeerAccount(msg.getFromAccount())) {
                                        CustomMessageHelper.putExtension(msg, "waitTip", "no");
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Messages from the other side store distance as uid, own ones the current account's uid.
                if (CustomMessageHelper.isPeerAccount(message.getFromAccount())) {
                    CustomMessageHelper.putExtension(message, "uid", distance);
                } else {
                    CustomMessageHelper.putExtension(message, "uid", AccountManager.getInstance().getAccount().uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将对方发来的消息类型改为-7，并记录原始类型
     *
     * @param txtMessage 消息对像
     * @param hasMoreLocalExts  是否需要修改
     */
    public static void markOriginalType(IMMessage txtMessage, boolean hasMoreLocalExts) {
        // Runs only when hasMoreLocalExts is true, the type is not -5 and the message is the other side's.
        // For example, type 2 becomes -7 with initType "2", and a second call keeps "2" instead of
        // recording -7.
        if (txtMessage.getMsgType() == MsgTypeEnum.custom) {
            try {
                BaseCustomAttachment customAttachment = (BaseCustomAttachment) txtMessage.getAttachment();
                if (hasMoreLocalExts && customAttachment.entity.type != -5 &&
                        CustomMessageHelper.isPeerAccount(txtMessage.getFromAccount())) {
                    if (customAttachment.entity.ext == null) {
                        customAttachment.entity.ext = new HashMap<>();
                    }
                    if (customAttachment.entity.ext.get("initType") == null) {//只记录第一次的原始类型
                        customAttachment.entity.ext.put("initType", customAttachment.entity.type + "");
                    }
                    customAttachment.entity.type = -7;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
