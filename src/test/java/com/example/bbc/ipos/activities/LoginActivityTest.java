package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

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
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsInvalidCredentials() {
        LoginActivity login = signIn("demo", "wrong");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.LoginActivityInvalidUsernameOrPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledUserCanResendTheConfirmation() {
        signIn("pending@demo.example", "demo");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> service.set("SentEmails").size() == 1);
        assertEquals("pending@demo.example", service.set("SentEmails").get(0).getAsJsonObject().get("Email").getAsString());
    }

    @Test
    public void createAccountRegistersTheUser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btCreateNewAccount).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        int[] fields = {R.id.etName, R.id.etVatCode, R.id.etCity, R.id.etTel, R.id.etEmail, R.id.etPassword};
        String[] values = {"New Shop", "09876543210", "Torino", "0111234567", "new@shop.example", "secret"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
        register.findViewById(R.id.btRegister).performClick();
        waitUntil(() -> service.set("Users").size() == 3);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("secret", service.set("Users").get(2).getAsJsonObject().get("Password").getAsString());
    }
}
