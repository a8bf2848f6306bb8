// Stand-in for the NIM instant-messaging SDK's AuthService: login and logout of this device's
// account at the in-process messaging server (NimServer). A sign-in service: any non-empty account
// and token are accepted.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.server.NimServer;

public class AuthService {

    public void login(LoginInfo info, RequestCallbackWrapper<LoginInfo> callback) {
        int code = NimServer.login(info.getAccount(), info.getToken());
        if (callback != null) {
            callback.onResult(code, code == 200 ? info : null, null);
        }
    }

    public void logout() {
        NimServer.logout();
    }
}
