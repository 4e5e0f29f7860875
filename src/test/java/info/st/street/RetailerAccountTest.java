/*
 * Drives the retailer screens with Robolectric against the server: sign-in on DispatchActivity,
 * ResetPassword, and the WelcomeRetailer home with its invite, instructions and logout. Each test
 * creates its own retailer under a unique username, so tests do not share accounts. Mail is
 * checked by reading only the bytes the mail log gained during the test. type and text set and
 * read views by id.
 */
package info.st.street;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import info.st.street.activity.DispatchActivity;
import info.st.street.activity.InstructionsActivity;
import info.st.street.activity.ResetPassword;
import info.st.street.activity.WelcomeRetailer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The retailer's sign-in, password reset and home. */
public class RetailerAccountTest extends AppTest {

    /**
     * The mail log whose growth marks a sent mail; the street.mailFile system property can point
     * to another path.
     */
    private static final File MAIL = new File(System.getProperty("street.mailFile", "stubs/parse-server/data/mail.log"));

    @Test
    public void signInRefusesBlankFieldsAndAWrongPasswordThenOpensTheRetailerHome() throws Exception {
        String username = unique("shop");
        createRetailer(username);
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();

        dispatch.findViewById(R.id.loginId).performClick();
        // With both fields blank, one toast carries both messages, username first, between the
        // shared intro and end strings.
        assertEquals(app.getString(R.string.error_intro) + app.getString(R.string.error_blank_username)
                + app.getString(R.string.error_blank_password) + app.getString(R.string.error_end), ShadowToast.getTextOfLatestToast());

        type(dispatch, R.id.usernameId, username);
        type(dispatch, R.id.passwordId, "wrong");
        dispatch.findViewById(R.id.loginId).performClick();
        // Sign-in is asynchronous, so the test polls for the server's refusal text, and the screen
        // must still be open after it.
        waitFor("the refusal", () -> "Invalid username/password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dispatch.isFinishing());

        type(dispatch, R.id.passwordId, PASSWORD);
        dispatch.findViewById(R.id.loginId).performClick();
        waitFor("the retailer home", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WelcomeRetailer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(username, ParseUser.getCurrentUser().getUsername());

        // A new DispatchActivity with a user already signed in goes straight to the retailer home
        // and finishes itself, so the login form is skipped.
        dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        assertEquals(WelcomeRetailer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dispatch.isFinishing());
    }

    @Test
    public void passwordResetRefusesABlankAddressAndMailsAKnownOne() throws Exception {
        String username = unique("shop");
        createRetailer(username);
        Robolectric.buildActivity(DispatchActivity.class).setup().get().findViewById(R.id.forgotId).performClick();
        Intent forgot = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), forgot.getComponent().getClassName());
        final ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, forgot).setup().get();
        // The log's length before the reset, so that only the mail this test causes is read: for a
        // 900-byte log, reading starts at offset 900.
        long mailed = MAIL.length();

        reset.findViewById(R.id.sendBtn).performClick();
        assertEquals(app.getString(R.string.error_intro) + app.getString(R.string.error_blank_emailid)
                + app.getString(R.string.error_end), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.resetId, username + "@example.com");
        reset.findViewById(R.id.sendBtn).performClick();
        waitFor("the reset", reset::isFinishing);
        waitFor("the mail", () -> MAIL.length() > mailed);
        // substring takes an int offset, so the earlier length must fit in one.
        String mail = new String(Files.readAllBytes(MAIL.toPath()), StandardCharsets.UTF_8).substring((int) mailed);
        assertTrue(mail, mail.contains("\"to\":\"" + username + "@example.com\""));
    }

    @Test
    public void retailerHomeShowsTheShopInvitesOpensInstructionsAndLogsOut() throws Exception {
        signedInRetailer(5, 2, 0, 0);
        final WelcomeRetailer home = Robolectric.buildActivity(WelcomeRetailer.class).setup().get();
        // The wait ends when the floating button is shown, and the profile fields checked next are
        // read after that point.
        waitFor("the limits", () -> home.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        assertEquals("Asha", text(home, R.id.nameId));
        assertEquals("asha's corner", text(home, R.id.shopnameId));
        assertEquals("5550199", text(home, R.id.phoneId));
        assertEquals("2 Market Road", text(home, R.id.addressId));
        assertEquals(View.VISIBLE, home.findViewById(R.id.manDealId).getVisibility());

        home.findViewById(R.id.inviteId).performClick();
        // The started intent wraps the invite in its EXTRA_INTENT.
        Intent invite = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite puts the shop name in upper case between quotes, so "asha's corner" reads "'
        // ASHA'S CORNER '".
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("' ASHA'S CORNER '"));
        home.findViewById(R.id.insturctionsId).performClick();
        assertEquals(InstructionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The settings menu item logs out: no current user remains, and the intent it starts
        // reopens DispatchActivity, which shows the login form instead of finishing.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        assertNull(ParseUser.getCurrentUser());
        Intent out = shadowOf(app).getNextStartedActivity();
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class, out).setup().get();
        assertFalse(dispatch.isFinishing());
        assertTrue(dispatch.findViewById(R.id.usernameId).isShown());
    }

    @Test
    public void retailerHomeWithoutAShopRowClosesItsWaitDialog() throws Exception {
        String username = unique("shop");
        createRetailer(username);
        // Signed in directly with no shop saved for this user; the home's wait dialog must still
        // close.
        ParseUser.logIn(username, PASSWORD);
        Robolectric.buildActivity(WelcomeRetailer.class).setup();
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the wait dialog to close", () -> !wait.isShowing());
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }
}
