package be.lorrifen.letsgo.db.dataobjects;

/**
 * A category of events, places, news or remarkable places.
 */
public class ItemCategory {

    private int id;
    private String name;

    public ItemCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * ArrayAdapter shows this text, so it is the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
