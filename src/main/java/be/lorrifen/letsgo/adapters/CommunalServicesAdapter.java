package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;

import java.util.List;

/**
 * List adapter for communal services, on the council row: a name, plus an address line that is
 * hidden when empty. Services have no phone or email, so those lines stay hidden.
 */
public class CommunalServicesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GlobalInformation> data;

    public CommunalServicesAdapter(Context ctx, List<GlobalInformation> list) {
        data = list;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The local id ("_id"), the one DBObject.getGlobalInformation looks up for the detail
        // screen.
        return data.get(i).getDBId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_communal_council, null);
            vh.name = (TextView)convertView.findViewById(R.id.textViewName);
            vh.address = (TextView)convertView.findViewById(R.id.textViewAddress);
            vh.llAddress = (LinearLayout)convertView.findViewById(R.id.linearLayoutAddress);
            convertView.findViewById(R.id.linearLayoutPhone).setVisibility(View.GONE);
            convertView.findViewById(R.id.linearLayoutEmail).setVisibility(View.GONE);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        GlobalInformation data_i = data.get(i);
        vh.name.setText(data_i.getName());
        vh.address.setText(data_i.getAddress());
        // Both branches set visibility because a recycled row keeps the state from its previous
        // item.
        if(data_i.getAddress().equals("")) {
            vh.llAddress.setVisibility(View.GONE);
        } else {
            vh.llAddress.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView address;
        LinearLayout llAddress;
    }

}
