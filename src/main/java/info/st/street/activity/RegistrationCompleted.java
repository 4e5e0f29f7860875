package info.st.street.activity;

import info.st.street.R;

/**
 * Tells the shop owner that the registration was received; OK goes back.
 */
public class RegistrationCompleted extends InstructionsActivity {

    @Override
    protected int message() {
        return R.string.registration_completed;
    }
}
