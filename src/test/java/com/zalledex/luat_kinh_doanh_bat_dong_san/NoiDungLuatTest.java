/*
 * Robolectric tests that open Noi_dung_luat with the "dieuluat" extra MainActivity sends and check
 * its WebView and its ad banner. The FindingWebView shadow replaces WebView's find methods so that
 * each query and each step is recorded in call order. Tests check the loaded law text, the search
 * started once the page finishes, the find and zoom buttons, links that stay in the page, and
 * downloads handed to a viewer. They also check the banner, whose load IronSource reports as
 * failed through a posted task, and the back press.
 */
package com.zalledex.luat_kinh_doanh_bat_dong_san;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The text screen: Noi_dung_luat started as the law screen starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoiDungLuatTest.FindingWebView.class)
public class NoiDungLuatTest {

    /** Robolectric's WebView, also recording the finds that it does not record itself. */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        /**
         * One list per shadow, and so per WebView, so each activity starts with no finds.
         */
        final List<String> finds = new ArrayList<>();

        @Implementation
        protected void findAllAsync(String find) {
            finds.add(find);
        }

        @Implementation
        protected void findNext(boolean forward) {
            // The direction is recorded as a word, so queries and steps can be checked in one
            // list.
            finds.add(forward ? "next" : "back");
        }
    }

    /**
     * Returns an unstarted controller so each test chooses how far the lifecycle runs; the banner
     * test stops after create.
     */
    private static ActivityController<Noi_dung_luat> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Noi_dung_luat.class)
                .putExtra("dieuluat", "Điều 1. Phạm");
        return Robolectric.buildActivity(Noi_dung_luat.class, intent);
    }

    private static Noi_dung_luat start() {
        Noi_dung_luat activity = open().setup().get();
        // Runs the banner failure that IronSource.loadBanner posts, so activities from start
        // already have the banner removed.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView page(Noi_dung_luat activity) {
        return activity.findViewById(R.id.Webview_noidung);
    }

    private static FindingWebView shadow(Noi_dung_luat activity) {
        return Shadow.extract(page(activity));
    }

    @Test
    public void lawTextIsShownAndTheArticleSought() throws Exception {
        Noi_dung_luat activity = start();
        String html;
        try (InputStream in = activity.getAssets().open("noidungluat.txt")) {
            // Newlines are stripped because the activity loads the asset's text that way; the
            // comparison would fail on any left in.
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
        }
        ShadowWebView.LoadDataWithBaseURL loaded = shadow(activity).getLastLoadDataWithBaseURL();
        assertEquals(html, loaded.data);
        assertEquals("text/html", loaded.mimeType);
        // No find happens while loading; the article is searched for only after the page finishes.
        assertEquals(List.of(), shadow(activity).finds);
        // Robolectric's WebView never finishes a page by itself, so the test calls the client's
        // onPageFinished directly.
        shadow(activity).getWebViewClient().onPageFinished(page(activity), null);
        assertEquals(List.of("Điều 1. Phạm"), shadow(activity).finds);
    }

    @Test
    public void findMarksTheTextAndStepsThroughIt() {
        Noi_dung_luat activity = start();
        ((EditText) activity.findViewById(R.id.Edt_tim_noidung)).setText("bất động sản");
        activity.findViewById(R.id.Btn_tien_noidung).performClick();
        activity.findViewById(R.id.Btn_lui_noidung).performClick();
        List<String> finds = shadow(activity).finds;
        // Only the last three entries are compared, so finds recorded before the button presses do
        // not matter.
        assertEquals(List.of("bất động sản", "next", "back"), finds.subList(finds.size() - 3, finds.size()));
    }

    @Test
    public void zoomStepsByTenBetweenTenAnd250() {
        Noi_dung_luat activity = start();
        WebView page = page(activity);
        assertEquals(100, page.getSettings().getTextZoom());
        // Each click adds 10 to the starting 100, giving 110.
        activity.findViewById(R.id.Btn_chutang_noidung).performClick();
        assertEquals(110, page.getSettings().getTextZoom());
        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.Btn_chutang_noidung).performClick();
        }
        // Twenty more clicks would give 310, but the zoom stops at 250.
        assertEquals(250, page.getSettings().getTextZoom());
        for (int i = 0; i < 30; i++) {
            activity.findViewById(R.id.Btn_chugiam_noidung).performClick();
        }
        // Thirty decreases from 250 would reach -50, but the zoom stops at 10.
        assertEquals(10, page.getSettings().getTextZoom());
    }

    @Test
    public void linksStayInThePageAndDownloadsGoToAViewer() {
        Noi_dung_luat activity = start();
        WebView page = page(activity);
        // The proxy returns the same Uri for every method called, so the request offers nothing
        // but its URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://luat.test/dieu-2"));
        shadow(activity).getWebViewClient().shouldOverrideUrlLoading(page, request);
        // The link is loaded into the same WebView, recorded as its last loaded URL, instead of
        // leaving the app.
        assertEquals("https://luat.test/dieu-2", shadow(activity).getLastLoadedUrl());

        // The user agent and content disposition are empty and the length is 1; the test expects
        // only the URL to reach the viewer.
        shadow(activity).getDownloadListener().onDownloadStart("https://luat.test/luat.pdf", "", "", "application/pdf", 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse("https://luat.test/luat.pdf"), viewer.getData());
    }

    @Test
    public void bannerIsAddedThenRemovedWhenItFailsToLoad() {
        // Stops after create, before the looper runs, to see the banner while its load is still
        // pending.
        ActivityController<Noi_dung_luat> controller = open().create();
        FrameLayout container = controller.get().findViewById(R.id.Banner_nhantin);
        // The banner field is the view placed first in Banner_nhantin.
        assertSame(controller.get().banner, container.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the posted load failure, after which the container is empty.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void backDestroysBannerAndOpensLawScreen() {
        Noi_dung_luat activity = start();
        activity.onBackPressed();
        // IronSource.destroyBanner sets the flag that isDestroyed reports.
        assertTrue(activity.banner.isDestroyed());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Both flags and no others: with CLEAR_TOP the law screen is brought back and activities
        // above it are closed.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(activity.isFinishing());
    }
}
