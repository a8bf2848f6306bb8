/*
 * Sends opinion-detail, point-list, agree, praise and publish requests through one OpinionService
 * and turns each result into calls on an OpinionDetailView. Every request method runs its call
 * through RequestExecutor with a ResponseSubscriber wrapping an anonymous NetworkErrorHandler,
 * whose overridden callbacks map start, success, failure and finish onto the view.
 * uploadAndPublish chains two steps: SingleFileUploader uploads a local file, and its
 * batch-complete callback then calls publishPoint with type 2 and the first returned file entry.
 * The view, service and context are set once in the constructor and are read by all of these
 * callbacks.
 */
package com.jieli.remarry.ui.opinion.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.OpinionService;
import com.jieli.remarry.ui.opinion.view.OpinionDetailView;
import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionListEntity;
import com.jieli.remarry.ui.opinion.entity.PublishPointEntity;
import com.jieli.remarry.util.upload.BatchUploadListener;
import com.jieli.remarry.util.upload.UploadCallback;
import com.jieli.remarry.util.upload.cos.CloudErrorReporter;
import com.jieli.remarry.util.upload.cos.QCloudSignFetcher;
import com.jieli.remarry.util.upload.cos.SingleFileUploader;

import java.util.List;

public class OpinionPointPresenter {

    private OpinionDetailView view;
    private OpinionService service;
    private Context context;

    public OpinionPointPresenter(Context context, OpinionDetailView view) {
        this.context = context;
        this.view = view;
        // Built once from the context; every request method in this presenter goes through this
        // single service instance.
        service = RetrofitClient.create2(context, OpinionService.class);
    }

    /**
     * 加载观点详情
     *
     * @param opinionId 观点ID
     */
    public void loadOpinionDetail(int opinionId) {
        // onFinish calls super before view.onLoadFinish, so the view is told only after the base
        // handler's own finish handling.
        RequestExecutor.execute(service.getOpinionDetail(opinionId), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionDetailEntity>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                view.onLoadFinish();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionDetailEntity> response) {
                // response.data is handed over unchecked, so the view must cope with a null
                // detail.
                view.onDetailLoaded(response.data);
            }

            @Override
            public void onFailure(String status, String errorMsg) {
                super.onFailure(status, errorMsg);
            }
        }));
    }

    /**
     * action 1 means a refresh and anything else means load-more; page size is fixed at 15 and the
     * page comes from the caller, so no paging state is kept here.
     */
    public void loadMorePoints(final int action, final int page) {
        RequestExecutor.execute(service.getMorePoint(action, 15, page), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<OpinionListEntity>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                view.onLoadFinish();
            }

            @Override
            public void onSuccess(ZAResponse<OpinionListEntity> response) {
                // A null body, a null list and an empty list are all treated as "nothing
                // returned".
                if (response.data == null || response.data.points == null || response.data.points.size() == 0) {
                    if (action == 1) {//刷新数据为空，提示
                        view.onLoadStart();
                    } else {//加载为空
                        view.onRefreshComplete();
                    }
                } else {//有返回数据
                    view.onPointsLoaded(action, response.data.points);
                    // With a page size of 15, a full page of 15 leaves paging open, while 9 points
                    // are delivered and then onRefreshComplete marks the end.
                    if (response.data.points.size() < 15) {//小于15条表示已加载完毕
                        view.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(String status, String errorMsg) {
                super.onFailure(status, errorMsg);
            }
        }));
    }


    /**
     * 赞同观点
     *
     * @param opinionId 观点ID
     */
    public void agreeOpinion(final int opinionId, final int agree, final int opinionPosition) {
        // The progress indicator is shown from onStart until onFinish, whatever the outcome.
        RequestExecutor.execute(service.opinionAgree(opinionId, agree),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        view.showProgress(false);
                    }

                    @Override
                    public void onSuccess(ZAResponse response) {
                        // Success reports an empty message and failure forwards the server's
                        // errorMsg; both echo opinionId and opinionPosition so the view can update
                        // the right row.
                        view.onPraiseResult(true, "", opinionId, opinionPosition);
                    }

                    @Override
                    public void onFailure(String status, String errorMsg) {
                        // This override does not call super, so the base handler's failure
                        // handling is skipped for this request.
                        view.onPraiseResult(false, errorMsg, opinionId, opinionPosition);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        view.showProgress(true);
                    }
                }));
    }

    /**
     * 点赞
     *
     * @param opinionId 观点ID
     * @param pointId   启航点ID
     * @param isOpinion 是否是从观点赞起
     */
    public void praisePoint(int opinionId, int pointId, int isOpinion, final int opinionPosition) {
        // The result is never passed to the view; the empty onFailure also replaces the base
        // handler's failure handling.
        RequestExecutor.execute(service.praisePoint(opinionId, pointId, isOpinion), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse>() {
            @Override
            public void onSuccess(ZAResponse response) {
            }

            @Override
            public void onFailure(String status, String errorMsg) {
            }
        }));
    }

    public void publishPoint(final int type, final String content, final int opinionId, final int position, final String filePath) {
        RequestExecutor.execute(service.publishPoint(type, content, opinionId, position),
                new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<PublishPointEntity>>() {

                    @Override
                    public void onSuccess(ZAResponse<PublishPointEntity> response) {
                        // pointId stays -1 when the response carries no data.
                        int pointId = -1;
                        if (null != response.data) {
                            pointId = response.data.pointId;
                        }
                        //发送成功；类型为 2 时回传本地文件路径
                        if (type == 2) {
                            // For type 2 the content argument holds the uploaded file entry, so
                            // the view receives the local filePath in both slots instead.
                            view.onAnswerSubmitted(type, filePath, position, filePath, pointId);
                        } else {
                            view.onAnswerSubmitted(type, content, position, filePath, pointId);
                        }
                    }

                    @Override
                    public void onFailure(String status, String errorMsg) {
                        // A server-side failure forwards its message, whereas a transport error
                        // below shows an empty one.
                        view.showError(errorMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showError("");
                    }
                }));
    }

    /**
     * 上传文件，完成后发布启航点
     *
     * @param filePath  本地文件路径
     * @param opinionId 观点ID
     * @param position  位置
     */
    public void uploadAndPublish(String filePath, final int opinionId, final int position) {
        // A null or empty path returns before any view call or upload starts.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // The views are bound before the uploader is created, and each progress callback binds
        // them again.
        view.bindViews();
        SingleFileUploader uploader = new SingleFileUploader(context, filePath);
        uploader.setSignProvider(new QCloudSignFetcher());
        //上传完成的回调
        uploader.setBatchUploader(new CloudErrorReporter() {
            @Override
            public void onBatchComplete(Context context, UploadCallback callback, List<String> fileList) {
                // An empty or null result list publishes nothing and tells the view nothing;
                // otherwise only the first entry is sent as a type-2 point.
                if (fileList == null || fileList.size() == 0) {
                    return;
                }
                //发送启航点

                publishPoint(2, fileList.get(0), opinionId, position, filePath);
            }
        });
        // onFinished is empty, so publishing depends only on onBatchComplete; upload errors show
        // an empty message.
        uploader.setListener(new BatchUploadListener() {
            @Override
            public void onProgress(long value, long total) {
                view.bindViews();
            }

            @Override
            public void onError(String errorMsg) {
                view.showError("");
            }

            @Override
            public void onFinished() {
            }
        });
        // Starts only after the sign provider, batch callback and listener are all set.
        uploader.startUpload();
    }
}
