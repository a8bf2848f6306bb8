/*
 * Turns the notification payload that opens the main screen into a main-screen tab, which it
 * reports through the caller's listener; the listener is called at most once.
 */
package com.jieli.remarry.im.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理点击通知打开主界面时带来的数据（IMReceiver 放在 "notify_data" 里）：聊天消息的数据是 "message"，
 * 自定义通知的数据是通知内容的 JSON。
 */
public class ChatNotifyHelper {

    private static final String TAG = ChatNotifyHelper.class.getSimpleName();

    /** 主界面的标签：1 观点，2 消息 */
    private static final int TAB_OPINION = 1;
    private static final int TAB_MESSAGE = 2;

    /** 观点被赞的通知类型 */
    private static final int TYPE_PRAISE = 3001;

    public interface ChatNotifyListener {
        /**
         * 选中主界面的标签
         */
        void setLastSelectedIndex(int index);
    }

    /**
     * 聊天消息打开消息标签；点赞通知打开观点标签，其它通知打开消息标签。没有数据时什么都不做。
     */
    public static void handleNotifyData(Context context, String notifyData, ChatNotifyListener listener) {
        if (TextUtils.isEmpty(notifyData) || listener == null) {
            return;
        }
        // Checked before any parsing, because this payload is not JSON.
        if ("message".equals(notifyData)) {
            listener.setLastSelectedIndex(TAB_MESSAGE);
            return;
        }
        try {
            // optInt gives 0 when "type" is missing or not a number, so such a payload opens the
            // message tab; text that is not JSON at all selects no tab and is only logged.
            int type = new JSONObject(notifyData).optInt("type");
            listener.setLastSelectedIndex(type == TYPE_PRAISE ? TAB_OPINION : TAB_MESSAGE);
        } catch (JSONException e) {
            Log.w(TAG, "unknown notify data: " + notifyData);
        }
    }
}
