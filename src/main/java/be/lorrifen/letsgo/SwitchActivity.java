/*
 * Entry screen that decides where the app starts. With no stored cities and no connection it shows
 * a blocking error and closes; with no cities, or with cities but no default city, it builds a
 * CityListManager so the user can choose; with a default city it opens MenuActivity, running
 * UpdateActivity first when that city has not been updated recently. The action field records
 * which path was taken, so onActivityResult can react to a cancelled update: on first launch it
 * reports that internet is needed and closes, otherwise it goes to the menu anyway.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import be.lorrifen.letsgo.component.CityListManager;
import be.lorrifen.letsgo.db.DBLoader;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.ScreenUtilities;
import be.lorrifen.tools.WebUtilities;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

public class SwitchActivity extends Activity {

    private PreferencesTool prefs;

    private CityListManager cityListManager;

    /**
     * Values of the "action" extra; ACTION_FIRST_LAUNCH is also used when the extra is missing.
     */
    public static final int ACTION_FIRST_LAUNCH = 0;

    public static final int ACTION_LAUNCH = 2;

    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);

        // Get tracker.
        GoogleAnalytics.getInstance(this).getTracker("UA-00000000-0");

        DBLoader.getCityDB(this);

        prefs = new PreferencesTool(this);
        getActionBar().hide();
        // Default action
        action = ACTION_FIRST_LAUNCH;
        // Both checks are needed because getExtras returns null when the intent carries no extras.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("action"))
            action = getIntent().getExtras()
                    .getInt("action", ACTION_FIRST_LAUNCH);

        // Order matters: the first two branches both require no stored cities, so the offline case
        // must be tested first.
        if (!prefs.hasCities() && !WebUtilities.isOnline(this)) {
            // First launch of the app: no default city & no internet => Bad.
            makeNoConnectionDialog().show();
        } else if (!prefs.hasCities()) {
            // First launch: internet available => update the cities list.
            createCityListManager();
        } else if (prefs.hasDefaultCity()) {
            // If the default city exists, go to the menu (updating it first
            // if needed), not selecting any city.
            action = ACTION_LAUNCH;

            new CitiesFilesManager(this).createCity(prefs.getCurrentCity());

            if (!prefs.hasUpdatedRecently(prefs.getCurrentCity())) {
                startUpdater(prefs.getCurrentCity());
            } else {
                Intent i = new Intent(SwitchActivity.this, MenuActivity.class);
                startActivity(i);
                // Finishing removes this screen, so going back from the menu does not land here.
                finish();
            }

        } else {
            createCityListManager();

        }
    }

    /**
     * The text field's focus resizes the logo area: 100dp while focused, 281dp otherwise.
     */
    private void createCityListManager() {
        final RelativeLayout relativeLayoutLogo = (RelativeLayout) findViewById(R.id.relativeLayoutLogo);
        cityListManager = new CityListManager(this) {
            @Override
            public void onEditTextFocusChanged(boolean focused) {
                ViewGroup.LayoutParams params = relativeLayoutLogo.getLayoutParams();

                if (focused) {
                    // The pixel value is truncated to an int.
                    params.height = (int) ScreenUtilities.dpToPx(
                            SwitchActivity.this, 100);
                } else {
                    params.height = (int) ScreenUtilities.dpToPx(
                            SwitchActivity.this, 281);
                }

                relativeLayoutLogo.setLayoutParams(params);
            }
        };

        // A stored country (anything but -1) fills that country's list at once; otherwise
        // updateCityList is called.
        if (prefs.getCurrentCountry() != -1) {
            cityListManager.fillCityList(prefs.getCurrentCountry(), null);
        } else {
            cityListManager.updateCityList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Both startUpdater and the city list use this code. A finished update goes to the menu.
        if (requestCode == CityListManager.REQUEST_UPDATE_CITIES && resultCode == RESULT_OK) {
            Intent i = new Intent(SwitchActivity.this, MenuActivity.class);
            startActivity(i);
            finish();
        }

        // Cancelled update: on first launch there is no data to show, so the app shows the error
        // and closes; on a normal launch the existing data is used.
        if (requestCode == CityListManager.REQUEST_UPDATE_CITIES && resultCode == RESULT_CANCELED) {
            if (action == ACTION_FIRST_LAUNCH) {
                ComponentUtilities.makeSimpleAlertDialog(this,
                        R.string.dialog_title_error,
                        R.string.message_need_internet_on_first_launch,
                        R.string.button_ok).show();
                finish();
            } else if (action == ACTION_LAUNCH) {
                Intent i = new Intent(SwitchActivity.this, MenuActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    private Dialog makeNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_error).setMessage(
                R.string.message_need_internet_on_first_launch);
        // Not cancellable, so the only way out is OK, which also closes the activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        return builder.create();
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

    /**
     * Uses the city list's request code, so onActivityResult handles this update and one started
     * from the list the same way.
     */
    private void startUpdater(int cityId) {
        Log.d("LetsGO", "START UPDATER");
        Intent i = new Intent(SwitchActivity.this, UpdateActivity.class);
        i.putExtra("city", cityId);
        startActivityForResult(i, CityListManager.REQUEST_UPDATE_CITIES);
    }
}
