/*
 * Describes a country for list display through ListAdaptable, with counters of its regions and
 * cities that callers raise one step at a time. Id 0 is reserved for the unknown country:
 * createEmptyCountry builds one and isEmpty tests for it. regionName is null until set.
 */
package be.lorrifen.letsgo.db.dataobjects;

import be.lorrifen.letsgo.list.ListAdaptable;

public class Country implements ListAdaptable {
    private int id;
    private String name;
    private String flag;
    private int regionCount;
    private int cityCount;

    private String regionName;

    /**
     * Both counters start at zero here, and the five-argument constructor chains through this one
     * before overwriting them.
     */
    public Country(int id, String name, String flag) {
        this.id = id;
        this.name = name;
        this.flag = flag;
        regionCount = 0;
        cityCount = 0;
    }

    public Country(int id, String name, String flag, int regionCount, int cityCount) {
        this(id, name, flag);
        this.regionCount = regionCount;
        this.cityCount = cityCount;
    }

    /**
     * Uses id 0 so that isEmpty is true for the result, with a fixed display name and an empty
     * flag.
     */
    public static Country createEmptyCountry() {
        return new Country(0, "Pays inconnu", "");
    }

    /**
     * Only the id is tested, so any country built with id 0 counts as empty whatever its name.
     */
    public boolean isEmpty() {
        return id == 0;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }

    public int getRegionCount() {
        return regionCount;
    }

    public int getCityCount() {
        return cityCount;
    }

    public void incRegionCount() {
        this.regionCount++;
    }

    public void incCityCount() {
        this.cityCount++;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
