package be.lorrifen.letsgo;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * A screen that shows a single fragment, given by the subclass through setFragment. Its layout
 * holds only the container, so the fragment's own views (such as a map with id "map") do not clash
 * with anything of the activity.
 */
public class FragmentHolderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_holder);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Puts the fragment in the container, replacing the one shown before, if any.
	 */
	protected void setFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.replace(R.id.frameLayoutFragmentHolder, fragment)
				.commit();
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
}
