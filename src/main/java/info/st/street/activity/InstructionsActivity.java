package info.st.street.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import info.st.street.R;

/**
 * Shows the retailer instructions; OK closes the screen.
 */
public class InstructionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_style);
        ((TextView) findViewById(R.id.textId)).setText(message());
        findViewById(R.id.exitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The text resource this screen shows.
     */
    protected int message() {
        return R.string.instructions;
    }
}
