/*
 * Immutable region record with an id, a country code, a name and a flag string, plus a city
 * counter that callers can raise one at a time.
 */
package be.lorrifen.letsgo.db.dataobjects;

public class Region {
    private int id;
    private int country;
    private String name;
    private String flag;
    private int cityCount;

    public Region(int id, int country, String name, String flag) {
        this.id = id;
        this.country = country;
        this.name = name;
        this.flag = flag;
        // The four-argument form starts the counter at zero; the five-argument form overrides it
        // after delegating here.
        this.cityCount = 0;
    }

    public Region(int id, int country, String name, String flag, int cityCount) {
        this(id, country, name, flag);
        this.cityCount = cityCount;
    }

    /**
     * Placeholder region with id -1 and name "-" for the given country.
     */
    public static Region createEmptyRegion(int country) {
        return new Region(-1, country, "-", "");
    }

    public int getId() {
        return id;
    }

    public int getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }

    public int getCityCount() {
        return cityCount;
    }

    public void incCityCount() {
        this.cityCount++;
    }

    @Override
    public String toString() {
        return "Region{" +
                "id=" + id +
                ", country=" + country +
                ", name='" + name + '\'' +
                ", flag='" + flag + '\'' +
                ", cityCount=" + cityCount +
                '}';
    }
}
