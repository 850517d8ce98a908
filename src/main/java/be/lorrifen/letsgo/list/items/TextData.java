package be.lorrifen.letsgo.list.items;

import be.lorrifen.letsgo.list.ListAdaptable;

/**
 * A list row showing one text (see TextHolder).
 */
public class TextData implements ListAdaptable {

    private String text;

    public TextData(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getId() {
        return -1; // This item is not from the database, we id to -1
    }
}
