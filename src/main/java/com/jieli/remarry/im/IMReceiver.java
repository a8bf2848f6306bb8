/*
 * Receives the IM SDK's broadcasts and turns them into system notifications and in-app events.
 * Message batches first pass a session filter held in static fields, and both message batches and
 * custom notifications pass a time-window check built from the push settings. A settings-updated
 * broadcast reloads those settings. Custom notifications with JSON content are also dispatched by
 * their numeric type, either as a local broadcast or as an EventBus event. Notification ids come
 * from the numeric part of a session id before "@", so cancelNotification can remove one later by
 * the same id.
 */
package com.jieli.remarry.im;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.settings.notify.PushSettingsPrefs;
import com.jieli.remarry.event.IndexHolder;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class IMReceiver extends BroadcastReceiver {

    private static final String TAG = IMReceiver.class.getSimpleName();

    /**
     * Session filter read in onReceive: when it equals "all", incoming message batches raise no
     * notification at all. Both static setters below reset it to NO_SESSION.
     */
    public static String activeSessionId;
    /**
     * Account of the open conversation; messages from it raise no notification. Null means no
     * conversation filter.
     */
    public static String chattingAccount = null;
    public static final String NO_SESSION = null;

    /**
     * Settings are loaded lazily on first use by shouldNotify and reloaded when the
     * settings-updated broadcast arrives.
     */
    private boolean settingsLoaded;
    private boolean notifyEnabled;
    /**
     * Hours of day, 0 to 23, bounding the window checked by isInActiveHours; minHour and maxHour
     * bound the wrap-around case.
     */
    private int startHour, endHour;
    private final int minHour = 0, maxHour = 23;

    /**
     * True only when the do-not-disturb setting is on and the current hour lies in the window;
     * callers show a notification when this returns false.
     */
    private boolean shouldNotify() {
        if (!settingsLoaded) {
            loadSettings();
        }
        return notifyEnabled && isInActiveHours();
    }

    /**
     * Uses the hour in GMT+8 regardless of device time zone. When end is greater than start the
     * window is [start, end): with 8 and 22, hour 10 is inside and 22 is outside. Otherwise it
     * wraps past midnight: with 22 and 7, hours 23 and 3 are inside and hour 10 is outside. When
     * start equals end every hour counts as inside.
     */
    private boolean isInActiveHours() {
        boolean result = true;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (endHour > startHour) {
            result = !(hour < startHour || hour >= endHour);
        } else {
            result = !((hour < startHour || hour > maxHour) && (hour < minHour || hour >= endHour));
        }
        return result;
    }

    private void loadSettings() {
        notifyEnabled = PushSettingsPrefs.getInstance().isNoDisturbEnabled();
        startHour = PushSettingsPrefs.getInstance().getStartHour();
        endHour = PushSettingsPrefs.getInstance().getEndHour();
        settingsLoaded = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action names are built from the package name, so they differ per installed app.
        final String action = context.getPackageName() + ".ACTION.RECEIVE_MSG";
        final String customAction = context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION";

        if (customAction.equals(intent.getAction())) {
            CustomNotification notification = (CustomNotification) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");

            Log.i("demo", "receive custom notification: " + notification.getContent()
                    + " from :" + notification.getSessionId() + "/" + notification.getSessionType());
            // Shown under a fixed system session id whose numeric prefix becomes the notification
            // id, so each new custom notification replaces the previous one.
            if (!shouldNotify()) {
                showNotification(context, "77777777@system.example",
                        context.getString(R.string.app_name), notification.getApnsText(), notification.getContent());
            }

            // Content is parsed as JSON; a missing "type" key yields 0 via optInt, which goes to
            // the default branch. Parse errors are only logged, after any notification was already
            // shown.
            if (!TextUtils.isEmpty(notification.getContent())) {
                try {
                    JSONObject msg = new JSONObject(notification.getContent());
                    int type = msg.optInt("type");
                    dispatchCustomType(context, type, msg);
                } catch (Exception el) {
                    el.printStackTrace();
                }
            }
        } else if (action.equals(intent.getAction())) {
            ArrayList<IMMessage> msgs = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            // Each message in the batch is notified separately unless it comes from the open
            // conversation or its config has push disabled.
            if (!"all".equals(activeSessionId)) {
                for (IMMessage msg : msgs) {
                    if (chattingAccount == null || !msg.getFromAccount().equals(chattingAccount)) {//判断为非当前聊天对话时进行消息通知
                        if (msg.getConfig().enablePush && !shouldNotify()) {
                            showNotification(context, msg.getFromAccount(),
                                    context.getString(R.string.app_name), msg.getPushContent(), "message");
                        }
                    }
                }
            }
        } else if ("broadcast_push_settings_updated".equals(intent.getAction())) {
            // Refreshes cached settings so the next check uses the new window.
            loadSettings();
        }
    }

    /**
     * Returns the notification id used. Example: session id "12345@x" gives id 12345; a
     * non-numeric prefix or a number beyond int range falls back to a random id, which
     * cancelNotification cannot reach. The same id is the PendingIntent request code, and
     * FLAG_UPDATE_CURRENT replaces the extras of an earlier intent for that session.
     */
    private int showNotification(Context context, String sessionId, String title, String content, String data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int notifyId;
        try {
            notifyId = Integer.valueOf(sessionId.split("@")[0]);
        } catch (Exception e) {
            notifyId = new Random().nextInt();
        }

        Intent resultIntent = new Intent();
        resultIntent.setClass(context, MainActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // from an activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra("sessionId", sessionId);
        resultIntent.putExtra("notify_data", data);

        Log.d(TAG, "=======>notification notifyId:" + notifyId + ";data:" + data);

        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(PendingIntent.getActivity(context, notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setTicker("您有新的消息")
                .setWhen(System.currentTimeMillis())
                .setPriority(0)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setColor(Color.parseColor("#651c83"));
        manager.notify(notifyId, builder.build());
        return notifyId;
    }

    /**
     * Called when a conversation opens; clears the "all" filter and suppresses notifications only
     * from this account.
     */
    public static void setChattingAccount(String account) {
        activeSessionId = NO_SESSION;
        chattingAccount = account;
    }

    /**
     * Removes both filters, so every incoming message may raise a notification again.
     */
    public static void clearSessionFilter() {
        activeSessionId = NO_SESSION;
        chattingAccount = null;
    }

    /**
     * Derives the id the same way as showNotification; a non-numeric session id does nothing.
     */
    public static void cancelNotification(Context context, String sessionId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notifyId;
        try {
            notifyId = Integer.valueOf(sessionId.split("@")[0]);
        } catch (Exception e) {
            return;
        }
        manager.cancel(notifyId);
    }

    /**
     * Type 3001 goes out as a local broadcast inside this process; every other type, 0 included,
     * is posted to EventBus wrapped in IndexHolder.
     */
    private void dispatchCustomType(Context context, int type, JSONObject msg) {
        switch (type) {
            case 3001:
                Intent intent = new Intent("jieli_opinion_receive_praise_action");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            default:
                EventBus.getDefault().post(new IndexHolder(type));
                break;
        }
    }
}
