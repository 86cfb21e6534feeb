/*
 * Checks WebActivity as it is opened from the Me tab and from its JavaScript bridge. Robolectric's
 * WebView loads nothing, so render fetches the last loaded URL over HTTP and calls the page's
 * chrome and view clients the way a real engine would. The page's title and its error view then
 * update as they would after a real load. opened ties these steps together: it checks the started
 * intent, launches it, checks the loaded URL and renders it. meTab opens MainActivity on its Me
 * tab.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.impl.BaseFunctionRouterImpl;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.activity.MainActivity;
import com.obvabex.banban.activity.WebActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.CallApi;
import stub.server.StubServer;

/** The in-app web page and the VIP, diamond and level pages of the Me tab. */
public class WebTest extends AppTest {

    private static WebView webView(WebActivity page) {
        // The WebView is the first child of the widget_web container.
        return (WebView) ((ViewGroup) page.findViewById(R.id.widget_web)).getChildAt(0);
    }

    /**
     * Robolectric's WebView has no engine: this fetches what the page was told to load and reports
     * to the page's clients as the engine does (the title, the end of the load, or a failed load).
     */
    private static void render(WebActivity page) {
        WebView web = webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection's getInputStream throws for status 400 and above, so the error
            // stream is read instead and an error page's title is still reported.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                // Takes the first title element's text; a page without one gets its URL as its
                // title.
                Matcher title = Pattern.compile("<title>(.*)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                shadowOf(web).getWebChromeClient().onReceivedTitle(web, title.find() ? title.group(1) : url);
            }
            // Reported only after the title, and skipped when the fetch fails.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
        } catch (IOException e) {
            // Any I/O failure, such as a refused connection, is reported as ERROR_CONNECT.
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
        }
    }

    private WebActivity opened(String path) throws Exception {
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = launch(intent);
        // Checks only the start of the URL, since parameters may follow the path.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(server.baseUrl() + path));
        render(page);
        return page;
    }

    private static MainActivity meTab() throws Exception {
        MainActivity main = launch(MainActivity.class);
        idle(100);
        // Switches to the Me tab; the idle calls let its fragment load.
        tap(main, R.id.tv_person);
        idle(100);
        return main;
    }

    @Test
    public void meTabOpensTheVipLevelAndDiamondPagesAndVipsSkipTheVipPage() throws Exception {
        JSONObject u = signedIn("小美");
        MainActivity main = meTab();
        ViewGroup balances = main.findViewById(R.id.ll_item);
        // The balance rows arrive from the server asynchronously; the first row opens the diamond
        // page.
        waitFor(() -> balances.getChildCount() > 0);
        tap(main, R.id.iv_vip);
        assertEquals("开通VIP", opened("/m/products/vip").getTitle().toString());
        tap(main, R.id.rl_my_level);
        assertEquals("我的等级", opened("/m/users/level").getTitle().toString());
        balances.getChildAt(0).performClick();
        assertEquals("钻石充值", opened("/m/products/diamond").getTitle().toString());

        // Makes the user a VIP on the server, then switches tabs away and back so the Me tab loads
        // the user again.
        server.api(CallApi.class).setVip(u.getString("id"), true);
        tap(main, R.id.tv_home);
        tap(main, R.id.tv_person);
        waitFor(() -> BaseRuntimeData.getInstance().getUser().isVip());
        tap(main, R.id.iv_vip);
        idle(100);
        // For a VIP, tapping the VIP icon starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aPageThatFailsShowsTheErrorViewAndRetryLoadsIt() throws Exception {
        signedIn("小美");
        MainActivity main = meTab();
        // Kept so that the restarted server answers at the same base URL the page uses.
        int port = new URL(server.baseUrl()).getPort();
        // With the server down, render's fetch fails, so the page shows network_error and hides
        // widget_web.
        server.stop();
        tap(main, R.id.rl_my_level);
        WebActivity page = opened("/m/users/level");
        assertEquals(View.VISIBLE, page.findViewById(R.id.network_error).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.widget_web).getVisibility());
        server = StubServer.start(port);
        tap(page, R.id.btn_network_error);
        // The retry button reloads the WebView exactly once; rendering again then reaches the
        // restarted server.
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
        render(page);
        assertEquals(View.GONE, page.findViewById(R.id.network_error).getVisibility());
        assertEquals("我的等级", page.getTitle().toString());
    }

    @Test
    public void theJavaScriptBridgeHandsUrlsToTheRouter() throws Exception {
        signedIn("小美");
        tap(meTab(), R.id.rl_my_level);
        WebActivity page = opened("/m/users/level");
        // The object registered on the WebView under the name "android" is the function router.
        BaseFunctionRouterImpl bridge = (BaseFunctionRouterImpl) shadowOf(webView(page)).getJavascriptInterface("android");
        // A relative http path returns "JsCallback" and opens it in a new WebActivity.
        assertEquals("JsCallback", bridge.getClientUrl("/m/users/complain?user_id=2"));
        assertEquals("举报", opened("/m/users/complain").getTitle().toString());
        bridge.getClientUrl("app://dialogs/flashes");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("app://dialogs/flashes", main.getStringExtra("str"));
    }
}
