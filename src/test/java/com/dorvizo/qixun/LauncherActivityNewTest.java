/*
 * Robolectric tests of the launcher's privacy prompt: the dialog appears only once the main
 * looper's clock passes the splash delay, its policy link opens PrivacyActivity, declining
 * finishes the launcher, accepting opens GuideActivity, and leaving before the delay shows
 * nothing. Each test starts from a reset preference store.
 */
package com.dorvizo.qixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityNewTest {

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        FreshInstall.reset();
    }

    /** Starts the launcher as the system does and lets the splash delay pass. */
    static Dialog privacyDialog(LauncherActivityNew activity) {
        // Advances the main looper's clock by 1000 ms and runs everything that falls due, which
        // includes the delayed dialog; returns the newest dialog, or null when none was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return ShadowDialog.getLatestDialog();
    }

    private LauncherActivityNew start() {
        // setup() runs the activity through create, start and resume, as a normal launch does.
        return Robolectric.buildActivity(LauncherActivityNew.class).setup().get();
    }

    @Test
    public void privacyDialogShowsAfterTheDelayAndItsLinkOpensThePolicy() {
        LauncherActivityNew activity = start();
        // Right after launch, before any time passes, no dialog exists yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        Dialog dialog = privacyDialog(activity);
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());

        TextView content = dialog.findViewById(R.id.tv_content);
        float density = activity.getResources().getDisplayMetrics().density;
        // Checks the content view is at least 240 dp wide, which fails when the text is only as
        // wide as the title.
        assertTrue("the text gets the dialog's width, not the title's", content.getWidth() >= 240 * density);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the policy title inside the text.
        assertEquals("《隐私权保护政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Clicking the span has to start PrivacyActivity from the launcher.
        links[0].onClick(content);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void decliningFinishesTheLauncher() {
        LauncherActivityNew activity = start();
        Dialog dialog = privacyDialog(activity);
        // Cancel closes the dialog, finishes the launcher and starts nothing.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(!dialog.isShowing() && activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheDelayOpensNothing() {
        ActivityController<LauncherActivityNew> controller = Robolectric.buildActivity(LauncherActivityNew.class).setup();
        // Back is pressed and the activity destroyed before the delay runs out; the clock is then
        // moved past it, and neither a dialog nor a new screen may appear.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        privacyDialog(controller.get());
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void acceptingOpensTheGuideAndFinishesTheLauncher() {
        LauncherActivityNew activity = start();
        Dialog dialog = privacyDialog(activity);
        // Confirm starts GuideActivity and finishes the launcher.
        dialog.findViewById(R.id.btn_confirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
