/*
 * Robolectric tests of the login form and the forced password change: the eye icon toggles
 * password masking, the privacy row ticks the consent box and opens the policy, an empty login is
 * refused with a toast, and the password change reports each input fault in turn and switches its
 * button once both fields hold text.
 */
package com.dorvizo.qixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        FreshInstall.reset();
    }

    @Test
    public void loginScreenTogglesPasswordAndOpensPolicyAndRefusesEmptyFields() {
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        EditText password = login.findViewById(R.id.pw_vt);
        // Clicking the eye icon switches between masked and plain text; two clicks bring back the
        // masking.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.iv_pass).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.iv_pass).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // One click on the privacy row both ticks the consent box and starts PrivacyActivity.
        login.findViewById(R.id.ll_privacy).performClick();
        assertTrue(login.<CheckBox>findViewById(R.id.cb_button).isChecked());
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Submitting the empty form shows a toast and starts no screen.
        login.findViewById(R.id.bv_view).performClick();
        assertTrue(ShadowToast.showedToast(""));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    private ModifyPasswordForced openPasswordChange() {
        Intent intent = new Intent().putExtra("", "10086");
        // setup() runs the screen through resume with the given extra.
        return Robolectric.buildActivity(ModifyPasswordForced.class, intent).setup().get();
    }

    /**
     * Fills both fields, runs the main looper so posted work from the text changes completes,
     * clicks submit and returns the newest toast's text.
     */
    private static String submit(ModifyPasswordForced screen, String newPassword, String confirmed) {
        screen.<EditText>findViewById(R.id.new_pw_view).setText(newPassword);
        screen.<EditText>findViewById(R.id.new_pw_confirmed_view).setText(confirmed);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.mp_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordChangeNamesEachFault() {
        ModifyPasswordForced screen = openPasswordChange();
        // The checks run in this order: empty new password, empty confirmation, mismatch, then the
        // rules; "abc12345" typed twice still gets the rules message.
        assertEquals(screen.getString(R.string.password_must_not_empty), submit(screen, "", ""));
        assertEquals(screen.getString(R.string.confirmed_password_must_not_empty), submit(screen, "abc12345", ""));
        assertEquals(screen.getString(R.string.password_different_with_confirmed_password), submit(screen, "abc12345", "abc12346"));
        assertEquals(screen.getString(R.string.password_rules), submit(screen, "abc12345", "abc12345"));
    }

    @Test
    public void typingInBothFieldsSwitchesTheButton() {
        ModifyPasswordForced screen = openPasswordChange();
        // The background before typing, kept to compare against later.
        Drawable disabled = screen.findViewById(R.id.mp_button).getBackground();
        screen.<EditText>findViewById(R.id.new_pw_view).setText("abc12345");
        shadowOf(Looper.getMainLooper()).idle();
        // Text in only the first field keeps the first background.
        assertEquals(shadowOf(disabled).getCreatedFromResId(),
                shadowOf(screen.findViewById(R.id.mp_button).getBackground()).getCreatedFromResId());
        screen.<EditText>findViewById(R.id.new_pw_confirmed_view).setText("abc12345");
        shadowOf(Looper.getMainLooper()).idle();
        // Text in both fields switches the button to custom_button_drawable.
        assertEquals(R.drawable.custom_button_drawable,
                shadowOf(screen.findViewById(R.id.mp_button).getBackground()).getCreatedFromResId());
        // Confirms the starting background was a different drawable, so the first comparison
        // proves no change.
        assertNotEquals(R.drawable.custom_button_drawable, shadowOf(disabled).getCreatedFromResId());
    }
}
