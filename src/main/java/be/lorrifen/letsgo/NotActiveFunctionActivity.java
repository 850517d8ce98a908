package be.lorrifen.letsgo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Tells that a function (its title is the "titleRes" string resource extra) is not active for the
 * current city. "Choose another city" returns the result code 1000, on which MenuActivity opens
 * the city switcher. Back and Up just close the screen.
 */
public class NotActiveFunctionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_active_function);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().getExtras() == null
				|| !getIntent().getExtras().containsKey("titleRes")) {
			finish();
			return;
		}
		String title = getString(getIntent().getExtras().getInt("titleRes"));
		getActionBar().setTitle(title);
		TextView message = (TextView) findViewById(R.id.textViewNotActiveMessage);
		message.setText(getString(R.string.text_function_not_active, title));

		findViewById(R.id.buttonChooseAnotherCity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1000 asks MenuActivity to open the city switcher.
				setResult(1000);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
