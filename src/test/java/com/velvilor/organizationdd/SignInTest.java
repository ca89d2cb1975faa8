/*
 * Robolectric tests of logging in, signing up and phone validation, driven by typing into fields
 * and clicking. Successes are followed through next() to the expected activity and failures
 * through toasts. Results are checked against the server with call() and against the Login and
 * session preferences. The tests also check that the password is never saved in the Login
 * preferences.
 */
package com.velvilor.organizationdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.velvilor.organizationdd.Activities.CreateAccount;
import com.velvilor.organizationdd.Activities.ListofDDs;
import com.velvilor.organizationdd.Activities.Login;
import com.velvilor.organizationdd.Activities.ValidatePhoneNumber;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    /**
     * Starts a fresh Login, fills both fields and taps the button. The returned activity lets
     * callers check whether it finished.
     */
    private Login logIn(String phone, String password) {
        Login login = start(Login.class);
        type(login, R.id.loginPhone, phone);
        type(login, R.id.loginPassword, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void logsInToTheDDListOrToValidation() throws Exception {
        User user = newUser("Ann Lee", true);
        Login login = logIn(user.phone, "secret");
        next(ListofDDs.class);
        assertTrue(login.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences("Login", 0);
        assertEquals(user.phone, prefs.getString("username", null));
        assertNull(prefs.getString("password", null));
        // A User holding only the stored session id is enough for getCurrentUser to return Ann
        // Lee, so the saved id is a working server session.
        User session = new User();
        session.token = app.getSharedPreferences("session", 0).getString("id", null);
        assertEquals("Ann Lee", call("/userapi/getCurrentUser", session, json()).getJSONObject("user").getString("name"));

        User newcomer = newUser("Cy Moe", false);
        logIn(newcomer.phone, "secret");
        // An unactivated user is sent to ValidatePhoneNumber with their number in the phoneNum
        // extra.
        assertEquals(newcomer.phone, next(ValidatePhoneNumber.class).getIntent().getStringExtra("phoneNum"));
    }

    @Test
    public void refusesAnEmptyFieldAndAWrongPassword() throws Exception {
        User user = newUser("Ann Lee", true);
        // An empty password is refused at once. A wrong one is refused only after the server
        // answers, hence waitForToast, and no session is stored.
        logIn(user.phone, "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        Login login = logIn(user.phone, "wrong");
        waitForToast("Wrong phone number or password.");
        assertFalse(login.isFinishing());
        assertNull(app.getSharedPreferences("session", 0).getString("id", null));
    }

    @Test
    public void signsUpAndValidatesThePhoneNumber() throws Exception {
        start(Login.class).findViewById(R.id.createAccountButton).performClick();
        CreateAccount create = next(CreateAccount.class);
        String phone = newPhone();
        // Both passwords are "secret" here, so the form passes and the account is created.
        fillIn(create, phone, "secret");
        ValidatePhoneNumber validate = next(ValidatePhoneNumber.class);
        assertEquals("We texted a code to " + phone, text(validate, R.id.phoneNumber));
        assertNull(app.getSharedPreferences("Login", 0).getString("password", null));

        // codeFor(phone) supplies this number's code. The right code leads to ListofDDs, after
        // which the server reports the account activated.
        type(validate, R.id.activationCode, codeFor(phone));
        validate.findViewById(R.id.confirmButton).performClick();
        next(ListofDDs.class);
        assertTrue(call("/userapi/authenticate", null, json("username", phone, "password", "secret")).getBoolean("useractivated"));
    }

    /**
     * Fills the sign-up form with fixed names and a fixed password. Only the re-entered password
     * varies, so callers can trigger the mismatch check.
     */
    private static void fillIn(CreateAccount create, String phone, String secondPassword) {
        type(create, R.id.userPhone, phone);
        type(create, R.id.userFirstName, "Ann");
        type(create, R.id.userLastName, "Lee");
        type(create, R.id.userPassword, "secret");
        type(create, R.id.userReEnterPassword, secondPassword);
        shadowOf(create).clickMenuItem(R.id.action_confirm);
    }

    @Test
    public void refusesMismatchedPasswordsAndATakenNumber() throws Exception {
        User user = newUser("Ann Lee", true);
        CreateAccount create = start(CreateAccount.class);
        // A mismatch is refused without a server reply being awaited. With matching passwords, the
        // server refuses the registered number and no activity starts.
        fillIn(create, user.phone, "other");
        assertEquals("Your passwords do not match", ShadowToast.getTextOfLatestToast());
        fillIn(create, user.phone, "secret");
        waitForToast("That phone number is already registered.");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusesAnEmptyOrWrongCode() throws Exception {
        User newcomer = newUser("Cy Moe", false);
        signIn(newcomer);
        // Starts the activity directly with the phoneNum extra that the login flow passes.
        ValidatePhoneNumber validate = start(ValidatePhoneNumber.class, new Intent(app, ValidatePhoneNumber.class).putExtra("phoneNum", newcomer.phone));
        validate.findViewById(R.id.confirmButton).performClick();
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
        // Appending 1 makes the code wrong. The activity stays open after the server's refusal.
        type(validate, R.id.activationCode, codeFor(newcomer.phone) + "1");
        validate.findViewById(R.id.confirmButton).performClick();
        waitForToast("Wrong code.");
        assertFalse(validate.isFinishing());
    }
}
