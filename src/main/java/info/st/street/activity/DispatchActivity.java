package info.st.street.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import info.st.street.R;

/**
 * Retailer sign-in. A signed-in user goes straight on to WelcomeRetailer; otherwise the screen
 * asks for username and password.
 */
public class DispatchActivity extends AppCompatActivity {

    EditText usernameEdt, passwordEdt;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ParseUser.getCurrentUser() != null) {
            goNext();
            return;
        }
        setContentView(R.layout.activity_dispatch);
        usernameEdt = (EditText) findViewById(R.id.usernameId);
        passwordEdt = (EditText) findViewById(R.id.passwordId);
        findViewById(R.id.forgotId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DispatchActivity.this, ResetPassword.class));
            }
        });
        findViewById(R.id.loginId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    private void logIn() {
        String username = usernameEdt.getText().toString().trim();
        String password = passwordEdt.getText().toString();

        // Built as ResetPassword builds its own: the intro, one line for each problem, the end.
        boolean validationError = false;
        StringBuilder validationErrorMessage = new StringBuilder(getString(R.string.error_intro));
        if (username.length() == 0) {
            validationError = true;
            validationErrorMessage.append(getString(R.string.error_blank_username));
        }
        if (password.length() == 0) {
            validationError = true;
            validationErrorMessage.append(getString(R.string.error_blank_password));
        }
        validationErrorMessage.append(getString(R.string.error_end));
        if (validationError) {
            Toast.makeText(this, validationErrorMessage.toString(), Toast.LENGTH_LONG).show();
            return;
        }

        dialog = AddDeal.showProgress(this);
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                dialog.dismiss();
                if (e == null) {
                    goNext();
                } else {
                    Toast.makeText(DispatchActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void goNext() {
        startActivity(new Intent(this, WelcomeRetailer.class));
        finish();
    }
}
