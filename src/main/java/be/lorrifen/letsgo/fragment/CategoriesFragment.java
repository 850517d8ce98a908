/*
 * Shows the categories of one app section (events, places or tourism) in a single list and, after
 * a tap, swaps the same list to the items of that category. The section comes from the "section"
 * argument, and every database read picks its query by it; any other section gets empty lists and
 * taps that do nothing. The categorySelected flag and the visible back bar mark item mode. The
 * back button and onBackPressed both return to the category list. While in item mode the host's
 * tabs are hidden, if the host is a MenuActivity.
 */
package be.lorrifen.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.MenuActivity;
import be.lorrifen.letsgo.PlaceDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.RemarkablePlaceDetailActivity;
import be.lorrifen.letsgo.adapters.ItemCategoryAdapter;
import be.lorrifen.letsgo.component.BackAware;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.section.enums.AppSection;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends LetsGoTrackingFragment implements TitledView,BackAware {
	private ListView listView;

	private ImageView backButton;
	private TextView textViewCategoryName;

	private RelativeLayout backLayout;

	/**
	 * True only while the list shows the items of one category; onBackPressed reads it to decide
	 * whether back is consumed.
	 */
	private boolean categorySelected = false;

	private AppSection section;
	private int currentCategory=0;



	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// A missing key falls back to UNKNOWN, which takes the default branches below: empty lists
		// and no navigation on tap.
		if(args.containsKey("section")){
			section = (AppSection) args.getSerializable("section");
		}else{
			section = AppSection.UNKNOWN;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_categories, null);
		this.listView = (ListView) view.findViewById(R.id.listViewCategories);

		this.backButton = (ImageView) view.findViewById(R.id.buttonBack);
		this.textViewCategoryName = (TextView) view.findViewById(R.id.textViewCategoryName);
		this.backLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutCategoryName);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				displayCategoryList();
			}
		});
		// The view always opens in category mode.
		displayCategoryList();
		return view;
	}

	/**
	 * Switches to item mode: shows the back bar with the category name, hides the tabs and loads
	 * that category's items for the section. It then replaces both the adapter and the click
	 * listener, so taps open a detail screen instead of a category.
	 */
	private void setCurrentCategory(int category, String categoryName)
	{
		this.currentCategory = category;
		categorySelected = true;
		this.backLayout.setVisibility(View.VISIBLE);
		showHideTabs(false);
		textViewCategoryName.setText(categoryName);
		DBObject db = DBObject.getCurrentCityDB(getActivity());
		db.open();

		List<ListAdaptable> data;
		switch (section)
		{

		case EVENTS:
			 data = db.getEventsForCategory(category);
			break;
		case PLACES:
			data = db.getPlacesForCategory(category);
			break;
		case TOURISM:
			data = db.getRemarkablePlacesForCategory(category);
			break;
		default:
			data=new ArrayList<>();
			break;
		}

		db.close();
		SuperAdapter adapter = new SuperAdapter(getActivity(), data);
		this.listView.setAdapter(adapter);
		// The adapter's row id is used as the record id and is passed as the int "id" extra; the
		// detail activity is chosen by section, and with no match no activity is started.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent=null;

				switch (section)
				{
				case EVENTS:
					intent = new Intent(getActivity(), EventDetailActivity2.class);
					intent.putExtra("id", (int)id);
					break;
				case PLACES:
					intent = new Intent(getActivity(), PlaceDetailActivity2.class);
					intent.putExtra("id", (int)id);
					break;
				case TOURISM:
					intent = new Intent(getActivity(), RemarkablePlaceDetailActivity.class);
					intent.putExtra("id", (int)id);
					break;
				default:
					break;
				}

				if(intent!=null)
					startActivity(intent);
			}
		});
	}

	/**
	 * Returns to category mode; the back button and onBackPressed also land here. Each call
	 * reloads the categories and installs a fresh adapter and listener, replacing those set in
	 * item mode.
	 */
	private void displayCategoryList()
	{
		categorySelected = false;
		this.backLayout.setVisibility(View.GONE);
		showHideTabs(true);

		DBObject db = DBObject.getCurrentCityDB(getActivity());
		db.open();
		List<ItemCategory> categories;
		switch (section)
		{
		case EVENTS:
			categories = db.getEventCategories();
			break;
		case PLACES:
			categories = db.getPlacesCategories();
			break;
		case TOURISM:
			categories = db.getAllRemarkablePlaceCategories();
			break;
		default:
			categories=new ArrayList<>();
			break;
		}

		db.close();
		listView.setAdapter(new ItemCategoryAdapter(getActivity(), categories));
		// Final copy so the listener can read the tapped row's name by position, while the row id
		// becomes the category id.
		final List<ItemCategory> list=categories;
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				setCurrentCategory((int) id, list.get(position).getName());
			}
		});
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.event_button_categories);
	}

	@Override
	public boolean onBackPressed() {
		// True only when this call left item mode; in category mode it returns false and the press
		// stays unhandled here.
		boolean handled = false;

		if(categorySelected)
		{
			displayCategoryList();
			handled = true;
		}
		return handled;
	}

	/**
	 * Does nothing when the host is not a MenuActivity.
	 */
	private void showHideTabs(boolean visible){
		if(getActivity() instanceof MenuActivity){
			MenuActivity activity = (MenuActivity)getActivity();
			if(visible){
				activity.showTabs();
			}else{
				activity.hideTabs();
			}
		}
	}
}
