/*
 * Checks the requests behind the video identity check without the face-ID service. It pins the
 * result key from IdentifyKeyUtil, the URL and form fields RequestParsers builds for video and
 * image requests, and the ClientException codes for a missing image or video. The video request's
 * host comes from the system property named by BackendServer.FACEID_URL, so setUp starts the
 * backend first.
 */
package com.jieli.remarry.ui.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.identify.key.IdentifyKeyUtil;
import com.tencent.face.common.FaceIdHelper;
import com.tencent.faceid.exception.ClientException;
import com.tencent.faceid.model.ImageIdCardCompareRequest;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.net.RequestMessage;
import com.tencent.faceid.net.parser.RequestParsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.backend.BackendServer;

/**
 * The rules the video check's requests rest on: the key that vouches for a face-check result, the
 * face-ID requests RequestParsers builds, and a video that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceIdRulesTest {

    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @Test
    public void theResultKeyIsTheMd5OfUserSaltAndSimilarity() {
        // Pins the key for one user and similarity, then shows that changing either input changes
        // the key.
        assertEquals("7a879a8a177cde816b242796ba812573", IdentifyKeyUtil.getKey("1024", 92));
        assertNotEquals(IdentifyKeyUtil.getKey("1024", 92), IdentifyKeyUtil.getKey("1024", 93));
        assertNotEquals(IdentifyKeyUtil.getKey("1024", 92), IdentifyKeyUtil.getKey("1025", 92));
    }

    @Test
    public void theVideoRequestGoesToTheFaceIdHostWithTheIdDetailsAndTheCallersFields() {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "10086");
        // The appid from the caller's parameter map must come through into the message's fields.
        RequestMessage message = new RequestParsers.VideoIdCardIdentityRequestParser().parse(
                new VideoIdCardIdentityRequest("bucket", "3812", "/v.mp4", IdentityRun.ID_CARD, IdentityRun.NAME, "", "s"),
                params, new HashMap<String, String>());

        // The URL is that property's value plus the fixed check path.
        assertEquals(System.getProperty(BackendServer.FACEID_URL) + "/face/idcardlivedetectfour", message.getUrl());
        assertEquals("10086", message.getParameters().get("appid"));
        assertEquals("3812", message.getParameters().get("validate_data"));
        assertEquals(IdentityRun.ID_CARD, message.getParameters().get("idcard_number"));
        assertEquals(IdentityRun.NAME, message.getParameters().get("idcard_name"));
        // No seq field is sent for this request.
        assertFalse(message.getParameters().containsKey("seq"));
    }

    @Test
    public void anImageCompareNeedsAnImageAndPrefersItsUrl() throws Exception {
        RequestParsers.ImageIdCardCompareRequestParser parser = new RequestParsers.ImageIdCardCompareRequestParser();
        try {
            // With an empty URL and no image path there is no image, so parsing throws a
            // ClientException whose message starts "-1:".
            parser.parse(new ImageIdCardCompareRequest("bucket", IdentityRun.ID_CARD, IdentityRun.NAME, "", null, "7", "s"),
                    null, new HashMap<String, String>());
            fail("no image");
        } catch (ClientException expected) {
            assertTrue(expected.getMessage().startsWith("-1:"));
        }
        // Given both a URL and a path, the form sends url and no image field; "7" becomes
        // session_id.
        Map<String, String> form = parser.parse(new ImageIdCardCompareRequest("bucket", IdentityRun.ID_CARD,
                IdentityRun.NAME, "http://img/a.jpg", "/a.jpg", "7", "s"), null, new HashMap<String, String>()).getParameters();
        assertEquals("http://img/a.jpg", form.get("url"));
        assertFalse(form.containsKey("image"));
        assertEquals("7", form.get("session_id"));
    }

    @Test
    public void aVideoThatIsNotThereIsNotSent() throws Exception {
        try {
            // The client rejects a path with no file with a "-4:" ClientException instead of
            // sending.
            FaceIdHelper.getInstance(AndroidHost.app()).getFaceIdClient().videoIdCardIdentity(new VideoIdCardIdentityRequest(
                    "bucket", "3812", "/no/such/vid.mp4", IdentityRun.ID_CARD, IdentityRun.NAME, "1", "s"));
            fail("sent without a video");
        } catch (ClientException expected) {
            assertTrue(expected.getMessage().startsWith("-4:"));
        }
    }
}
