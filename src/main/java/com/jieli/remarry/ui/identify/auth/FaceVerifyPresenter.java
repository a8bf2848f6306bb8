/*
 * Drives the face-verification flow in three steps that must run in order. loadAuthSign fetches a
 * signing entity from the server and then lip-language validation data from the Tencent face API.
 * startFaceVerify sends the recorded video to the face API for comparison with the ID card, and
 * submitAuthResult posts that comparison result to the server. The signing entity held in authSign
 * is read by both later steps, so startFaceVerify must not be called before loadAuthSign has
 * succeeded. The comparison result is cached in videoResult until the server answers a submission,
 * so a failed submission can be retried without calling the face API again. Failures in the sign
 * step call showRemainingCount(0); failures in the verify or submit steps call
 * showRemainingCount(1).
 */
package com.jieli.remarry.ui.identify.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.base.util.NetworkUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.ManualAuthService;
import com.jieli.remarry.ui.identify.callback.AuthResultView;
import com.jieli.remarry.ui.identify.entity.AuthResultEntity;
import com.jieli.remarry.ui.identify.entity.AuthSignEntity;
import com.jieli.remarry.ui.identify.key.IdentifyKeyUtil;
import com.jieli.remarry.ui.identify.service.VideoUploadIntentService;
import com.tencent.face.common.FaceIdHelper;
import com.tencent.face.samples.GetLipLanguage;
import com.tencent.face.samples.VideoId;
import com.tencent.faceid.model.VideoIdCardIdentityResult;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FaceVerifyPresenter {
    private static final String TAG = FaceVerifyPresenter.class.getSimpleName();

    private Context context;
    private AuthResultView view;
    /**
     * Set from the sign response. Its sign field is passed to both face API requests and its token
     * to the server submission.
     */
    private AuthSignEntity authSign;
    /**
     * Last comparison result the server has not yet answered. Null means the next startFaceVerify
     * calls the face API afresh.
     */
    private VideoIdCardIdentityResult videoResult;

    public FaceVerifyPresenter(Context context, AuthResultView view) {
        this.context = context;
        this.view = view;
    }


    private void submitAuthResult(final String name, final String idCard,
                                  final String videoUrl, final VideoIdCardIdentityResult result) {
        Log.d(TAG, result.toString());
        ManualAuthService manualAuthService = RetrofitClient.create2(context, ManualAuthService.class);
        // The identity key is derived from the logged-in account's uid and the reported similarity
        // through IdentifyKeyUtil, so getAccount() must return an account here.
        String identityKey = IdentifyKeyUtil.getKey(String.valueOf(AccountManager.getInstance().getAccount().uid),
                result.getSimilarity());

        RequestExecutor.execute(manualAuthService.commitAuthResult(
                name, idCard, result.getLiveStatus(), result.getCompareStatus(), result.getCompareMessage(),
                result.getSimilarity(), identityKey, "", authSign.token, result.getCode()),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<AuthResultEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<AuthResultEntity> authResultEntityZAResponse) {//服务器返回的处理结果
                        // Clearing the cache on any successful server response means the next
                        // attempt runs a new comparison, even when the server reports the
                        // verification as unsuccessful.
                        videoResult = null;
                        view.showAuthResult(authResultEntityZAResponse.data);

                        // A rejected verification may also send the video off for a failure
                        // report. This happens only when the account's identifyFailReport flag is
                        // on and NetworkUtil reports type 3; VideoUploadIntentService then
                        // receives the details as extras. compare_msg carries the server's
                        // failReason, not the face API's compare message.
                        if (authResultEntityZAResponse.data != null && !authResultEntityZAResponse.data.success) {
                            final boolean openFailReport = AccountManager.getInstance().getAccount().identifyFailReport;
                            int networkType = NetworkUtil.getNetworkType(context);
                            if (networkType == 3 && openFailReport) {
                                Intent intent = new Intent(context, VideoUploadIntentService.class);
                                intent.putExtra("real_name", name);
                                intent.putExtra("id_card", idCard);
                                intent.putExtra("live_status", result.getLiveStatus());
                                intent.putExtra("compare_status", result.getCompareStatus());
                                intent.putExtra("compare_msg", authResultEntityZAResponse.data.failReason);
                                intent.putExtra("sim", result.getSimilarity());
                                intent.putExtra("video_url", videoUrl);
                                context.startService(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // videoResult stays set on failure, so a retry of startFaceVerify
                        // resubmits the cached result.
                        view.showRemainingCount(1);
                        ToastUtil.show(context, message, 0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.showRemainingCount(1);
                        super.onError(throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                }));
    }

    public void loadAuthSign() {
        RequestExecutor.execute(RetrofitClient.create2(context, ManualAuthService.class).getAuthSign(),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<AuthSignEntity>>() {
                    @Override
                    public void onSuccess(ZAResponse<AuthSignEntity> authSignEntityZAResponse) {
                        authSign = authSignEntityZAResponse.data;
                        // The face API request is made synchronously through send(). It therefore
                        // runs on the io scheduler, and its result is delivered on the Android
                        // main thread, where the view is touched.
                        Observable.create(new Observable.OnSubscribe<String>() {
                            @Override//调用腾讯云API获取唇语验证数据
                            public void call(Subscriber<? super String> subscriber) {
                                // Skips the request if the subscriber has already unsubscribed.
                                // onCompleted is never emitted, so only onNext or onError reaches
                                // the subscriber.
                                if (!subscriber.isUnsubscribed()) {
                                    FaceIdHelper faceIdHelper = FaceIdHelper.getInstance(context);
                                    GetLipLanguage getLipLanguage = new GetLipLanguage(faceIdHelper.getFaceIdClient(),
                                            faceIdHelper.getBucket(), String.valueOf(System.currentTimeMillis()), authSign.sign);
                                    subscriber.onNext(getLipLanguage.send().getValidateData());
                                }
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        view.showRemainingCount(0);
                                        ToastUtil.show(context, R.string.network_error_tip, 0);
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        // The validation data string from the face API is handed
                                        // to the view through showError.
                                        view.showError(s);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        view.showRemainingCount(0);
                        ToastUtil.show(context, message, 0);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.showRemainingCount(0);
                        super.onError(throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                }));
    }

    /**
     * 开始人脸对比
     *
     * @param videoUrl  视频地址
     * @param idCard    身份证
     * @param realName  真实姓名
     */
    public void startFaceVerify(final String name, final String videoUrl, final String idCard, final String realName) {
        // Only a missing cached result triggers a new face API comparison. A cached one is
        // resubmitted as is, even if the arguments passed now differ.
        if (videoResult == null) {//调用腾讯云API获取识别结果VideoIdCardIdentityResult
            Observable.create(new Observable.OnSubscribe<VideoIdCardIdentityResult>() {
                @Override
                public void call(Subscriber<? super VideoIdCardIdentityResult> subscriber) {
                    if (!subscriber.isUnsubscribed()) {
                        FaceIdHelper faceIdHelper = FaceIdHelper.getInstance(context);
                        // The current time in milliseconds is passed as a string, as in the
                        // lip-language request, together with the sign from loadAuthSign.
                        VideoId videoId = new VideoId(faceIdHelper.getFaceIdClient(), faceIdHelper.getBucket(),
                                name, videoUrl, idCard, realName,
                                String.valueOf(System.currentTimeMillis()), authSign.sign);
                        VideoIdCardIdentityResult result = videoId.send();
                        subscriber.onNext(result);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<VideoIdCardIdentityResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            view.showRemainingCount(1);
                            ToastUtil.show(context, R.string.network_error_tip, 0);
                        }

                        @Override
                        public void onNext(VideoIdCardIdentityResult videoIdCardIdentityResult) {
                            // Cached before submitting so that a failed submission can reuse it on
                            // the next call.
                            videoResult = videoIdCardIdentityResult;
                            // submitAuthResult receives realName, not name; name is used only in
                            // the face API request.
                            submitAuthResult(realName, idCard, videoUrl, videoResult);
                        }
                    });
        } else {//上次未提交直接到此
            submitAuthResult(realName, idCard, videoUrl, videoResult);
        }
    }
}
