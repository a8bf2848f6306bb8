// Stand-in for the Face-ID SDK's client: holds the app id and one TaskManager, and runs the
// first commit's tasks through it (lip-language digits, video check against an ID card).
package com.tencent.faceid;

import android.content.Context;

import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.exception.ServerException;
import com.tencent.faceid.model.GetLipLanguageRequest;
import com.tencent.faceid.model.GetLipLanguageResult;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoIdCardIdentityResult;
import com.tencent.faceid.net.parser.ResponseParsers;
import com.tencent.faceid.task.TaskManager;
import com.tencent.faceid.task.tasks.GetLipLanguageTask;
import com.tencent.faceid.task.tasks.VideoIdCardIdentityTask;

public class FaceIdClient {

    private final String appid;
    private final TaskManager taskManager;

    public FaceIdClient(Context context, String appid) {
        this.appid = appid;
        this.taskManager = new TaskManager(context, appid);
    }

    public GetLipLanguageResult getLipLanguage(GetLipLanguageRequest request)
            throws ClientException, ServerException {
        return (GetLipLanguageResult) taskManager.sendTask(new GetLipLanguageTask(appid, request,
                new ResponseParsers.GetLipLanguageResultParser()));
    }

    public VideoIdCardIdentityResult videoIdCardIdentity(VideoIdCardIdentityRequest request)
            throws ClientException, ServerException {
        return (VideoIdCardIdentityResult) taskManager.sendTask(new VideoIdCardIdentityTask(appid, request,
                new ResponseParsers.VideoIdCardIdentityResultParser()));
    }
}
