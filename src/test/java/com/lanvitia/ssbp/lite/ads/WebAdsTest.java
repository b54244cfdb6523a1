/*
 * Drives the lite SDK's web ad helpers inside Robolectric and checks the strings they produce. The
 * first test makes three checks in sequence. It reads the JavaScript last evaluated on a WebView
 * after loadSSBPAdsToWebview, then the HTML page that getHtml returns once a large banner exists,
 * then the script evaluated by the core ads manager's makeHyperLink. The second test fires two
 * getByte requests at the test server together and waits until both callbacks have run.
 */
package com.lanvitia.ssbp.lite.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ssbpserver.SSBPServer;

public class WebAdsTest extends AdsTestBase {

    @Test
    public void webViewGetsTheSignedPassbackScriptTheAdPageAndTheLinkScript() {
        Activity activity = launch();
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(activity);
        WebView web = new WebView(activity);
        sdk.loadSSBPAdsToWebview(web);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Groups 1 to 4 capture appKey, the timestamp t, the digest and the locale id in that
        // order, and the assertions below read them by number.
        Matcher auth = Pattern.compile("apiauth = \\{appKey:'(.*)', t:(\\d+), digest:'(.*)', localeId:'(.*)'\\};").matcher(js);
        assertTrue(js, auth.find());
        assertEquals("test-app-key", auth.group(1));
        // The digest is recomputed with the server's SHA-256 over appKey + t + secret, using the t
        // the SDK itself sent, so the check holds whatever timestamp was chosen.
        assertEquals("the server accepts it", SSBPServer.digest("test-app-key", auth.group(2), "test-secret-key"), auth.group(3));
        assertEquals(sdk.getLocaleId(), auth.group(4));
        assertTrue(js.contains("postMessage({func: 'adDisp', apiauth: apiauth, idfa: '" + sdk.getIdfa() + "'}, '*');"));

        // The page checks below expect the 728x90 outer div that goes with this LARGE banner, so
        // this call has to come before getHtml.
        new SSBPAdsBanner(activity).initAds(SSBPAdsBanner.AdsSize.LARGE, SSBPAdsBanner.AdsType.BANNER);
        String page = sdk.getHtml("<script>var h=1;</script>", "<p>ad body</p>");
        assertTrue(page, page.contains("*{font-size:14px; margin:0;}"));
        assertTrue(page.contains("img{max-width:100% ; height:auto;}"));
        assertTrue(page.contains("div.outer-div {width:728px; height:90px;}"));
        assertTrue(page.contains("\t\t<script>var h=1;</script>\n\t</head>"));
        assertTrue(page.contains("<div class=\"middle-div\">\n\t\t\t\t<p>ad body</p>"));
        assertFalse(page.contains("%%"));

        SSBPAdsManager.getInstance(activity).makeHyperLink(web, "body");
        js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js.contains("schema = 'mailto:';") && js.contains("schema = 'tel:';"));
        // The script has to end by linkifying document.body, which shows that the "body" argument
        // is turned into document.body.
        assertTrue(js.endsWith("var source = document.body;\nlinkifyAllElement(source);"));
    }

    @Test
    public void getByteFetchesTheServersFileAndReportsAMissingOne() throws Exception {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        AtomicReference<byte[]> bytes = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // Both requests are in flight at once, and the answers may arrive in either order. The
        // wait therefore needs the bytes and the error both set before the test goes on.
        sdk.getByte(server.baseUrl() + "/files/placeholder.png", bytes::set, error::set);
        sdk.getByte(server.baseUrl() + "/files/none.png", bytes::set, error::set);
        waitFor("both answers", () -> bytes.get() != null && error.get() != null);
        // The expected bytes are read from stubs/server/files relative to the working directory of
        // the test run, so the test depends on where it is started.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/placeholder.png")), bytes.get());
        assertEquals(404, error.get().networkResponse.statusCode);
    }
}
