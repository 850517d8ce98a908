package be.lorrifen.letsgo.db.dataobjects;

import java.io.Serializable;

/**
 * This class is a simple data container that contains all the parameters that a user is 
 * interested in when he want to search a special event.
 * This class also have some utility method that will help determine the focus of the user
 * by determining for instance if he wants the data to be checked.
 */
public class EventDetailSearchData implements Serializable {
    /**
     * Useful for saving the object
     */
    private static final long serialVersionUID = -1136446785493455069L;

    private String name, location, keyword;
    private int maxDistance;
    private long startDate, endDate;
    private float adultMaxPrice, childMaxPrice;
    private int category_1, category_2, category_3;

    /**
     * null and -1 mean "not set", and every has* method tests against these defaults. Setting a
     * field back to them removes that filter.
     */
    public EventDetailSearchData() {
        name = null; location = null; keyword = null;
        maxDistance = -1; startDate = -1; endDate = -1;
        adultMaxPrice = -1; childMaxPrice = -1;

        category_1 = -1; category_2 = -1; category_3 = -1;
    }

    // SETTERS
    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * Sets the highest price that the user want to have
     * @param adultMaxPrice the maximum price for the AdultTicket
     */
    public void setAdultMaxPrice(float adultMaxPrice) { this.adultMaxPrice = adultMaxPrice; }

    public void setChildMaxPrice(float childMaxPrice) { this.childMaxPrice = childMaxPrice; }

    /**
     * Flags the price so that the user want to have a constraint on the event cost
     * regarding he must be able to pay for all tickets
     */
    public void setFreeForAll() {
        // A max price of 0 means only free events, because the query keeps rows priced at or below
        // the max.
        adultMaxPrice = 0;
        childMaxPrice = 0;
    }

    /**
     * Flags the price so that the user want to have a constraint on the event cost
     * regarding he wants his kid to be able to go for free
     */
    public void setFreeForChild() { childMaxPrice = 0; }

    public void setCategory_1(int category_1) {
        this.category_1 = category_1;
    }

    public void setCategory_2(int category_2) {
        this.category_2 = category_2;
    }

    public void setCategory_3(int category_3) {
        this.category_3 = category_3;
    }

    // GETTERS
    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public float getAdultMaxPrice() {
        return adultMaxPrice;
    }

    public float getChildMaxPrice() { return childMaxPrice; }

    public int getCategory_1() {
        return category_1;
    }

    public int getCategory_2() {
        return category_2;
    }

    public int getCategory_3() {
        return category_3;
    }

    // SEEKERS
    /**
     * Is set by the user in order that the app looks for events that as the name
     * provided by user in name
     * @return true if the user want to take name into account or not
     */
    public boolean hasName() {
        return name != null;
    }

    /**
     * Is set by the user in order that the app looks for events that are linked to the
     * location defined by the user
     * @return true if the user want to get events that have LinkedLocation=location
     */
    public boolean haslocation() {
        return location != null;
    }

    /**
     * Is set by the user in order to look for the given keyword in some fields
     * @return true if the user want to take keyword into account or not
     */
    public boolean hasKeyword() {
        return keyword != null;
    }

    /**
     * Is set by the user in order to look for distance in the query
     * @return true if the user want to take distance into account or not
     */
    public boolean hasDistance() { return maxDistance > 0; }

    /**
     * Is set by the user in order that the app looks for events that are held between
     * dateFrom and dateTo which are both set by the user.
     * @return true if the user want to take into account events between two dates
     */
    public boolean hasDateInterval(){
        // True only when both dates are positive and the end is strictly after the start.
        return startDate > 0 && endDate > startDate;
    }

    public boolean hasStartDate() {
        // 0 and any negative value count as unset, so the sentinel is not only -1.
        return startDate > 0;
    }

    public boolean hasEndDate() {
        return endDate > 0;
    }

    public boolean hasAdultPrice() {
        // Only exactly -1 counts as unset. Other negative values still add a price condition.
        return adultMaxPrice != -1;
    }

    public boolean hasChildPrice() {
        return childMaxPrice != -1;
    }

    /**
     * Returns the value that was set by {@link #setFreeForChild()} before this call
     */
    public boolean isFreeForChild() {
        return childMaxPrice == 0;
    }

    /**
     * Returns the value that was set by {@link #setFreeForAll()} before this call
     */
    public boolean isFreeForAdults() {
        return adultMaxPrice == 0;
    }

    /**
     * Is set by the user in order to only see event held by the chosen category
     * @return true if the user want to take the category into account or not
     */
    public boolean hasCategory1() {
        // Category ids must be positive. 0 and -1 both mean no category.
        return category_1 > 0;
    }

    public boolean hasCategory2() {
        return category_2 > 0;
    }

    public boolean hasCategory3() {
        return category_3 > 0;
    }

    /**
     * Tells whether the user want the data to be check or not, that is either if he wants
     * the distance to be computed or if any other filter on the data is present.
     * @return true if one of the previous parameters is given by the user.
     */
    public boolean hasData() {
        return hasDataNoDist() || hasDistance();
    }

    public boolean hasDataNoDist() {
        // Covers every filter except distance. The event query builder returns an unfiltered query
        // when this is false.
        return (hasName() || haslocation() || hasKeyword() || hasStartDate() || hasEndDate() ||
                hasAdultPrice() || hasChildPrice() ||
                hasCategory1() || hasCategory2() || hasCategory3());
    }
}
