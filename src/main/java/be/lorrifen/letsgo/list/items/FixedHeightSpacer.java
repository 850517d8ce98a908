package be.lorrifen.letsgo.list.items;

import be.lorrifen.letsgo.list.ListAdaptable;

/**
 * Empty list row of a fixed height in pixels (see FixedHeightSpacerHolder).
 */
public class FixedHeightSpacer implements ListAdaptable {

    private float height;

    public FixedHeightSpacer(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public int getId() {
        return -1; // This item is not from the database, we id to -1
    }
}
