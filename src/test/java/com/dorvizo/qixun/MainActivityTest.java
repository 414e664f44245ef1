/*
 * Robolectric tests of the main screen, which hosts the web page and its JavaScript bridge. Each
 * test opens the activity on a fresh install, reaches the platform WebView behind the X5 view, and
 * calls bridge methods the way page scripts do, on a background thread, then runs the main looper
 * so the UI changes they post take effect. The tests cover sharing, opening other screens,
 * recording, full-screen video, the file chooser, the marquee and WeChat results.
 */
package com.dorvizo.qixun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorvizo.qixun.plugins.marquee.PolyvMarqueeView;
import com.dorvizo.qixun.plugins.zxing.activity.CaptureActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView page;

    @Before
    public void openOnFreshInstall() throws ReflectiveOperationException {
        FreshInstall.reset();
        // setup() drives the activity through resume, so the page and its bridge exist before any
        // test runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // getView() of the X5 view is cast to the platform WebView, so Robolectric's ShadowWebView
        // can read its bridge and clients.
        page = (WebView) activity.<com.tencent.smtt.sdk.WebView>findViewById(R.id.xwv_view).getView();
    }

    /** Calls the bridge the way the page does: through the object registered on the WebView, off the main thread. */
    private Object js(String method, Object... args) throws Exception {
        // Finds the first declared method with the given name and argument count, calls it on a
        // new thread, waits for the result and then runs the main-thread work it posted; a name
        // that matches nothing throws NoSuchMethodException.
        Object bridge = ((ShadowWebView) shadowOf(page)).getJavascriptInterface("");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, args));
                new Thread(call).start();
                Object result = call.get();
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensWithTheLoginFormHiddenAndTheBridgeOnThePage() {
        // On opening, the login form and bv_view are gone and the web view is present but
        // invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.container_linearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bv_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.xwv_view).getVisibility());
        assertNotNull(((ShadowWebView) shadowOf(page)).getJavascriptInterface(""));
    }

    @Test
    public void shareButtonPanelAndWechatRequests() throws Exception {
        View shareButton = activity.findViewById(R.id.share_image_button);
        View panel = activity.findViewById(R.id.share_layout);
        page.loadUrl("http://localhost/page");
        ((ShadowWebView) shadowOf(page)).getWebChromeClient().onReceivedTitle(page, "page");
        // The share button becomes visible after showWechatShare is called with the page's URL.
        js("showWechatShare", "{\"\":\"http://localhost/page\"}");
        assertEquals(View.VISIBLE, shareButton.getVisibility());

        // Each share target closes the panel and hands one request to the WeChat API.
        for (int id : new int[]{R.id.share_to_friend, R.id.moments}) {
            // Logs are cleared first so the search below only sees this click's request.
            ShadowLog.clear();
            shareButton.performClick();
            assertEquals(View.VISIBLE, panel.getVisibility());
            activity.findViewById(id).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            assertTrue(awaitLog("sendReq"));
        }
        shareButton.performClick();
        // Cancel closes the panel without sending anything.
        activity.findViewById(R.id.share_cancel_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Hiding sets the button to INVISIBLE, not GONE.
        js("hideWechatShare");
        assertEquals(View.INVISIBLE, shareButton.getVisibility());
    }

    /** The WeChat API logs each request it is handed (WeChat itself is absent here). */
    private static boolean awaitLog(String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s in all, because the request is logged on
        // another thread.
        for (int i = 0; i < 100; i++) {
            if (ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void pageCallsOpenTheirScreens() throws Exception {
        // logout starts LoginActivityNew and finishes the main screen.
        js("logout");
        assertEquals(LoginActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The dial intent's data ends with the number given.
        js("callPhone", "10086");
        assertTrue(nextStarted().getData().toString().endsWith("10086"));

        // The check-in screen is started with the value from the JSON passed in.
        js("signinglocation", "{\"\":\"0\"}");
        Intent checkIn = nextStarted();
        assertEquals(LocationSDKActivity.class.getName(), checkIn.getComponent().getClassName());
        assertEquals("0", checkIn.getStringExtra(""));

        // Without the permission the first scan call only requests it with request code 1; once
        // granted, the same call opens CaptureActivity.
        js("scannerAction", "qr", "0", "");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions("");
        js("scannerAction", "qr", "0", "");
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());

        // modifyPassword opens the forced password change screen.
        js("modifyPassword");
        assertEquals(ModifyPasswordForced.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recordingCallStartsTheRecorder() throws Exception {
        // The source counts down on the first read, which proves the recorder is pulling audio.
        CountDownLatch reading = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                reading.countDown();
                return sizeInBytes;
            }
        });
        shadowOf(activity.getApplication()).grantPermissions("");
        js("smartPracticesLuyin", "");
        // Waits up to 5 s for the first read.
        assertTrue(reading.await(5, TimeUnit.SECONDS));

        // on stop the recording goes to the server; with no answer the upload ends without a crash
        CountDownLatch crashed = new CountDownLatch(1);
        // Catches an uncaught exception on any thread, so a crash in the background upload is seen
        // here.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashed.countDown());
        c.c.a.a.a_2.c().j();
        // Waits for a log message containing "null".
        assertTrue(awaitLog("null"));
        // No uncaught exception within 1 s means the failed upload ended quietly.
        assertFalse(crashed.await(1, TimeUnit.SECONDS));
        // Puts back the default handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void fullScreenVideoAndFileChooser() {
        android.webkit.WebChromeClient chrome = ((ShadowWebView) shadowOf(page)).getWebChromeClient();
        View nonVideo = activity.findViewById(R.id.nonVideoViewContainer);
        FrameLayout video = activity.findViewById(R.id.videoViewContainer);
        View player = new View(activity);
        // Showing a custom view hides the page container and puts the player into the video
        // container as its first child.
        chrome.onShowCustomView(player, () -> { });
        assertEquals(View.GONE, nonVideo.getVisibility());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(player, video.getChildAt(0));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape change must keep the same activity instance and the player in place; this
        // holds only when the activity handles the change itself rather than being recreated.
        controller.configurationChange(landscape);
        assertEquals(activity, controller.get());
        assertEquals(player, video.getChildAt(0));
        // Hiding the custom view brings back the page container and hides the video container.
        chrome.onHideCustomView();
        assertEquals(View.VISIBLE, nonVideo.getVisibility());
        assertEquals(View.GONE, video.getVisibility());

        // A one-element array, so the lambda can store the URIs it receives.
        Uri[][] picked = new Uri[1][];
        chrome.onShowFileChooser(page, uris -> picked[0] = uris, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The file chooser is started for a result wrapped in ACTION_CHOOSER.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/report.pdf");
        // Delivers a picked file as the chooser's result; the activity has to pass it on to the
        // page's callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void loginResultRollsTheMarqueeAcrossTheScreen() throws Exception {
        // uiHandler is static, read by reflection and used with get(null).
        Field handler = MainActivity.class.getDeclaredField("uiHandler");
        handler.setAccessible(true);
        // the roll repeats without end: draw frames only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        ((Handler) handler.get(null)).sendEmptyMessage(512);
        // Sends message 512 to the static handler and runs it, which starts the marquee.
        shadowOf(Looper.getMainLooper()).idle();
        // The first and only text item of the marquee.
        View text = activity.<PolyvMarqueeView>findViewById(R.id.polyv_marquee_view).getAllItem().get(0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // During the start delay the text already sits at the right edge or past it.
        assertTrue("waits at the right edge through the delay", text.getTranslationX() >= width);
        // 1500 ms of frames brings the text onto the screen; 1500 ms more carries it past the left
        // edge.
        frames(1500);
        assertTrue("comes in from the right edge", text.getTranslationX() > 0 && text.getTranslationX() < width);
        frames(1500);
        assertTrue("leaves by the left edge", text.getTranslationX() < 0);

        // the version check that followed failed (its HTTP method is hidden): the page stays, with no login error
        activity.versionCheckTask.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed check the login form stays hidden and no login error toast appears.
        assertEquals(View.GONE, activity.findViewById(R.id.container_linearLayout).getVisibility());
        assertNotEquals(activity.getString(R.string.username_or_password_error), ShadowToast.getTextOfLatestToast());
    }

    /** Moves the clock on a frame at a time, as the display would. */
    private static void frames(long millis) {
        // Steps in 16 ms slices and rounds up to whole frames: 1500 ms gives 94 steps, 1504 ms in
        // all.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void wechatResultShowsItsToast() {
        // The WXEntryActivity class name has to resolve to an alias whose target is MainActivity.
        Intent reply = new Intent().setClassName(activity, "com.dorvizo.qixun.wxapi.WXEntryActivity");
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(reply, 0).activityInfo.targetActivity);
        BaseResp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A result with the user-cancel code is passed straight to onResp.
        activity.onResp(resp);
        // The cancel result shows the errcode_cancel toast.
        assertEquals(activity.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
    }
}
