/*
 * Shows a list of news for the current city and lets the user filter it by category from an action
 * bar button. onCreate loads the news categories once and puts two entries in front of them, "all"
 * and "headline". It then calls setCategory, which re-queries the database and swaps the list
 * adapter each time a filter is picked in the dialog built by onCreateOptionsMenu. Tapping a news
 * row opens NewsDetailActivity with the row id as the "id" extra.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import be.lorrifen.letsgo.adapters.NewsAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class NewsActivity extends Activity {

	/**
	 * Reserved ids for the two extra filter entries; setCategory treats every other id as a
	 * database category id.
	 */
	private static final int CATEGORY_ALL = -1;
	private static final int CATEGORY_HEAD = 0;
	private ListView lv;
	private ActionBar actionBar;
	private List<ItemCategory> cats;
	private MenuItem categoryMenu;
	private Dialog categorySelectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news); // Create the view
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Retrieve the list view
		lv = (ListView) findViewById(R.id.listViewNews);
		// The database is scoped to the city stored in preferences and is closed again once the
		// category list is read.
		DBObject db = new DBObject(this, PreferencesTool
				.getCurrentCity(this));
		db.open();

		// Set the click listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(NewsActivity.this,
						NewsDetailActivity.class);
				// Store in the intent the news ID to retrieve informations on
				// the detail activity side
				i.putExtra("id", (int)id);
				startActivity(i);
			}
		});

		cats = db.getNewsCategories(false);
		db.close();
		// Both entries are inserted at index 0, so the final order is "all", then "headline", then
		// the database categories.
		cats.add(0,
				new ItemCategory(CATEGORY_HEAD, getResources().getString(
						R.string.menu_news_headline)));
		cats.add(0,
				new ItemCategory(CATEGORY_ALL, getResources().getString(
						R.string.menu_news_all)));
		// Headlines are shown first, which matches the initial menu title set in
		// onCreateOptionsMenu.
		setCategory(CATEGORY_HEAD);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		categoryMenu = menu.add(R.string.menu_news_headline);
		categoryMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A new dialog and list are built on each click; the field keeps the dialog so the
				// row listener below can dismiss it.
				categorySelectDialog = new Dialog(NewsActivity.this);
				categorySelectDialog.setTitle(R.string.left_panel_button_news);
				ListView lv = new ListView(NewsActivity.this);
				lv.setAdapter(new ArrayAdapter<ItemCategory>(
						NewsActivity.this, R.layout.item_category,
						R.id.textViewCategoryName, cats));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ItemCategory c = cats.get(position);
						// The button title follows the chosen filter, so it always names the
						// category being shown.
						categoryMenu.setTitle(c.getName());
						setCategory(c.getId());
						categorySelectDialog.dismiss();
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				categorySelectDialog.addContentView(lv,params);
				categorySelectDialog.setCancelable(true);
				categorySelectDialog.show();
				return false;
			}
		});
		categoryMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	// Manage click on options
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

	/**
	 * Opens a fresh database connection for each call, picks the query by id and replaces the
	 * adapter. For example, -1 lists all news, 0 lists headlines and 5 lists news of category 5.
	 */
	private void setCategory(int id) {
		DBObject db = new DBObject(this, PreferencesTool
				.getCurrentCity(this));
		db.open();
		if (id == CATEGORY_ALL) {
			List<News> news = db.getAllNews();
			lv.setAdapter(new NewsAdapter(this, news));
		} else if (id == CATEGORY_HEAD) {
			List<News> news = db.getHeadlineNews();
			lv.setAdapter(new NewsAdapter(this, news));
		} else {
			List<News> news = db.getNewsForCat(id);
			lv.setAdapter(new NewsAdapter(this, news));
		}
		db.close();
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
