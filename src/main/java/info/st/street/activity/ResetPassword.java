/*
 * Lets a user ask the Parse backend to email password-reset instructions for the address typed
 * into one field. The send button trims and checks the input locally, and if it is blank it shows
 * a toast and stops. Otherwise it calls ParseUser.requestPasswordResetInBackground. The callback
 * closes the screen on success, or shows the server's message and stays open for another try. The
 * cancel button simply closes the activity.
 */
package info.st.street.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import info.st.street.R;

public class ResetPassword extends AppCompatActivity {

    EditText resetEdt;
    Button sendBtn;
    ImageButton cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        resetEdt=(EditText)findViewById(R.id.resetId);
        sendBtn=(Button)findViewById(R.id.sendBtn);
        cancelBtn=(ImageButton)findViewById(R.id.cancelId);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input of only spaces counts as blank; for example "   " becomes
                // "" with length 0 and fails the check below.
                final String username = resetEdt.getText().toString().trim();

                boolean validationError = false;
                // The message is built as the intro text, then the text of each failed check, then
                // the closing text, so it only reads fully once error_end is appended.
                StringBuilder validationErrorMessage = new StringBuilder(getString(R.string.error_intro));

                if (username.length() == 0) {
                    validationError = true;
                    validationErrorMessage.append(getString(R.string.error_blank_emailid));
                }

                validationErrorMessage.append(getString(R.string.error_end));
                // If there is a validation error, display the error

                if (validationError) {
                    Toast.makeText(ResetPassword.this, validationErrorMessage.toString(), Toast.LENGTH_LONG)
                            .show();
                    // Returning here keeps a blank value from ever reaching the reset request.
                    return;

                }
                else {

                    // Call the Parse request password reset function
                    ParseUser.requestPasswordResetInBackground(username,
                            new RequestPasswordResetCallback() {
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // An email was successfully sent with reset instructions.
                                        Toast.makeText(ResetPassword.this ,
                                                "An email was successfully sent with reset instructions",
                                                Toast.LENGTH_LONG).show();
                                        // The screen closes only after a successful request; on
                                        // failure it stays open so the address can be corrected
                                        // and sent again.
                                        finish();
                                    } else {
                                        // Something went wrong. Look at the ParseException to see what's up.
                                        Toast.makeText(ResetPassword.this ,e.getMessage(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            }
        });
    }
}
