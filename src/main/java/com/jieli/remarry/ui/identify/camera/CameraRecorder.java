/*
 * Wraps the front camera and a MediaRecorder for the video auth screen. The preview surface's
 * callbacks open the camera and track whether the surface is destroyed. The owner drives recording
 * by calling prepareRecording, then startRecording, then either stopRecording to keep the file or
 * cancelRecording to drop the take and resume preview. Each take writes a new MP4 under the app's
 * files directory, and getOutputPath returns that path. Failures in the camera and recording
 * methods are caught and passed to ErrorListener as the exception's text instead of being thrown.
 */
package com.jieli.remarry.ui.identify.camera;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraRecorder implements SurfaceHolder.Callback {

    private static final String TAG = CameraRecorder.class.getSimpleName();

    private SurfaceView previewView;
    private SurfaceHolder holder;
    private ErrorListener errorListener;

    private Camera camera;
    private MediaRecorder recorder;

    /**
     * Set by prepareRecording and kept after stop or cancel, so it names the latest take until the
     * next prepare; null before the first one.
     */
    private String outputPath;
    /**
     * True only between a successful start and a stop or cancel; stop and cancel do nothing while
     * it is false.
     */
    private boolean recording;
    /**
     * Mirrors the preview surface lifecycle and is read through isDestroyed.
     */
    private boolean destroyed;

    /**
     * Guards only the parameter read in getCameraParameters.
     */
    private final Object cameraLock = new Object();

    public CameraRecorder(SurfaceView previewView, ErrorListener listener) {
        this.previewView = previewView;
        this.errorListener = listener;
        initialize();
    }

    /**
     * 找一个合适的图像大小
     *
     * @param minPixel 最小像素
     */
    private Camera.Size findPictureSize(final int minPixel) {
        Camera.Parameters parameters = getCameraParameters();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        if (pictureSizes != null && !pictureSizes.isEmpty()) {
            //排序，根据宽度值最大降序排序
            Collections.sort(pictureSizes, new Comparator() {

                public int compareSizesDesc(Camera.Size size1, Camera.Size size2) {
                    return size2.width - size1.width;
                }

                @Override
                public int compare(Object o, Object o2) {
                    return compareSizesDesc((Camera.Size) o, (Camera.Size) o2);
                }
            });
            for (Camera.Size size : pictureSizes) {
                if (size.width >= minPixel || size.height >= minPixel) {// 宽或高不低于最低要求，否则停止查找
                    //宽高比设计成4比3的
                    if ((float) size.width / (float) size.height == (4f / 3f)) {
                        return size;
                    }
                } else {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * 找个合适的预览图像大小
     *
     * @param maxWidth  最大宽
     * @param maxHeight 最大高
     */
    private Camera.Size findPreviewSize(int maxWidth, int maxHeight, Camera.Parameters parameters) {
        Camera.Size resultSize = null;
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : supportedPreviewSizes) {
            if (size.width <= maxWidth && size.height <= maxHeight) {
                if (resultSize == null) {
                    resultSize = size;
                } else {
                    int resultArea = resultSize.width * resultSize.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) {
                        resultSize = size;
                    }
                }
            }
        }
        return resultSize;
    }

    /**
     * 初始化
     */
    private void initialize() {
        holder = previewView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频录入源
        } catch (Exception e) {
            recorder = null;
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    /**
     * 开始预览（前置相机）
     */
    public synchronized void startPreview() {
        if (camera != null) {
            releaseCamera();
        }
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            Camera.Parameters camParam = camera.getParameters();
            //设置预览尺寸
            Camera.Size previewSize = findPreviewSize(640, 480, camParam);
            if (previewSize != null) {
                camParam.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> supportedFocusModes = camParam.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {//自动连续对焦
                camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {//自动对焦
                camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camParam.setPreviewFrameRate(20);
            Camera.Size pictureSize = findPictureSize(640);
            if (pictureSize != null) {
                camParam.setPictureSize(pictureSize.width, pictureSize.height);
            }
            camera.setDisplayOrientation(90);
            camera.setParameters(camParam);
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
            }
            camera.startPreview();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            synchronized (cameraLock) {
                Camera.Parameters parameters = camera.getParameters();
                return parameters;
            }
        }
        return null;
    }

    /**
     * 释放相机资源
     */
    public void releaseCamera() {
        try {
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {

                }
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    /**
     * 准备录制
     */
    public void prepareRecording() {
        try {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();
            recorder.reset();
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//视频格式
            // AAC is chosen explicitly on Android 7.0 (API 24) and later; older versions get the
            // default audio encoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //兼容android7.0
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            }
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1024 * 1024);
            recorder.setMaxDuration(10000);
            recorder.setOrientationHint(270);
            File parentFile = new File(previewView.getContext().getFilesDir(), "authvideo");
            if (!parentFile.exists()) {//父目录不存在，就创建目录
                parentFile.mkdirs();
            }
            // Each take gets a unique name built from the current time in milliseconds, inside an
            // authvideo folder created on demand.
            outputPath = parentFile.getPath() + File.separator + "vid_" + System.currentTimeMillis() + ".mp4";
            recorder.setOutputFile(outputPath);
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        try {
            if (recorder != null) {
                try {
                    // A prepare or start failure is logged and passed to errorListener.
                    recorder.prepare();
                    recorder.start();
                    recording = true;
                } catch (Exception e) {
                    recording = false;
                    Log.e(TAG, e.toString());
                    if (errorListener != null) {
                        errorListener.onError(e.toString());
                    }
                }
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        try {
            if (recording) {
                if (camera != null) {
                    camera.lock();
                }
                if (recorder != null) {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }
                recording = false;
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    /**
     * 取消录制并重新开始预览
     */
    public void cancelRecording() {
        try {
            if (recording) {
                if (camera != null) {
                    camera.lock();
                }
                if (recorder != null) {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                }
                recording = false;
                startPreview();
            }
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e.toString());
            }
        }
    }

    /**
     * 获取输出路径
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 是否被销毁了
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        destroyed = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        destroyed = true;
    }

    public interface ErrorListener {
        /**
         * 相机出错事件声明
         */
        void onError(String error);
    }
}
