// Stand-in for the NIM instant-messaging SDK's MsgServiceObserve: observers of incoming messages,
// of the send status of messages and of changed recent contacts, for the account logged in on this
// device. The in-process messaging server (NimServer) calls them on the main thread.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.NimServer;

import java.util.List;

public class MsgServiceObserve {

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimServer.observeReceiveMessage(observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimServer.observeMsgStatus(observer, register);
    }

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        NimServer.observeRecentContact(observer, register);
    }
}
