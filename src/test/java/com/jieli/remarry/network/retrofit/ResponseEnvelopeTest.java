/*
 * Builds a ReportService whose HTTP client answers every call in-process with a given JSON body.
 * Each test subscribes a ResponseSubscriber wrapping a Recorder and compares the ordered list of
 * callbacks it received. The cases are success, an error with its code, the session-expired code,
 * and that code with isError false. In each shown case the chosen callback is followed by
 * "finish".
 */
package com.jieli.remarry.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jieli.remarry.retrofit.services.ReportService;
import com.jieli.remarry.ui.settings.entity.PushEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A server envelope, parsed by Retrofit and Gson as the app's services are, reaches the
 * callback that ResponseSubscriber picks from isError and errorCode.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseEnvelopeTest {

    /** Answers every request with the given JSON body; nothing leaves the process. */
    private static ReportService serviceAnswering(final String json) {
        // The interceptor builds the response itself and never calls chain.proceed, so no
        // connection is made.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
            }
        }).build();
        // Retrofit requires a base URL, but the interceptor answers before it is used;
        // RxJavaCallAdapterFactory.create() runs the call synchronously on subscribe, so results
        // are recorded before run returns.
        return new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client).build().create(ReportService.class);
    }

    /**
     * Appends one string per callback in call order and keeps the success response so the parsed
     * data can be checked.
     */
    private static class Recorder extends ResponseCallback<ZAResponse<PushEntity>> {
        final List<String> calls = new ArrayList<>();
        ZAResponse<PushEntity> success;

        @Override
        public void onSuccess(ZAResponse<PushEntity> response) {
            calls.add("success");
            success = response;
        }

        @Override
        public void onFailure(String code, String msg) {
            calls.add("failure " + code + " " + msg);
        }

        @Override
        public void onError(Throwable error) {
            calls.add("error " + error);
        }

        @Override
        public void onSessionExpired(String code, String msg) {
            calls.add("expired " + code + " " + msg);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    private static Recorder run(String json) {
        Recorder recorder = new Recorder();
        // getPushInfo is used for every case because its data type, PushEntity, lets the success
        // test check parsed fields.
        serviceAnswering(json).getPushInfo().subscribe(new ResponseSubscriber<ZAResponse<PushEntity>>(recorder));
        return recorder;
    }

    @Test
    public void successEnvelopeHandsItsDataToOnSuccess() {
        Recorder recorder = run("{\"isError\":false,\"errorCode\":\"\",\"errorMessage\":\"\","
                + "\"data\":{\"startTime\":\"22:00\",\"endTime\":\"08:00\",\"status\":1}}");
        // The nested data object is parsed into PushEntity, e.g. startTime "22:00" and status 1.
        assertEquals("[success, finish]", recorder.calls.toString());
        assertEquals("22:00", recorder.success.data.startTime);
        assertEquals(1, recorder.success.data.status);
    }

    @Test
    public void errorEnvelopeGoesToOnFailureWithCodeAndMessage() {
        Recorder recorder = run("{\"isError\":true,\"errorCode\":\"-05003\",\"errorMessage\":\"已注册\",\"data\":null}");
        // An error envelope calls onFailure with errorCode and errorMessage, and onSuccess never
        // runs.
        assertEquals("[failure -05003 已注册, finish]", recorder.calls.toString());
        assertNull(recorder.success);
    }

    @Test
    public void sessionExpiredCodeGoesToOnSessionExpiredNotOnFailure() {
        // The envelope has no data key, and routing still goes by isError and errorCode alone.
        Recorder recorder = run("{\"isError\":true,\"errorCode\":\"-00003\",\"errorMessage\":\"在其他设备登录\"}");
        assertEquals("[expired -00003 在其他设备登录, finish]", recorder.calls.toString());
    }

    @Test
    public void sessionCodeWithoutErrorFlagIsStillASuccess() {
        Recorder recorder = run("{\"isError\":false,\"errorCode\":\"-00003\",\"errorMessage\":\"\",\"data\":null}");
        // With isError false the session code is ignored and the call counts as success.
        assertEquals("[success, finish]", recorder.calls.toString());
    }
}
