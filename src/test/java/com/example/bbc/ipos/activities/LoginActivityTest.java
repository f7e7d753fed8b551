/*
 * Drives the login screen through Robolectric by filling its fields and clicking its buttons. Each
 * outcome is checked against the in-memory service that AppTest holds as service: a known user
 * opens the main screen, a wrong password shows a toast, a pending user gets a dialog to resend
 * the confirmation, and registration runs through the create-account screen. signIn and register
 * are the shared paths. signIn is public static so the other activity tests start from a signed-in
 * user the same way. Apostrophes in passwords, names and cities are checked end to end.
 */
package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Returns right after the click, without waiting for the sign-in to finish; callers wait on
     * the result themselves, e.g. with next(login, MainActivity.class).
     */
    public static LoginActivity signIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etEmail)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btSignIn).performClick();
        return login;
    }

    @Test
    public void startShowsTheLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[]{R.id.etEmail, R.id.etPassword, R.id.btSignIn, R.id.btCreateNewAccount}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void knownUserOpensTheMainScreen() {
        LoginActivity login = signIn("demo", "demo");
        next(login, MainActivity.class);
        // The login screen must be finishing once it has handed over to the main screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        LoginActivity login = signIn("demo", "wrong");
        // The toast comes from the sign-in that runs after the click, so the test waits for one
        // before reading its text.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.LoginActivityInvalidUsernameOrPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledUserCanResendTheConfirmation() {
        signIn("pending@demo.example", "demo");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the pending-account dialog resends the confirmation; the service
        // records the mail under SentEmails, with the address in Email.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> service.set("SentEmails").size() == 1);
        assertEquals("pending@demo.example", service.set("SentEmails").get(0).getAsJsonObject().get("Email").getAsString());
    }

    @Test
    public void createAccountRegistersTheUser() {
        register("New Shop", "09876543210", "Torino", "0111234567", "new@shop.example", "secret");
        // register waits until Users holds three entries, so the new user is the one at index 2,
        // and its password is stored as typed.
        assertEquals("secret", service.set("Users").get(2).getAsJsonObject().get("Password").getAsString());
    }

    /** Fills the create-account form with name, VAT code, city, phone, e-mail and password and sends it; once the user is added. */
    private void register(String... values) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btCreateNewAccount).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Field ids in the same order as the values given to register; values needs at least six
        // entries or the loop throws.
        int[] fields = {R.id.etName, R.id.etVatCode, R.id.etCity, R.id.etTel, R.id.etEmail, R.id.etPassword};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
        register.findViewById(R.id.btRegister).performClick();
        // Three users means the new one was added; the later wait for a dialog lets the screen's
        // confirmation appear before the caller checks the service.
        waitUntil(() -> service.set("Users").size() == 3);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void passwordWithAnApostropheSignsIn() {
        // The stored password is changed to one with an apostrophe before signing in, so the
        // credential check has to match it exactly as typed.
        service.set("Users").get(0).getAsJsonObject().addProperty("Password", "l'oca");
        next(signIn("demo", "l'oca"), MainActivity.class);
    }

    @Test
    public void registrationWithAnApostropheInTheNameAndCity() {
        register("Bar dell'Orso", "09876543210", "Sant'Angelo", "0111234567", "orso@shop.example", "secret");
        // The newest entry in Stores holds the company created by the registration, under
        // Companies.
        JsonObject company = service.set("Stores").get(service.set("Stores").size() - 1).getAsJsonObject().getAsJsonObject("Companies");
        assertEquals("Bar dell'Orso Sant'Angelo", company.get("Name").getAsString() + " " + company.get("City").getAsString());
    }
}
