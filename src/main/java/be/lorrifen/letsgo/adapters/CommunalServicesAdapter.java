package be.lorrifen.letsgo.adapters;

import android.content.Context;

import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;

import java.util.List;

/**
 * List adapter for the communal services: the council rows (a service has no phone or email, so
 * those lines stay hidden). The item id is the local _id, which DBObject.getGlobalInformation
 * reads.
 */
public class CommunalServicesAdapter extends CommunalCouncilAdapter {

    public CommunalServicesAdapter(Context ctx, List<GlobalInformation> list) {
        super(ctx, list);
    }

    @Override
    public long getItemId(int i) {
        return ((GlobalInformation) getItem(i)).getDBId();
    }
}
