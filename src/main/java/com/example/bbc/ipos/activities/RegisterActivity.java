package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.example.bbc.dataModels.RegisterUserResponse;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * Creates a new account with the fields the service's RegisterNewUser call takes and shows the
 * answer. The login screen finishes before opening this one, so leaving goes back to a new login
 * screen.
 */
public class RegisterActivity extends BaseAppCompatActivity {

    EditText etName, etVatCode, etCity, etTel, etEmail, etPassword;
    Button btRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.RegisterActivityRegister);

        etName = findViewById(R.id.etName);
        etVatCode = findViewById(R.id.etVatCode);
        etCity = findViewById(R.id.etCity);
        etTel = findViewById(R.id.etTel);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btRegister = findViewById(R.id.btRegister);

        btRegister.setOnClickListener(v -> registerUser());
    }

    private void registerUser() {
        State.Instance.registerUser(this, etName.getText().toString(), etVatCode.getText().toString(), etCity.getText().toString(),
                etTel.getText().toString(), etEmail.getText().toString(), etPassword.getText().toString(), new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                RegisterUserResponse response = (RegisterUserResponse) result;
                Util.showSimpleAlert(RegisterActivity.this, getString(R.string.GeneralInformation),
                        getString(R.string.RegisterActivityUserRegistered, String.valueOf(response.StoreId)),
                        (dialog, which) -> goToLoginActivity());
            }

            @Override
            public void onError(String message) {
                Util.showSimpleAlert(RegisterActivity.this, getString(R.string.GeneralError),
                        message != null ? message : getString(R.string.ErrorDefaultMessage));
            }
        });
    }

    @Override
    public void onBackPressed() {
        goToLoginActivity();
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);

        finish();
        startActivity(intent);
    }
}
