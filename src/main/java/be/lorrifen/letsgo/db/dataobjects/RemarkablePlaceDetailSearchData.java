/*
 * Collects optional search criteria for remarkable places: name, keyword, maximum distance and
 * three category codes. Each criterion uses a sentinel for "not set": null for the strings, -1 for
 * distance and 0 for the categories. The has* methods test these sentinels, and hasData reports
 * whether any filter is active.
 */
package be.lorrifen.letsgo.db.dataobjects;

import java.io.Serializable;

public class RemarkablePlaceDetailSearchData implements Serializable {
    private static final long serialVersionUID = 7030580232828260817L;
    private String name;
    private String keyword;
    private int maxDistance;
    private int category_1;
    private int category_2;
    private int category_3;

    public RemarkablePlaceDetailSearchData() {
        // Every criterion starts at its "not set" sentinel.
        name = null;
        keyword = null;
        maxDistance = -1;
        category_1 = 0;
        category_2 = 0;
        category_3 = 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setCategory_1(int category_1) {
        this.category_1 = category_1;
    }

    public void setCategory_2(int category_2) {
        this.category_2 = category_2;
    }

    public void setCategory_3(int category_3) {
        this.category_3 = category_3;
    }

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public int getCategory_1() {
        return category_1;
    }

    public int getCategory_2() {
        return category_2;
    }

    public int getCategory_3() {
        return category_3;
    }

    public boolean hasName() {
        return (this.name != null);
    }

    public boolean hasKeyword() {
        return (this.keyword != null);
    }

    public boolean hasDistance() {
        // Only a positive distance counts, so 0 and the default -1 both mean no distance filter.
        return (this.maxDistance > 0);
    }

    public boolean hasCategory1() {
        return (this.category_1 != 0);
    }

    public boolean hasCategory2() {
        return (this.category_2 != 0);
    }

    public boolean hasCategory3() {
        return (this.category_3 != 0);
    }

    public boolean hasData() {
        // True when any text or category criterion is set, or a positive distance.
        return (hasDataNoDist() || this.hasDistance());
    }

    public boolean hasDataNoDist() {
        // Name, keyword and categories only; the distance filter is left out.
        return (this.hasName() || this.hasKeyword() || this.hasCategory1() || this.hasCategory2() || this.hasCategory3());
    }
}
