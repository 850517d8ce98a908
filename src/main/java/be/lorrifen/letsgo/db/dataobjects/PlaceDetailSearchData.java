/*
 * Collects optional search criteria for places: name, keyword, maximum distance, three category
 * codes, per-day opening filters and an "open now" time. Each criterion has a sentinel that means
 * not set: null strings, distance -1, category 0, day flag false, and time -1. The has* methods
 * test for these sentinels, and hasData combines them to tell whether any filter is active.
 */
package be.lorrifen.letsgo.db.dataobjects;

import java.io.Serializable;

public class PlaceDetailSearchData implements Serializable {
    private static final long serialVersionUID = -1136446785493455069L;
    private String name;
    private String keyword;
    private int maxDistance;
    private int category_1;
    private int category_2;
    private int category_3;
    private boolean[] openDays;
    private int[] openTimes;
    private int openNowTime;

    /**
     * Every criterion starts at its "not set" sentinel, and all seven days start unflagged with
     * time -1.
     */
    public PlaceDetailSearchData() {
        name = null;
        keyword = null;
        maxDistance = -1;
        category_1 = 0;
        category_2 = 0;
        category_3 = 0;
        openDays = new boolean[7];
        openTimes = new int[7];
        openNowTime = -1;
        for (int i=0; i<7; i++) {
            openDays[i] = false;
            openTimes[i] = -1;
        }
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
        // Only a positive distance counts, so both 0 and the default -1 mean no distance filter.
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

    public void setOpenNowTime(int time) {
        openNowTime = time;
    }

    public void setOpenDay(int day, boolean open) {
        this.openDays[day] = open;
    }

    public boolean isOpen(int day) {
        return openDays[day];
    }

    public boolean hasOpenTime(int day) {
        // A stored time counts only when its day is also flagged open.
        return (openDays[day] && openTimes[day] != -1);
    }

    public int getOpenTime(int day) {
        // Returns -1 for an unflagged day, even if a time was stored for it.
        return (openDays[day]) ? openTimes[day] : -1;
    }

    public void setOpenTime(int day, int time) {
        // Setting a real time also flags the day open; passing -1 clears the time but leaves the
        // flag as it was.
        openTimes[day] = time;
        if (time != -1) {
            openDays[day] = true;
        }
    }

    /**
     * True when an "open now" time is set or any day is flagged, even if that day has no specific
     * time.
     */
    public boolean hasTime() {
        if (openNowTime == -1) {
            for (boolean openDay : openDays) {
                if (openDay)
                    return true;
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean hasOpenNowTime() {
        return (openNowTime != -1);
    }

    public int getOpenNowTime() {
        return this.openNowTime;
    }

    /**
     * True if any criterion is set, including distance or any time filter.
     */
    public boolean hasData() {
        return (hasDataNoDistTime() || this.hasDistance() || this.hasTime());
    }

    /**
     * Considers only name, keyword and categories, ignoring distance and time filters.
     */
    public boolean hasDataNoDistTime() {
        return (this.hasName() || this.hasKeyword() || this.hasCategory1() || this.hasCategory2() || this.hasCategory3());
    }
}
