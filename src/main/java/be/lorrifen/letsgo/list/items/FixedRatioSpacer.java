package be.lorrifen.letsgo.list.items;

import be.lorrifen.letsgo.list.ListAdaptable;

/**
 * Empty list row whose height follows its width by an aspect ratio (see FixedRatioSpacerHolder).
 */
public class FixedRatioSpacer implements ListAdaptable {

    private float ratio;

    public FixedRatioSpacer(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * The row is not from the database. Its id is 0 because a tapped row sends its id to a
     * detail screen, and the detail screens close at once for id 0.
     */
    @Override
    public int getId() {
        return 0;
    }
}
