/*
 * Exercises the account screens under Robolectric, calling FirebaseAuth, FirebaseFirestore and
 * FirebaseInstanceId as the app does. It covers splash timing, sign-in field checks and offline
 * handling, and sign-in and register writing the device token into usersTokens/{uid}. It also
 * covers the error toasts and snackbars and the reset-password screen with its ways back. Each
 * test starts signed out and makes its own accounts with unique() email addresses, so no two tests
 * share a user. Helpers fill the fields, clear old errors, click and drain the main looper, then
 * read back errors, the next started activity, snackbar text and stored tokens. Task results are
 * read with getResult() at once, so these calls must complete synchronously here.
 */
package com.quanotix.csfapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanotix.csfapp.R;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4 and 12: splash, sign in, register, reset password and the device token. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Seven characters, so it passes the six-character minimum that the sign-in test checks.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Static and only ever incremented, so the email addresses stay distinct across every test in
     * one run.
     */
    private static int count;

    @Before
    public void signOut() {
        // Signing out before each test keeps a user left over from an earlier test from sending
        // the login screen straight to main.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void launcherSplashOpensLoginAfterThreeSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        // The virtual clock is read before setup so that the wait below is measured from creation.
        long created = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // setup() itself moves the clock on a few frames: stop 1 ms short of 3 s after creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
        // Example: if setup moved the clock 50 ms, the looper idles 2949 ms and stops 2999 ms
        // after creation. A start due at 3000 ms must therefore not have fired yet.
        assertNull(next(splash));
        assertFalse(splash.isFinishing());
        // One more second passes the 3000 ms mark, so the login screen must now have been started
        // and the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInFieldRulesAndOfflineSignNobodyIn() {
        String email = account("abcde");
        LoginActivity login = login();
        // An empty email and a malformed one get different messages. Each submit clears the
        // earlier errors first, so every assert sees only the result of that click.
        submit(login, R.id.accountSignInBtn, "", "abcde");
        assertEquals("Please, enter a valid email address!", error(login, R.id.userEmail));
        submit(login, R.id.accountSignInBtn, "name@", "abcde");
        assertEquals("Invalid email address entered!", error(login, R.id.userEmail));
        // A password of spaces counts as empty, and the email error is gone, which shows the email
        // passed. The next case, "  abcde ", shows the password is trimmed before the length
        // check: 5 characters fail the 6 minimum, although the raw string is 8 long.
        submit(login, R.id.accountSignInBtn, email, "   ");
        assertNull(error(login, R.id.userEmail));
        assertEquals("Please, enter your password!", error(login, R.id.userPassword));
        submit(login, R.id.accountSignInBtn, email, "  abcde ");
        assertEquals("Your password length should be a minimum of 6 characters!", error(login, R.id.userPassword));
        // None of the rejected submits signed anyone in or started another screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(login));

        String offline = account(PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, valid input produces only a toast: no sign-in, no field error
        // and no next screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(login, R.id.accountSignInBtn, offline, PASSWORD);
        assertNull(error(login, R.id.userPassword));
        assertEquals("You have no internet connection, plz try again later!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(login));
    }

    @Test
    public void signInRegistersTheDeviceTokenOnceAndOpensMain() {
        String email = account(PASSWORD);
        // Two rounds with the same account on the same device must leave a single token, so the
        // token is added only when it is absent. The upper-cased email still signs in as the
        // stored lower-case address.
        for (int i = 0; i < 2; i++) {
            FirebaseAuth.getInstance().signOut();
            LoginActivity login = login();
            submit(login, R.id.accountSignInBtn, email.toUpperCase(), PASSWORD);
            assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
            assertEquals(MainActivity.class.getName(), next(login));
            assertTrue(login.isFinishing());
            assertEquals("sign-in " + (i + 1), Collections.singletonList(deviceToken()), tokens());
        }
    }

    @Test
    public void signInAddsTheTokenToAnExistingList() {
        String email = account(PASSWORD);
        // Signs in directly to learn the uid, then seeds usersTokens/{uid} with another device's
        // token before signing out again.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseFirestore.getInstance().document("usersTokens/" + uid)
                .set(Collections.singletonMap("tokens", Collections.singletonList("other-device")));
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = login();
        submit(login, R.id.accountSignInBtn, email, PASSWORD);
        // The device token is appended after the existing entry rather than replacing the list.
        assertEquals(Arrays.asList("other-device", deviceToken()), tokens());
    }

    @Test
    public void wrongPasswordShowsIndefiniteSnackbarUntilClosed() {
        String email = account(PASSWORD);
        LoginActivity login = login();
        submit(login, R.id.accountSignInBtn, email, "wrong-password");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(login));
        // Ten seconds is well past the timed Snackbar lengths, so the bar still being present
        // shows that it is indefinite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("The password is invalid or the user does not have a password.", snackbarText(login));
        TextView close = login.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        // The dismiss animation needs time. After two seconds the snackbar text view is gone from
        // the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(snackbarText(login));
    }

    @Test
    public void deviceTokenFailureHidesTheDialogAndToastsOnSignInAndRegister() {
        // From here on, every device-token request fails with this IOException. failWith(null) in
        // the finally block resets it so the failure cannot reach other tests.
        FirebaseInstanceId.failWith(new IOException("SERVICE_NOT_AVAILABLE"));
        try {
            String email = account(PASSWORD);
            LoginActivity login = login();
            submit(login, R.id.accountSignInBtn, email, PASSWORD);
            // The latest dialog being hidden shows that the progress dialog is closed on the
            // failure path. The toast carries the exception message after "Error: ".
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Error: SERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
            assertNull(next(login));

            // Sign-in succeeded before the token request failed. Without signing out, the login
            // screen behind open() would go straight to main.
            FirebaseAuth.getInstance().signOut();
            RegisterActivity register = open(R.id.accountSignUpBtn, RegisterActivity.class);
            submit(register, R.id.registerBtn, unique(), PASSWORD);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The toast count spans the whole test: one toast from the sign-in attempt and one
            // from register.
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Error: SERVICE_NOT_AVAILABLE", ShadowToast.getTextOfLatestToast());
            assertNull(next(register));
        } finally {
            FirebaseInstanceId.failWith(null);
        }
    }

    @Test
    public void signedInUserGoesStraightToMain() {
        // Creating the user also signs it in, so the login screen skips its form and starts main
        // at once.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(unique(), PASSWORD);
        LoginActivity login = login();
        assertEquals(MainActivity.class.getName(), next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerCreatesAccountNamedByEmailAndRegistersToken() {
        RegisterActivity register = open(R.id.accountSignUpBtn, RegisterActivity.class);
        String email = unique();
        submit(register, R.id.registerBtn, email, PASSWORD);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The display name is set to the email address itself.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(Collections.singletonList(deviceToken()), tokens());
        assertEquals(MainActivity.class.getName(), next(register));
        assertTrue(register.isFinishing());

        // A second register screen checks that its sign-in link only finishes that screen.
        RegisterActivity back = open(R.id.accountSignUpBtn, RegisterActivity.class);
        back.findViewById(R.id.sign_in_Btn).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void registerWithTakenEmailShowsToastAndSnackbar() {
        String email = account(PASSWORD);
        RegisterActivity register = open(R.id.accountSignUpBtn, RegisterActivity.class);
        // Registering a taken email shows a generic toast, while the snackbar carries the auth
        // error's own message. Nobody is signed in and the screen stays open.
        submit(register, R.id.registerBtn, email, "another1");
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("The email address is already in use by another account.", snackbarText(register));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(register));
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetPasswordChecksEmailAndToastsResult() {
        String email = account(PASSWORD);
        ForgotPasswordActivity reset = open(R.id.recover_act_link, ForgotPasswordActivity.class);
        // A null password makes submit leave the password field untouched, so only the email field
        // is driven.
        submit(reset, R.id.accountResetBtn, " ", null);
        assertEquals("Please, enter a valid email address!", error(reset, R.id.userEmail));
        submit(reset, R.id.accountResetBtn, "name@csf", null);
        assertEquals("Invalid email address entered!", error(reset, R.id.userEmail));
        // The invalid inputs produced only field errors, never a toast.
        assertNull(ShadowToast.getLatestToast());
        // Leading and trailing spaces are trimmed before the email is checked and used.
        submit(reset, R.id.accountResetBtn, " " + email + " ", null);
        assertNull(error(reset, R.id.userEmail));
        assertEquals("Please check your email for your password reset link.", ShadowToast.getTextOfLatestToast());
        // For an address with no account, the auth error message is toasted after "Error: ". That
        // makes two toasts in all: one for success and one for failure.
        submit(reset, R.id.accountResetBtn, unique(), null);
        assertEquals("Error: There is no user record corresponding to this identifier. The user may have been deleted.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void resetPasswordBackCancelAndArrowReturnToLogin() {
        ForgotPasswordActivity back = open(R.id.recover_act_link, ForgotPasswordActivity.class);
        // Back, Cancel and the toolbar's navigation arrow must each start LoginActivity and finish
        // the screen.
        back.onBackPressed();
        ForgotPasswordActivity cancel = open(R.id.recover_act_link, ForgotPasswordActivity.class);
        cancel.findViewById(R.id.canRequestBtn).performClick();
        ForgotPasswordActivity arrow = open(R.id.recover_act_link, ForgotPasswordActivity.class);
        Toolbar toolbar = arrow.findViewById(R.id.auth_toolbarId);
        // The navigation arrow is reached as the toolbar's ImageButton child, since it is not
        // looked up by id here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        for (Activity a : Arrays.asList(back, cancel, arrow)) {
            assertEquals(LoginActivity.class.getName(), next(a));
            assertTrue(a.isFinishing());
        }
    }

    /**
     * Idling after setup lets the login screen's signed-in check run. With a user signed in, main
     * has already been started when this returns.
     */
    private static LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Opens a screen through its link on the login screen, as the app does. */
    private static <T extends Activity> T open(int link, Class<T> type) {
        // The link's intent is checked to name the expected class, and the screen is then built
        // from that very intent.
        LoginActivity login = login();
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void submit(Activity activity, int button, String email, String password) {
        TextView emailInput = activity.findViewById(R.id.userEmail);
        emailInput.setText(email);
        // Clearing the error left by an earlier submit means an error read afterwards comes from
        // this click only.
        emailInput.setError(null);
        if (password != null) {
            TextView passwordInput = activity.findViewById(R.id.userPassword);
            passwordInput.setText(password);
            passwordInput.setError(null);
        }
        activity.findViewById(button).performClick();
        // Draining the looper runs the main-thread work queued by the click before the caller
        // reads any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Null means the field shows no error.
        return error == null ? null : error.toString();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity consumes the intent, so each call returns the next started
        // activity, or null when there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String snackbarText(Activity activity) {
        // snackbar_text exists only while a Snackbar is in the decor view, so null means none is
        // shown.
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String unique() {
        // The result looks like "user3.<nanoTime>@csf.test"; the counter keeps addresses distinct
        // even when nanoTime repeats.
        return "user" + (++count) + "." + System.nanoTime() + "@csf.test";
    }

    /** A registered account, signed out again. */
    private static String account(String password) {
        String email = unique();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        // Creating the account signs the new user in, so signing out leaves the test with nobody
        // signed in.
        FirebaseAuth.getInstance().signOut();
        return email;
    }

    private static String deviceToken() {
        // getResult() is read without waiting, so the token task must already be complete.
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    /** The signed-in user's usersTokens document's tokens list, read back from Firestore. */
    private static List<?> tokens() {
        // A user must be signed in, or getCurrentUser() is null and this throws. The assert
        // message names the path, so a missing document is easy to tell apart.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot doc = FirebaseFirestore.getInstance().document("usersTokens/" + uid).get().getResult();
        assertTrue("usersTokens/" + uid + " exists", doc.exists());
        return (List<?>) doc.get("tokens");
    }
}
