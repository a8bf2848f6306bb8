/*
 * Sends the user's declaration about another member and, on success, updates the view according to
 * the declaration type. Only types 1 and 0 have an effect. Type 1 calls onStop, sends an IM
 * declare message and reports two view logs; type 0 calls onStart and reports one log.
 */
package com.jieli.remarry.ui.recommend.presenter;

import android.content.Context;

import com.jieli.remarry.callback.NetworkErrorHandler;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.jieli.remarry.network.retrofit.RequestExecutor;
import com.jieli.remarry.network.retrofit.ResponseSubscriber;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.retrofit.services.RecommendService;
import com.jieli.remarry.ui.recommend.listener.LifecycleCallback;
import com.jieli.remarry.ui.recommend.entity.DeclareEntity;
import com.jieli.remarry.util.LogReporter;

public class DeclarePresenter {
    private Context context;
    private RecommendService service;
    private LifecycleCallback view;

    public DeclarePresenter(Context context, LifecycleCallback listener) {
        this.context = context;
        this.view = listener;
        this.service = RetrofitClient.create2(context, RecommendService.class);
    }

    /**
     * chatUuid and hasSendMsg are read only when type is 1. Only onSuccess is overridden, so
     * failures and errors are left to NetworkErrorHandler.
     */
    public void declare(final int userId, final int type, final String chatUuid, final boolean hasSendMsg) {
        RequestExecutor.execute(service.declare(userId, type), new ResponseSubscriber<>(new NetworkErrorHandler<ZAResponse<DeclareEntity>>() {
            @Override
            public void onSuccess(ZAResponse<DeclareEntity> response) {
                // A success response with null data does nothing, so the view gets neither onStart
                // nor onStop.
                if (response.data != null) {
                    if (type == 1) {
                        view.onStop();
                        // The custom message is built from the response's two message-content
                        // fields, and oldContent is passed separately.
                        ImManager.sendDeclareMessage(chatUuid, hasSendMsg, response.data.oldContent, CustomMessageFactory.create(response.data.objMsgContent, response.data.myMsgContent));
                        LogReporter.sendViewLog(context, 2012);
                        LogReporter.sendViewLog(context, 3006);
                    } else if (type == 0) {
                        view.onStart();
                        LogReporter.sendViewLog(context, 2011);
                    }
                }
            }
        }));
    }
}
