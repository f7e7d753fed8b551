/*
 * Runs the login screen: settings are set up or loaded at startup, saved credentials are
 * prefilled, and a sign-in press goes either to the settings screen (admin shortcut) or to server
 * validation via State. A successful validation fills the shared Settings and State singletons
 * with store setup, currency and receipt header and footer lines, writes the ids and credentials
 * to default shared preferences, reloads settings and the printer, and then opens the logistic or
 * the main screen. Tapping the empty background closes the soft keyboard through a gesture
 * detector.
 */
package com.example.bbc.ipos.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.Arrays;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Compared in signIn() against the password field when the username is empty, which opens
     * settings without contacting the server.
     */
    private final String AdminPassword = "iposadm";

    /**
     * Splits the receipt header and footer text into lines; as a regex it matches a carriage
     * return followed by a newline.
     */
    public static final String RECEIPT_PARAMETERS_SEPARATOR = "\r\n";

    ConstraintLayout clSignIn;

    EditText etEmail;
    EditText etPassword;

    Button btSignIn;
    Button btCreateNewAccount;

    /**
     * Fed every touch on clSignIn, so a confirmed single tap on the background reaches
     * SingleTapDetector.
     */
    GestureDetector detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Settings must be initialized or loaded before loadDataInControls(), which reads the
        // stored username and password from Settings.Instance.
        if (Settings.Instance.isNewApp(getApplicationContext())) {
            Settings.Instance.initializeSettings(getApplicationContext());
        } else {
            Settings.Instance.loadSettings(getApplicationContext());
        }

        detector = new GestureDetector(this, new SingleTapDetector());

        bindControls();
        setListeners();
        loadDataInControls();
    }

    private void bindControls() {
        clSignIn = findViewById(R.id.clSignIn);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        btSignIn = findViewById(R.id.btSignIn);
        btCreateNewAccount = findViewById(R.id.btCreateNewAccount);
    }

    private void setListeners() {
        // Returning true consumes every touch on the layout, so the detector sees the whole
        // gesture it needs to confirm a single tap.
        clSignIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

        btSignIn.setOnClickListener(this);
        btCreateNewAccount.setOnClickListener(this);
    }

    private void loadDataInControls() {
        etEmail.setText(Settings.Instance.username);
        etPassword.setText(Settings.Instance.password);
    }

    @Override
    public void onClick(View v) {
        // Runs before dispatch, so the keyboard is hidden for both buttons.
        closeKeyboard(v);

        int id = v.getId();
        if (id == R.id.btSignIn) {
            signIn();
        }
        else if (id == R.id.btCreateNewAccount) {
            goToRegisterActivity();
        }
    }

    private void signIn() {
        String username = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        // Both conditions must hold; any non-empty username, even with the admin password, goes
        // through server validation.
        if (username.isEmpty() && password.equals(AdminPassword)) {
            goToSettingsActivity();
        }
        else {
            validateUser();
        }
    }

    private void validateUser() {
        State.Instance.validateUser(LoginActivity.this, etEmail.getText().toString(), etPassword.getText().toString(), true, 30000, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object object, State.RequestType requestType) {
                // The cast assumes the request always delivers a UserValidationResponse on
                // success.
                UserValidationResponse response = (UserValidationResponse)object;
                if(response.IsUsernameOrPasswordInvalid) {
                    Util.showToastMessage(getApplicationContext(), getString(R.string.LoginActivityInvalidUsernameOrPassword), Toast.LENGTH_SHORT);
                }
                else if(response.IsUsernameDisabled) {
                    showResendConfirmationAlert(response.UserId.toString());
                }
                else {
                    // Captured before StoreSetup_Result is nulled on the next lines; userSettings
                    // is the same response object, so the store setup stays reachable only through
                    // storeSetup.
                    Settings.Instance.storeSetup = response.StoreSetup_Result;

                    Settings.Instance.userSettings = response;
                    Settings.Instance.userSettings.StoreSetup_Result = null;

                    // Without a currency id the current defaults in State are left unchanged.
                    if (response.CurrencyId != null) {
                        State.Instance.defaultCurrencyCode = response.CurrencyId;
                        State.Instance.defaultCurrencySymbol = Util.getCurrencySymbol(response.CurrencyId);
                    }

                    if (Settings.Instance.storeSetup.ReceiptHeader != null && !Settings.Instance.storeSetup.ReceiptHeader.equals("")) {
                        // Lines are appended to whatever headerLines already holds; for example
                        // "Shop\r\nMain St" adds "Shop" and "Main St", and split drops trailing
                        // empty strings.
                        State.Instance.headerLines.addAll(Arrays.asList(Settings.Instance.storeSetup.ReceiptHeader.split(RECEIPT_PARAMETERS_SEPARATOR)));
                    }

                    if (Settings.Instance.storeSetup.ReceiptFooter != null && !Settings.Instance.storeSetup.ReceiptFooter.equals("")) {
                        State.Instance.footerLines.addAll(Arrays.asList(Settings.Instance.storeSetup.ReceiptFooter.split(RECEIPT_PARAMETERS_SEPARATOR)));
                    }

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    // StoreId is checked for null because putInt unboxes it to an int.
                    if (response.StoreId != null) {
                        editor.putInt("storeId_preference", response.StoreId);
                    }
                    if (response.UserId != null) {
                        editor.putString("userId_preference", response.UserId.toString());
                    }
                    editor.putString("username_preference", etEmail.getText().toString());
                    editor.putString("password_preference", etPassword.getText().toString());
                    // commit() writes synchronously, so the values are stored before loadSettings
                    // runs on the next line.
                    editor.commit();

                    Settings.Instance.loadSettings(getApplicationContext());

                    Settings.Instance.initPrinter(getApplicationContext());

                    // Logistic mode needs both the setting and the "mobileLogistics" entry in
                    // availableModules; otherwise the main screen opens.
                    if(Settings.Instance.isLogisticModeEnabled && Settings.Instance.availableModules.contains("mobileLogistics"))
                        goToLogisticMainActivity();
                    else
                        goToMainActivity();
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The server's error message is dropped and a generic one is shown instead.
                Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Offers OK, which does nothing, or a resend of the confirmation email using the current email
     * field and the userId from the response.
     */
    private void showResendConfirmationAlert(final String userId) {
        Util.showCustomAlert(LoginActivity.this,
                getString(R.string.GeneralInformation),
                getString(R.string.LoginActivityDisabledUser),
                getString(R.string.GeneralOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                },
                getString(R.string.GeneralResendConfirmationEmail),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        State.Instance.resendValidationEmail(LoginActivity.this, etEmail.getText().toString(), userId, new OnRequestListener() {
                            @Override
                            public void onSuccessfulResponse(Object object, State.RequestType requestType) { }

                            @Override
                            public void onError(String errorMessage) {
                                Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Unlike the other navigation methods this does not call finish(), so Back returns to the
     * login screen.
     */
    private void goToSettingsActivity() {
        Intent intent = new Intent(LoginActivity.this, SettingsActivity.class);

        startActivity(intent);
    }

    private void goToRegisterActivity() {
        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);

        // finish() removes the login screen from the back stack, so Back from the next screen does
        // not return here.
        finish();
        startActivity(intent);
    }

    private void goToLogisticMainActivity() {
        Intent intent = new Intent(LoginActivity.this, LogisticMainActivity.class);

        finish();
        startActivity(intent);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);

        finish();
        startActivity(intent);
    }

    /**
     * Hides the keyboard using the given view's window token, then clears focus from whatever view
     * holds it; any exception is shown as a long toast rather than thrown.
     */
    private void closeKeyboard(View viewWithFocus) {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);

            View view = this.getCurrentFocus();
            if (view != null) {view.clearFocus();}
        } catch (Exception e) {
            Util.showToastMessage(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // clSignIn is passed for its window token, which belongs to the same window as the
            // input fields.
            closeKeyboard(clSignIn);
            return true;
        }
    }
}
