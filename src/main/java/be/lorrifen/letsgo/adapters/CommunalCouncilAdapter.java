/*
 * Shows GlobalInformation entries as item_communal_council rows with name, address, phone and
 * email, using a ViewHolder cached in each inflated row's tag. Address, phone and email are each
 * hidden when their value is the empty string and shown otherwise. Both branches run on every
 * bind, so a recycled row does not keep the visibility of the item it showed before. These three
 * getters must not return null, since equals is called on their results.
 */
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

public class CommunalCouncilAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GlobalInformation> data;

    public CommunalCouncilAdapter(Context ctx, List<GlobalInformation> list) {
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
        // The entry's own id doubles as the list row id.
        return data.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        // A new row is inflated only when there is nothing to recycle, and its looked-up views are
        // kept in the holder so that later binds skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_communal_council, null);
            vh.name = (TextView)convertView.findViewById(R.id.textViewName);
            vh.address = (TextView)convertView.findViewById(R.id.textViewAddress);
            vh.phone = (TextView)convertView.findViewById(R.id.textViewPhone);
            vh.email = (TextView)convertView.findViewById(R.id.textViewEmail);
            vh.llAddress = (LinearLayout)convertView.findViewById(R.id.linearLayoutAddress);
            vh.llPhone = (LinearLayout)convertView.findViewById(R.id.linearLayoutPhone);
            vh.llMail = (LinearLayout)convertView.findViewById(R.id.linearLayoutEmail);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        // Text is set even when a value is empty, so a hidden section carries no stale text from
        // an earlier item.
        GlobalInformation data_i = data.get(i);
        vh.name.setText(data_i.getName());
        vh.address.setText(data_i.getAddress());
        vh.email.setText(data_i.getEmail());
        vh.phone.setText(data_i.getPhone());
        if(data_i.getAddress().equals("")) {
            vh.llAddress.setVisibility(View.GONE);
        } else {
            vh.llAddress.setVisibility(View.VISIBLE);
        }
        if(data_i.getPhone().equals("")) {
            vh.llPhone.setVisibility(View.GONE);
        } else {
            vh.llPhone.setVisibility(View.VISIBLE);
        }
        if(data_i.getEmail().equals("")) {
            vh.llMail.setVisibility(View.GONE);
        } else {
            vh.llMail.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView address;
        TextView phone;
        TextView email;
        LinearLayout llAddress;
        LinearLayout llPhone;
        LinearLayout llMail;
    }

}
