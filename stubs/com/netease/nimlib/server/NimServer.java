// Stand-in for the NIM messaging server, run in this process, together with the SDK's client side
// on this device (its local message store, observers and broadcasts). The SDK classes under
// com.netease.nimlib.sdk call into it.
//
// The server keeps a copy of every message for each of the two accounts of a chat. One account is
// logged in on this device at a time (login/logout); a message to that account goes to the receive
// and recent-contact observers (on the main thread) and out as the broadcast
// <package>.ACTION.RECEIVE_MSG with the list of messages under com.netease.nim.EXTRA.BROADCAST_MSG.
// A custom notification goes out as <package>.ACTION.RECEIVE_CUSTOM_NOTIFICATION, or waits until
// its account logs in. Messages of an account not logged in stay unread until it reads them.
//
// Server-side entries for the backend stand-in: sendMessage (a custom message from one account to
// another, e.g. a greeting or an answer) and sendCustomNotification; they may be called from any
// thread, and what they deliver reaches this device on the main thread. Nothing is kept on disk.
package com.netease.nimlib.server;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NimServer {

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_LOGIN = 302;
    public static final int CODE_NOT_LOGGED_IN = 403;

    public static final String EXTRA_BROADCAST_MSG = "com.netease.nim.EXTRA.BROADCAST_MSG";

    /**
     * One account's copy of a message. peer is the other account of the chat.
     */
    private static final class Record {
        String uuid;
        String owner;
        String peer;
        String from;
        long time;
        String content;
        String attach;
        String pushContent;
        boolean enablePush;
        MsgStatusEnum status;
        boolean read;
        Map<String, Object> localExtension;

        Record copy() {
            Record r = new Record();
            r.uuid = uuid;
            r.owner = owner;
            r.peer = peer;
            r.from = from;
            r.time = time;
            r.content = content;
            r.attach = attach;
            r.pushContent = pushContent;
            r.enablePush = enablePush;
            r.status = status;
            r.read = read;
            r.localExtension = localExtension == null ? null : new HashMap<>(localExtension);
            return r;
        }
    }

    private static final Object lock = new Object();
    /** Each account's messages, oldest first. */
    private static final Map<String, List<Record>> boxes = new HashMap<>();
    /** Per account: contacts deleted from the recent list, with the time of their last message then. */
    private static final Map<String, Map<String, Long>> hiddenContacts = new HashMap<>();
    private static final Map<String, List<CustomNotification>> pendingNotifications = new HashMap<>();
    private static long lastTime;

    /** The account logged in on this device, and the account it is chatting with. */
    private static String online;
    private static String chatting;
    private static MsgAttachmentParser parser;

    private static final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<IMMessage>> statusObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<List<RecentContact>>> recentContactObservers = new CopyOnWriteArrayList<>();

    private NimServer() {
    }

    // ---- server-side entries (backend stand-in) ----

    /**
     * Sends a custom message from one account to another as the server does: both accounts keep a
     * copy, and the receiver gets it at once when it is logged in on this device.
     *
     * @param content     plain text of the message (what the recent list shows)
     * @param attach      attachment text, in the form the app's MsgAttachment.toJson gives
     * @param pushContent text of the notification the receiver may see
     * @return the message's uuid
     */
    public static String sendMessage(String from, String to, String content, String attach, String pushContent) {
        Record r = new Record();
        r.uuid = UUID.randomUUID().toString();
        r.from = from;
        r.content = content;
        r.attach = attach;
        r.pushContent = pushContent;
        r.enablePush = true;
        deliver(r, to);
        return r.uuid;
    }

    /**
     * Sends a custom notification (content is the app's JSON) from one account to another. It is
     * broadcast at once when the receiver is logged in on this device, else at its next login.
     */
    public static void sendCustomNotification(String from, String to, String content, String apnsText) {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(from);
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(content);
        notification.setApnsText(apnsText);
        synchronized (lock) {
            if (!to.equals(online)) {
                List<CustomNotification> waiting = pendingNotifications.get(to);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    pendingNotifications.put(to, waiting);
                }
                waiting.add(notification);
                return;
            }
        }
        broadcastNotification(notification);
    }

    // ---- the client on this device (AuthService, MsgService, MsgServiceObserve) ----

    public static int login(String account, String token) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return CODE_BAD_LOGIN;
        }
        List<CustomNotification> waiting;
        synchronized (lock) {
            online = account;
            chatting = null;
            waiting = pendingNotifications.remove(account);
        }
        if (waiting != null) {
            for (CustomNotification notification : waiting) {
                broadcastNotification(notification);
            }
        }
        return CODE_OK;
    }

    public static void logout() {
        synchronized (lock) {
            online = null;
            chatting = null;
        }
    }

    public static void setAttachmentParser(MsgAttachmentParser attachmentParser) {
        synchronized (lock) {
            parser = attachmentParser;
        }
    }

    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        toggle(receiveObservers, observer, register);
    }

    public static void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        toggle(statusObservers, observer, register);
    }

    public static void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        toggle(recentContactObservers, observer, register);
    }

    /**
     * Sends a message from the account logged in here to msg.getSessionId(). As with the SDK, the
     * call returns at once and the message ends later, on the main thread, in success, or in fail
     * when no account is logged in; the status observers see either.
     */
    public static void send(final IMMessage msg, boolean resend) {
        String from;
        synchronized (lock) {
            from = online;
            if (from != null && resend) {
                removeRecord(from, msg.getUuid());
            }
        }
        if (from == null) {
            finish(msg, MsgStatusEnum.fail);
            return;
        }
        Record r = new Record();
        r.uuid = msg.getUuid();
        r.from = from;
        r.content = msg.getContent();
        r.attach = msg.getAttachment() == null ? null : msg.getAttachment().toJson(true);
        r.pushContent = msg.getPushContent();
        r.enablePush = msg.getConfig() == null || msg.getConfig().enablePush;
        r.localExtension = msg.getLocalExtension();
        long time = deliver(r, msg.getSessionId());
        if (msg instanceof IMMessageImpl) {
            ((IMMessageImpl) msg).setFromAccount(from);
            ((IMMessageImpl) msg).setTime(time);
        }
        finish(msg, MsgStatusEnum.success);
    }

    private static void finish(final IMMessage msg, final MsgStatusEnum status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                msg.setStatus(status);
                for (Observer<IMMessage> observer : statusObservers) {
                    observer.onEvent(msg);
                }
            }
        });
    }

    /**
     * The chat of the logged-in account with anchor.getSessionId(): up to limit messages older
     * (QUERY_OLD) or newer (QUERY_NEW) than the anchor, oldest first. An anchor that is not a stored
     * message is placed by its time; time 0 with QUERY_OLD means from the newest.
     */
    public static void queryMessages(IMMessage anchor, QueryDirectionEnum direction, int limit,
                                     RequestCallbackWrapper<List<IMMessage>> callback) {
        List<IMMessage> result = null;
        synchronized (lock) {
            if (online != null) {
                List<Record> chat = new ArrayList<>();
                for (Record r : box(online)) {
                    if (r.peer.equals(anchor.getSessionId())) {
                        chat.add(r);
                    }
                }
                int index = -1;
                for (int i = 0; anchor.getUuid() != null && i < chat.size(); i++) {
                    if (anchor.getUuid().equals(chat.get(i).uuid)) {
                        index = i;
                        break;
                    }
                }
                int count = limit > 0 ? limit : chat.size();
                int start;
                int end;
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    if (index >= 0) {
                        end = index;
                    } else if (anchor.getTime() <= 0) {
                        end = chat.size();
                    } else {
                        end = 0;
                        while (end < chat.size() && chat.get(end).time < anchor.getTime()) {
                            end++;
                        }
                    }
                    start = Math.max(0, end - count);
                } else {
                    if (index >= 0) {
                        start = index + 1;
                    } else {
                        start = 0;
                        while (start < chat.size() && chat.get(start).time <= anchor.getTime()) {
                            start++;
                        }
                    }
                    end = Math.min(chat.size(), start + count);
                }
                result = new ArrayList<>();
                for (Record r : chat.subList(start, end)) {
                    result.add(toMessage(r));
                }
            }
        }
        if (callback != null) {
            callback.onResult(result == null ? CODE_NOT_LOGGED_IN : CODE_OK, result, null);
        }
    }

    /**
     * The chats of the logged-in account, newest first, each with its last message and unread count.
     */
    public static void queryRecentContacts(RequestCallbackWrapper<List<RecentContact>> callback) {
        List<RecentContact> result = null;
        synchronized (lock) {
            if (online != null) {
                result = recentContacts(online);
            }
        }
        if (callback != null) {
            callback.onResult(result == null ? CODE_NOT_LOGGED_IN : CODE_OK, result, null);
        }
    }

    public static int getTotalUnreadCount() {
        synchronized (lock) {
            int count = 0;
            if (online != null) {
                for (RecentContact contact : recentContacts(online)) {
                    count += contact.getUnreadCount();
                }
            }
            return count;
        }
    }

    public static void clearUnreadCount(String account) {
        RecentContact changed = null;
        synchronized (lock) {
            if (online != null && markRead(online, account)) {
                changed = contactOf(online, account);
            }
        }
        dispatchRecentContact(changed);
    }

    /**
     * Messages from the account chatted with arrive read. Null ends the chat.
     */
    public static void setChattingAccount(String account) {
        synchronized (lock) {
            chatting = account;
        }
        if (account != null) {
            clearUnreadCount(account);
        }
    }

    public static void deleteMessage(IMMessage msg) {
        synchronized (lock) {
            if (online != null) {
                removeRecord(online, msg.getUuid());
            }
        }
    }

    public static void clearChattingHistory(String account) {
        synchronized (lock) {
            if (online != null) {
                Iterator<Record> it = box(online).iterator();
                while (it.hasNext()) {
                    if (it.next().peer.equals(account)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Takes the contact off the recent list until a newer message comes; its messages count as read.
     */
    public static void deleteRecentContact(RecentContact contact) {
        synchronized (lock) {
            if (online != null) {
                Map<String, Long> hidden = hiddenContacts.get(online);
                if (hidden == null) {
                    hidden = new HashMap<>();
                    hiddenContacts.put(online, hidden);
                }
                long last = 0;
                for (Record r : box(online)) {
                    if (r.peer.equals(contact.getContactId())) {
                        last = r.time;
                    }
                }
                hidden.put(contact.getContactId(), last);
                markRead(online, contact.getContactId());
            }
        }
    }

    /**
     * Stores the status and the local extension of the logged-in account's copy of msg.
     */
    public static void updateMessage(IMMessage msg) {
        synchronized (lock) {
            if (online != null) {
                for (Record r : box(online)) {
                    if (r.uuid != null && r.uuid.equals(msg.getUuid())) {
                        if (msg.getStatus() != null) {
                            r.status = msg.getStatus();
                        }
                        r.localExtension = msg.getLocalExtension() == null ? null
                                : new HashMap<>(msg.getLocalExtension());
                    }
                }
            }
        }
    }

    // ---- inside ----

    /**
     * Stores the sender's and the receiver's copies and tells this device's client. Returns the
     * message time.
     */
    private static long deliver(Record r, String to) {
        Record theirs;
        String me;
        synchronized (lock) {
            r.time = Math.max(System.currentTimeMillis(), lastTime + 1);
            lastTime = r.time;
            r.status = MsgStatusEnum.success;

            Record mine = r.copy();
            mine.owner = r.from;
            mine.peer = to;
            mine.read = true;
            box(r.from).add(mine);

            theirs = r.copy();
            theirs.owner = to;
            theirs.peer = r.from;
            theirs.localExtension = null;
            theirs.read = to.equals(online) && r.from.equals(chatting);
            if (!to.equals(r.from)) {
                box(to).add(theirs);
            }
            me = online;
        }
        if (to.equals(me)) {
            ArrayList<IMMessage> received;
            ArrayList<IMMessage> broadcast;
            RecentContact contact;
            synchronized (lock) {
                received = new ArrayList<>();
                received.add(toMessage(theirs));
                broadcast = new ArrayList<>();
                broadcast.add(toMessage(theirs));
                contact = contactOf(to, r.from);
            }
            dispatchReceive(received);
            dispatchRecentContact(contact);
            broadcastMessages(broadcast);
        }
        if (r.from.equals(me) && !to.equals(me)) {
            RecentContact contact;
            synchronized (lock) {
                contact = contactOf(me, to);
            }
            dispatchRecentContact(contact);
        }
        return r.time;
    }

    private static List<Record> box(String account) {
        List<Record> box = boxes.get(account);
        if (box == null) {
            box = new ArrayList<>();
            boxes.put(account, box);
        }
        return box;
    }

    private static void removeRecord(String owner, String uuid) {
        Iterator<Record> it = box(owner).iterator();
        while (it.hasNext()) {
            Record r = it.next();
            if (r.uuid != null && r.uuid.equals(uuid)) {
                it.remove();
            }
        }
    }

    private static boolean markRead(String owner, String peer) {
        boolean changed = false;
        for (Record r : box(owner)) {
            if (r.peer.equals(peer) && !r.read) {
                r.read = true;
                changed = true;
            }
        }
        return changed;
    }

    private static IMMessage toMessage(Record r) {
        IMMessageImpl msg = new IMMessageImpl();
        msg.setUuid(r.uuid);
        msg.setSessionId(r.peer);
        msg.setFromAccount(r.from);
        msg.setMsgType(MsgTypeEnum.custom);
        msg.setStatus(r.status);
        msg.setContent(r.content);
        msg.setAttachment(parse(r.attach));
        msg.setTime(r.time);
        msg.setPushContent(r.pushContent);
        msg.getConfig().enablePush = r.enablePush;
        msg.setLocalExtension(r.localExtension == null ? null : new HashMap<>(r.localExtension));
        return msg;
    }

    private static MsgAttachment parse(String attach) {
        if (attach == null || parser == null) {
            return null;
        }
        return parser.parse(attach);
    }

    private static List<RecentContact> recentContacts(String owner) {
        LinkedHashMap<String, Boolean> peers = new LinkedHashMap<>();
        for (Record r : box(owner)) {
            peers.put(r.peer, Boolean.TRUE);
        }
        List<RecentContact> contacts = new ArrayList<>();
        for (String peer : peers.keySet()) {
            RecentContact contact = contactOf(owner, peer);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        Collections.sort(contacts, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return contacts;
    }

    /**
     * Null when the chat has no message or was deleted from the recent list since its last message.
     */
    private static RecentContact contactOf(String owner, String peer) {
        Record last = null;
        int unread = 0;
        for (Record r : box(owner)) {
            if (r.peer.equals(peer)) {
                last = r;
                if (!r.read) {
                    unread++;
                }
            }
        }
        if (last == null) {
            return null;
        }
        Map<String, Long> hidden = hiddenContacts.get(owner);
        if (hidden != null && hidden.containsKey(peer) && last.time <= hidden.get(peer)) {
            return null;
        }
        return new RecentContactImpl(peer, last.from, last.content, parse(last.attach), last.time, unread);
    }

    private static <T> void toggle(List<T> observers, T observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private static void dispatchReceive(final List<IMMessage> msgs) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : receiveObservers) {
                    observer.onEvent(msgs);
                }
            }
        });
    }

    private static void dispatchRecentContact(RecentContact contact) {
        if (contact == null) {
            return;
        }
        final List<RecentContact> contacts = new ArrayList<>();
        contacts.add(contact);
        onMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<RecentContact>> observer : recentContactObservers) {
                    observer.onEvent(contacts);
                }
            }
        });
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    private static void broadcastMessages(ArrayList<IMMessage> msgs) {
        final Context context = NIMClient.getContext();
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context.getPackageName() + ".ACTION.RECEIVE_MSG");
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BROADCAST_MSG, msgs);
        onMain(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    private static void broadcastNotification(CustomNotification notification) {
        final Context context = NIMClient.getContext();
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BROADCAST_MSG, notification);
        onMain(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
