/*
 * Holds a ride's name, id, description and up to MAX_RIDES file names, stored in fixed slots 0..4.
 */
package be.lorrifen.letsgo.db.dataobjects;

public class RideData {

    public static final int MAX_RIDES = 5;

    private String name;
    private String[] files;
    private String description;
    private int id;

    public RideData(String name, int id) {
        files = new String[MAX_RIDES];
        this.name = name;
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getFile(int id) {
        // An out-of-range id returns "", while an in-range slot that was never set returns null.
        if (id >= 0 && id < MAX_RIDES) {
            return files[id];
        } else {
            return "";
        }
    }

    public void setFile(int id, String file) {
        // Unlike getFile, an invalid slot here throws instead of being ignored.
        if (id < 0 || id >= MAX_RIDES) {
            throw new IndexOutOfBoundsException("Index out of range");
        }
        files[id] = file;
    }

    public int getId() {
        return id;
    }

}
