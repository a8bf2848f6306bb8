/*
 * Shared base for the COS uploaders. It builds the client, registers itself on the default
 * EventBus, and holds the sign provider and batch uploader that subclasses call. Both
 * collaborators must be set before an upload starts, since subclasses use them without null
 * checks. release must run to unregister and drop every reference.
 */
package com.jieli.remarry.util.upload.cos;

import android.content.Context;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.PutObjectRequest;

import com.jieli.remarry.util.upload.BatchUploader;
import com.jieli.remarry.util.upload.SignProvider;
import com.jieli.remarry.util.upload.UploadCallback;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCosUploader implements UploadCallback{

    protected SignProvider signProvider;
    protected BatchUploader batchUploader;
    protected Context context;
    protected COSClient cosClient;
    protected boolean canceled;

    BaseCosUploader(Context context){
        // Keeps the application context, so a long upload does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        initCos(this.context);
    }

    private void initCos(Context context){
        COSClientConfig config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_TJ);
        cosClient = new COSClient(context,"YOUR_COS_APP_ID",config,null);
        EventBus.getDefault().register(this);
    }

    protected void release(){
        // Without this the default bus keeps a reference to the uploader and keeps delivering its
        // events.
        EventBus.getDefault().unregister(this);
        context = null;
        cosClient = null;
        signProvider = null;
        batchUploader = null;
    }

    public void setSignProvider(SignProvider signProvider) {
        this.signProvider = signProvider;
    }

    public void setBatchUploader(BatchUploader batchUploader) {
        this.batchUploader = batchUploader;
    }

    protected PutObjectRequest buildRequest(String bucket, String sign, String cosPath, String srcPath){
        PutObjectRequest request = new PutObjectRequest();
        request.setBucket(bucket);
        request.setSign(sign);
        request.setCosPath(cosPath);
        request.setSrcPath(srcPath);
        return request;
    }

    public boolean isCanceled(){
        return canceled;
    }
}
