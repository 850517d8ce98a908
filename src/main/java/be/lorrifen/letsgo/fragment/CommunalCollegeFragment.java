/*
 * Lists one kind of town information (college, council or services), chosen by the "section"
 * argument, which defaults to COLLEGE when absent. The rows are read once in onCreateView from the
 * current city's database and handed to the adapter for that section. Only the services list opens
 * a detail screen on tap, and getTitle picks the string resource matching the section.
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
import android.widget.ListView;

import be.lorrifen.letsgo.CommunalServiceActivity;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.adapters.CommunalCollegeAdapter;
import be.lorrifen.letsgo.adapters.CommunalCouncilAdapter;
import be.lorrifen.letsgo.adapters.CommunalServicesAdapter;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.section.enums.MyTownSection;

import java.util.List;

public class CommunalCollegeFragment extends LetsGoTrackingFragment implements TitledView {

	private MyTownSection section;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if(args.containsKey("section")){
			section = (MyTownSection) args.getSerializable("section");
		}else{
			section = MyTownSection.COLLEGE;
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_communal_informations_list, null);
		
		ListView lv = (ListView) view.findViewById(R.id.listViewCommunalInformations);
		// Cleared first so that only the SERVICES branch ends up with a tap handler.
		lv.setOnItemClickListener(null);
		
		DBObject db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
		db.open();
		// One query keyed by the section feeds every branch, and the database is closed before any
		// adapter is built.
		List<GlobalInformation> data = db.getInformations(section);
		db.close();
		switch (section) {
		case COLLEGE:
			lv.setAdapter(new CommunalCollegeAdapter(getActivity(), data));
			break;
			
		case COUNSIL:
			lv.setAdapter(new CommunalCouncilAdapter(getActivity(), data));
			break;
			
		case SERVICES:
			lv.setAdapter(new CommunalServicesAdapter(getActivity(), data));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent i = new Intent(getActivity(), CommunalServiceActivity.class);
					// The tapped row's id, cast to int, is passed as the "id" extra.
					i.putExtra("id", (int) id);
					startActivity(i);
				}
			});
			break;

		// Any other section leaves the list without an adapter, so it shows nothing.
		default:
			break;
		}
		return view;
	}
	
	@Override
	public String getTitle(Context context) {
		// Stays empty for any section other than the three handled below.
		String string = "";
		switch (section) {
		case COLLEGE:
			string=context.getString(R.string.my_town_button_college);
			break;
		case COUNSIL:
			string=context.getString(R.string.my_town_button_counsil);
			break;
		case SERVICES:
			string=context.getString(R.string.my_town_button_services);
			break;
		default:
			break;
		}
		
		return string;
	}
}
