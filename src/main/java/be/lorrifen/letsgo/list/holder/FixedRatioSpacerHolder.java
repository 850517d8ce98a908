/*
 * Gives a list a blank row whose height follows its width by a set ratio. The constructor inflates
 * the layout, keeps its FixedRatioRelativeLayout and passes the item to setData, which can be
 * called again with a new item when the row is recycled. Only FixedRatioSpacer items are accepted,
 * settings are ignored, and getId reports -1 because the row has no database record.
 */
package be.lorrifen.letsgo.list.holder;

import android.view.LayoutInflater;
import android.view.View;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.component.FixedRatioRelativeLayout;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.list.items.FixedRatioSpacer;

import java.util.Map;

public class FixedRatioSpacerHolder extends AbstractListHolder implements ListAdaptable {

    private FixedRatioRelativeLayout spacer;

    public FixedRatioSpacerHolder(LayoutInflater inflater, FixedRatioSpacer data) throws UnsupportedDataException {
        // Create view
        View view = inflater.inflate(R.layout.item_fixed_ratio_spacer, null);
        setView(view);

        // Get views
        spacer = (FixedRatioRelativeLayout) view.findViewById(R.id.fixedRatioRelativeLayoutSpacer);

        // Set data
        setData(data);
    }

    @Override
    public void setSettings(Map settings) {

    }

    @Override
    public boolean supportsData(ListAdaptable data){
        return data instanceof FixedRatioSpacer;
    }

    @Override
    public void setData(ListAdaptable data) throws UnsupportedDataException {
        // Any other item type is rejected here, so the cast to FixedRatioSpacer below cannot fail.
        if (!supportsData(data)){
            throw new UnsupportedDataException("This holder must contain a spacer !");
        }

        // Set ratio
        this.spacer.setAspectRatio(((FixedRatioSpacer) data).getRatio());

    }

    @Override
    public int getId() {
        return -1; // This item is not from the database, we id to -1
    }
}
