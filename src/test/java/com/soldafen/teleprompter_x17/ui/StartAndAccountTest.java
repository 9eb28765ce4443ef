/*
 * Robolectric tests for the account flows: first start and the terms, start with a saved user on
 * phone and tablet, registration with a mailed code, login and its error paths, guest mode,
 * password reset and change, account cancellation and logout. Each test talks to the BackendServer
 * from DocumentUploadTest.signedIn, whose accounts map holds EMAIL, while setUp logs the local
 * User singleton out so the app starts signed out. Screens are opened one at a time with open.
 * next checks and consumes the intent each screen starts, and that intent opens the following
 * screen. Server replies arrive asynchronously, so network steps await a code, a dialog or a
 * started activity before asserting.
 */
package com.soldafen.teleprompter_x17.ui;

import static com.soldafen.teleprompter_x17.ui.DocumentPlayActivityTest.idle;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.EMAIL;
import static com.soldafen.teleprompter_x17.ui.DocumentUploadTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.CannotUseCloudFolderDialog;
import com.soldafen.teleprompter_x17.custom.User;
import com.soldafen.teleprompter_x17.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    private static final String SP = "teleprompter_x17";
    private static final String NEW_EMAIL = "new.reader@mail.example";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = DocumentUploadTest.signedIn(tmp);
        // Logging out clears only the local user; the server account under EMAIL stays, with the
        // password "abc123" that the login tests use.
        User.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling 100 ms lets work posted on creation run before the caller looks at the screen.
        idle(100);
        return activity;
    }

    static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next intent. The waits use peekNextStartedActivity so the intent is still there for
        // this call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle(10);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void savedUser(String email) {
        User.getInstance().setEmail(email);
        // The base path is the external files folder named "user_" plus the address, matching what
        // a real login produces. Setting message_launch to true sends the start screen past the
        // terms to a main screen.
        User.getInstance().setBasePath(RuntimeEnvironment.getApplication().getExternalFilesDir("user_" + email).getAbsolutePath());
        SharedPreferencesUtils.setUser(SP, "message_user", User.getInstance());
        SharedPreferencesUtils.putBoolean(SP, "message_launch", true);
    }

    @Test
    public void theFirstStartShowsTheTermsWhereAgreeLeadsToTheLogin() {
        // With no saved user and no launch flag, the start screen opens the terms and finishes.
        StartActivity start = open(StartActivity.class, new Intent());
        Intent terms = next(start, DeclarationAndTermsActivity.class);
        assertTrue(start.isFinishing());

        DeclarationAndTermsActivity declaration = open(DeclarationAndTermsActivity.class, terms);
        declaration.findViewById(R.id.btn_agree).performClick();
        next(declaration, LoginAndRegisterActivity.class);
        assertTrue(declaration.isFinishing());

        // The same terms intent opens a second copy to try the other button, which finishes
        // without starting anything.
        DeclarationAndTermsActivity declined = open(DeclarationAndTermsActivity.class, terms);
        declined.findViewById(R.id.btn_disagree).performClick();
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
    }

    @Test
    public void aSavedUserStartsOnThePhonesMainScreen() {
        savedUser(EMAIL);
        next(open(StartActivity.class, new Intent()), MainActivity.class);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-mdpi")
    public void aSavedUserStartsOnTheTabletsMainScreen() {
        savedUser(EMAIL);
        // The tablet qualifiers make the same start screen choose MainTabActivity.
        next(open(StartActivity.class, new Intent()), MainTabActivity.class);
    }

    @Test
    public void registeringSendsACodeChecksItAndSignsInWithTheNewPassword() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        type(register, R.id.et_email, NEW_EMAIL);
        register.findViewById(R.id.tv_get_verification_code).performClick();
        // The server records each code it mails by address and by the second argument, and
        // registration codes are looked up under "4".
        await(() -> server.lastCode(NEW_EMAIL, "4") != null);

        register.findViewById(R.id.iv_select).performClick();
        // The typed code always differs from the mailed one: if the server sent "000000" the test
        // types "111111", otherwise "000000".
        type(register, R.id.et_verification_code, "000000".equals(server.lastCode(NEW_EMAIL, "4")) ? "111111" : "000000");
        register.findViewById(R.id.btn_register).performClick();
        await(() -> register.findViewById(R.id.ll_prompt_message_2).getVisibility() == View.VISIBLE);
        assertEquals("The verification code is not right", ((TextView) register.findViewById(R.id.tv_prompt_message_2)).getText().toString());

        type(register, R.id.et_verification_code, server.lastCode(NEW_EMAIL, "4"));
        register.findViewById(R.id.btn_register).performClick();
        // peek waits for the intent without taking it, leaving it for next.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent setting = next(register, PasswordSettingActivity.class);
        assertEquals(NEW_EMAIL, setting.getStringExtra("intent_email"));

        PasswordSettingActivity password = open(PasswordSettingActivity.class, setting);
        type(password, R.id.et_password_1, "abc123");
        type(password, R.id.et_password_2, "abc124");
        password.findViewById(R.id.btn_complete).performClick();
        // The mismatch is caught on the device, so the message is checked without waiting.
        assertEquals("The two passwords differ", ((TextView) password.findViewById(R.id.tv_prompt_message)).getText().toString());
        type(password, R.id.et_password_2, "abc123");
        password.findViewById(R.id.btn_complete).performClick();
        await(() -> shadowOf(password).peekNextStartedActivity() != null);
        next(password, MainActivity.class);
        // The new password reaches the server, and the user is stored locally under
        // "message_user".
        assertEquals("abc123", server.accounts.get(NEW_EMAIL).password);
        assertEquals(NEW_EMAIL, SharedPreferencesUtils.getUser(SP, "message_user").getEmail());

        // The same address again is refused.
        RegisterActivity again = open(RegisterActivity.class, new Intent());
        type(again, R.id.et_email, NEW_EMAIL);
        again.findViewById(R.id.tv_get_verification_code).performClick();
        await(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loggingInAndItsUnknownEmailAndWrongPasswordPaths() {
        // The nickname set on the server comes back in the login reply, and the test checks it on
        // the User singleton at the end.
        server.accounts.get(EMAIL).nickName = "Ann";
        LoginAndRegisterActivity login = open(LoginAndRegisterActivity.class, new Intent());
        type(login, R.id.et_email, "stranger@mail.example");
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // An unknown address gets a dialog rather than an inline message, and the dialog's
        // create-account button opens registration.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("emailnotregisterdialog") != null);
        dialog(login, "emailnotregisterdialog").getDialog().findViewById(R.id.tv_create_account).performClick();
        next(login, RegisterActivity.class);

        // The same login screen stays open and is used again for the next two attempts.
        type(login, R.id.et_email, EMAIL);
        type(login, R.id.et_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> login.findViewById(R.id.ll_prompt_message).getVisibility() == View.VISIBLE);
        assertEquals("Wrong email or password", ((TextView) login.findViewById(R.id.tv_prompt_message)).getText().toString());

        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        assertEquals("Ann", User.getInstance().getNickName());
        // A logged-in user's files go under a folder named "user_" plus the address, while a
        // guest's files go under "guest_mode".
        assertTrue(User.getInstance().getBasePath().endsWith("user_" + EMAIL));
    }

    @Test
    public void aGuestGoesToTheMainScreenWhereTheCloudFolderIsClosed() {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        // The right-hand button on the registration screen enters as a guest, with no email.
        register.findViewById(R.id.tv_right).performClick();
        Intent main = next(register, MainActivity.class);
        assertNull(User.getInstance().getEmail());
        assertTrue(User.getInstance().getBasePath().endsWith("guest_mode"));

        MainActivity activity = open(MainActivity.class, main);
        // For a guest, tapping position 1 of the list shows CannotUseCloudFolderDialog.
        DocumentListActivityTest.row(activity, 1).performClick();
        idle(10);
        assertNotNull(DocumentListActivityTest.shown(activity, CannotUseCloudFolderDialog.class));
    }

    @Test
    public void aForgottenPasswordIsResetWithAMailedCode() {
        AuthenticationActivity forgot = open(AuthenticationActivity.class, new Intent());
        type(forgot, R.id.et_email, EMAIL);
        forgot.findViewById(R.id.tv_get_verification_code).performClick();
        // The forgotten-password flow reads its code under "2", the same key the change-password
        // flow uses below.
        await(() -> server.lastCode(EMAIL, "2") != null);
        type(forgot, R.id.et_verification_code, server.lastCode(EMAIL, "2"));
        forgot.findViewById(R.id.btn_next).performClick();
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        Intent reset = next(forgot, PasswordResetActivity.class);
        // The flag tells the reset screen that it came from a forgotten password; the
        // change-password flow sets it to false.
        assertTrue(reset.getBooleanExtra("intent_forget_password", false));

        resetTo(reset, "new456");
        assertEquals("new456", server.accounts.get(EMAIL).password);
    }

    private void resetTo(Intent intent, String password) {
        PasswordResetActivity reset = open(PasswordResetActivity.class, intent);
        type(reset, R.id.et_password_1, password);
        type(reset, R.id.et_password_2, password);
        reset.findViewById(R.id.btn_complete).performClick();
        // The latest dialog can be a different one, so the wait also requires the go-to-login view
        // to be inside it.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_login) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_login).performClick();
        next(reset, LoginAndRegisterActivity.class);
        // After a reset, the stored user is removed from preferences.
        assertNull(SharedPreferencesUtils.getUser(SP, "message_user"));
    }

    @Test
    public void thePasswordIsChangedFromAccountAndSecurity() {
        savedUser(EMAIL);
        AccountAndSecurityActivity account = open(AccountAndSecurityActivity.class, new Intent());
        // savedUser must run first, because the screen shows the stored email.
        assertEquals(EMAIL, ((TextView) account.findViewById(R.id.tv_email)).getText().toString());
        account.findViewById(R.id.rl_change_password).performClick();
        IdentificationPaperActivity identify = open(IdentificationPaperActivity.class, next(account, IdentificationPaperActivity.class));
        identify.findViewById(R.id.tv_get_verification_code).performClick();
        await(() -> server.lastCode(EMAIL, "2") != null);
        type(identify, R.id.et_verification_code, server.lastCode(EMAIL, "2"));
        identify.findViewById(R.id.btn_next).performClick();
        await(() -> shadowOf(identify).peekNextStartedActivity() != null);
        Intent reset = next(identify, PasswordResetActivity.class);
        // The default passed is true, so the assertion holds only if the extra is present and
        // false.
        assertFalse(reset.getBooleanExtra("intent_forget_password", true));
        resetTo(reset, "chg789");
        assertEquals("chg789", server.accounts.get(EMAIL).password);
    }

    @Test
    public void aCancelledAccountIsSignedOutAndCanNoLongerLogIn() {
        savedUser(EMAIL);
        AccountAndSecurityActivity account = open(AccountAndSecurityActivity.class, new Intent());
        account.findViewById(R.id.rl_cancel_account).performClick();
        CancelAccountWarnActivity warn = open(CancelAccountWarnActivity.class, next(account, CancelAccountWarnActivity.class));
        warn.findViewById(R.id.btn_next).performClick();
        Intent identifyIntent = next(warn, IdentificationPaperActivity.class);
        // With the same default, the cancel path is shown to mark the identification screen as not
        // coming from a password change.
        assertFalse(identifyIntent.getBooleanExtra("intent_from_change_password", true));
        IdentificationPaperActivity identify = open(IdentificationPaperActivity.class, identifyIntent);
        identify.findViewById(R.id.tv_get_verification_code).performClick();
        // Cancellation codes are read under "3".
        await(() -> server.lastCode(EMAIL, "3") != null);
        type(identify, R.id.et_verification_code, server.lastCode(EMAIL, "3"));
        identify.findViewById(R.id.btn_next).performClick();
        await(() -> shadowOf(identify).peekNextStartedActivity() != null);
        CancelAccountConfirmActivity confirm = open(CancelAccountConfirmActivity.class, next(identify, CancelAccountConfirmActivity.class));
        // The deadline is shown as a date made of four digits, two and two, separated by dashes.
        assertTrue(((TextView) confirm.findViewById(R.id.tv_dead_line)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        confirm.findViewById(R.id.btn_confir_cancel_account).performClick();
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        next(confirm, LoginAndRegisterActivity.class);
        // Confirming signs the user out both in memory and in preferences.
        assertNull(User.getInstance().getEmail());
        assertNull(SharedPreferencesUtils.getUser(SP, "message_user"));

        LoginAndRegisterActivity login = open(LoginAndRegisterActivity.class, new Intent());
        type(login, R.id.et_email, EMAIL);
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // The server no longer has the account, so even the right password now gets the
        // not-registered dialog.
        await(() -> login.getSupportFragmentManager().findFragmentByTag("emailnotregisterdialog") != null);
    }

    @Test
    public void loggingOutFromTheSettings() {
        savedUser(EMAIL);
        SettingActivity setting = open(SettingActivity.class, new Intent());
        setting.findViewById(R.id.rl_logout).performClick();
        // Logout needs confirmation in LogoutDialog before the screen leaves for the login screen.
        dialog(setting, "LogoutDialog").getDialog().findViewById(R.id.tv_confirm).performClick();
        next(setting, LoginAndRegisterActivity.class);
        assertNull(User.getInstance().getEmail());
        assertNull(SharedPreferencesUtils.getUser(SP, "message_user"));
    }
}
