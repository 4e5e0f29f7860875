/*
 * Shows a message asking the user to turn on location, or both internet and location, depending on
 * the "loc" extra. When the exit button is pressed, it returns the case to the caller in a
 * "result" extra.
 */
package info.st.street.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import info.st.street.R;

public class DialogActivity extends Activity implements View.OnClickListener {
	Button ok_btn;
	String loc;
	Intent i;
	TextView answer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_style);
		i = getIntent();
		loc = i.getStringExtra("loc");
		ok_btn = (Button) findViewById(R.id.exitBtn);
		answer = (TextView) findViewById(R.id.textId);

		// "loc" is matched without regard to case. A missing extra is null and gets the general
		// message.
		if (loc != null && loc.equalsIgnoreCase("location")) {
			answer.setText("For better experience, Please enable the Location ");

		} else {
			answer.setText("Please enable internet & location Services");

		}
		ok_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.exitBtn:
			// The result code is always RESULT_OK. The caller tells the two cases apart only by
			// "result" being "location" or "ok".
			if (loc != null && loc.equalsIgnoreCase("location")) {

				Intent rlocation = new Intent();
				rlocation.putExtra("result", "location");
				setResult(RESULT_OK, rlocation);
				finish();
			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", "ok");
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	void showToastMessage(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
}
