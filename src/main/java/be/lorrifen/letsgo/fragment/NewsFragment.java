/*
 * Lists the current city's news (all of it, only the headlines, or one category chosen by a
 * "category" argument) and opens the detail screen of a tapped item. setArguments sets the
 * category before onCreateView, which builds the list through setCategory. getTitle picks the
 * matching title and reads a real category's name from the database.
 */
package be.lorrifen.letsgo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import be.lorrifen.letsgo.NewsDetailActivity;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.adapters.NewsAdapter;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.misc.PreferencesTool;

import java.util.List;

/**
 * List of the news of the current city, optionally limited to one category.
 */
public class NewsFragment extends LetsGoTrackingFragment implements TitledView {
	private Activity activity;
	/**
	 * Reserved category values; any other value is taken as a news category id.
	 */
	public static final int CATEGORY_ALL = -1, CATEGORY_HEAD = 0;
	private int category = CATEGORY_ALL;// The current category, all by default
	private ListView lv;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_news, null);
		// Kept so the click listener and setCategory can build intents and adapters with it.
		activity = getActivity();
		lv = (ListView) view.findViewById(R.id.listViewNews);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i = new Intent(activity, NewsDetailActivity.class);
				// The row id the adapter reports is passed on as the news id, narrowed to int.
				i.putExtra("id", (int) id);
				startActivity(i);
			}
		});

		setCategory(category);
		return view;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		if (args.containsKey("category")) {
			// A key that is present but holds a non-int value falls back to CATEGORY_ALL.
			this.category = args.getInt("category", CATEGORY_ALL);
		}
	}

	/**
	 * Set the category, load only news in this category.
	 * 
	 * @param id the category id, or {@link #CATEGORY_ALL} / {@link #CATEGORY_HEAD}
	 */
	private void setCategory(int id) {
		DBObject db = new DBObject(activity, PreferencesTool.getCurrentCity(activity));
		db.open();
		// For example, category 3 reaches the last branch and shows getNewsForCat(3). The database
		// is opened for this load and closed after the adapter is set.
		if (id == CATEGORY_ALL) {
			List<News> news = db.getAllNews();
			lv.setAdapter(new NewsAdapter(activity, news));
		} else if (id == CATEGORY_HEAD) {
			List<News> news = db.getHeadlineNews();
			lv.setAdapter(new NewsAdapter(activity, news));
		} else {
			List<News> news = db.getNewsForCat(id);
			lv.setAdapter(new NewsAdapter(activity, news));
		}
		db.close();
	}

	@Override
	public String getTitle(Context context) {
		String title;

		if (category == CATEGORY_ALL) {
			title = context.getResources().getString(R.string.menu_news_all);
		} else if (category == CATEGORY_HEAD) {
			title = context.getResources().getString(R.string.menu_news_headline);
		} else {
			// For a category id the title is that category's name, so getTitle opens the database
			// itself.
			DBObject db = DBObject.getCurrentCityDB(context);
			db.open();
			title = db.getNewsCategory(category).getName();
			db.close();
		}

		return title;
	}

}
