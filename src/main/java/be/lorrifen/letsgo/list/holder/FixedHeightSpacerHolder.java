/*
 * Gives a list a blank row of a set height. The constructor inflates the spacer layout, keeps its
 * LinearLayout and passes the item to setData, which can be called again with a new item when the
 * row is recycled. Only FixedHeightSpacer items are accepted, settings are ignored, and getId
 * reports -1 because the row has no database record.
 */
package be.lorrifen.letsgo.list.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;
import be.lorrifen.letsgo.list.items.FixedHeightSpacer;

import java.util.Map;

public class FixedHeightSpacerHolder extends AbstractListHolder implements ListAdaptable {

    private LinearLayout spacer;

    public FixedHeightSpacerHolder(LayoutInflater inflater, FixedHeightSpacer data) throws UnsupportedDataException {
        // Create view
        View view = inflater.inflate(R.layout.item_fixed_height_spacer, null);
        setView(view);

        // Get views
        spacer = (LinearLayout) view.findViewById(R.id.fixedHeightLinearLayoutSpacer);

        // Set data
        setData(data);
    }

    @Override
    public void setSettings(Map settings) {

    }

    @Override
    public boolean supportsData(ListAdaptable data){
        return data instanceof FixedHeightSpacer;
    }

    @Override
    public void setData(ListAdaptable data) throws UnsupportedDataException {
        // Any other item type is rejected here, so the cast to FixedHeightSpacer below cannot
        // fail.
        if (!supportsData(data)){
            throw new UnsupportedDataException("This holder must contain a spacer !");
        }

        // Set height
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(((FixedHeightSpacer) data).getHeight()));;
        // The width always matches the parent, and any fractional part of the height is dropped by
        // the int cast.
        spacer.setLayoutParams(params);
    }

    @Override
    public int getId() {
        return -1; // This item is not from the database, we id to -1
    }
}
