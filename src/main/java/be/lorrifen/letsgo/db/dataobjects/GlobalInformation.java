/*
 * Holds one entry of the communal information for one of the five types. Setters store whatever
 * they get, null included, and every text getter passes the field through notNull, so a caller
 * always receives a String. The entry carries two ids, the server id and the local row id, which
 * are set separately after construction. Its position is two plain doubles that become a LatLng
 * only when asked for.
 */
package be.lorrifen.letsgo.db.dataobjects;

import com.google.android.gms.maps.model.LatLng;

/**
 * One entry of the communal information: type 0 communal administration, 1 college member,
 * 2 council member, 3 service, 4 tourism house. Each type fills only some fields; the text
 * getters return "" for the others, and coordinates default to 0/0.
 */
public class GlobalInformation {

    private int type;
    private int id;
    /**
     * Kept apart from id because screens look entries up by this local row id, not by the server
     * id.
     */
    private int dbId;
    private String address, informations, schedule, scheduleInfo, composition;
    private String title, name, phone, email, image, website;
    private double lat, lng;

    public GlobalInformation(int type) {
        this.type = type;
        // Until setCoordinates is called, getCoordinates gives LatLng(0, 0) rather than null.
        lat = 0;
        lng = 0;
    }

    private static String notNull(String s) {
        // Only the returned value changes; the field itself stays null, so through the getters a
        // field set to null cannot be told apart from one set to "".
        return s == null ? "" : s;
    }

    public int getType() {
        return type;
    }

    /**
     * The server id (column "id").
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The local id (column "_id"), the one DBObject.getGlobalInformation looks up.
     */
    public int getDBId() {
        return dbId;
    }

    public void setDBId(int dbId) {
        this.dbId = dbId;
    }

    public String getAddress() {
        return notNull(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInformations() {
        return notNull(informations);
    }

    public void setInformations(String informations) {
        this.informations = informations;
    }

    public String getSchedule() {
        return notNull(schedule);
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getScheduleInfo() {
        return notNull(scheduleInfo);
    }

    public void setScheduleInfo(String scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public String getComposition() {
        return notNull(composition);
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    public String getTitle() {
        return notNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return notNull(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return notNull(phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return notNull(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return notNull(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getWebsite() {
        return notNull(website);
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public LatLng getCoordinates() {
        // Builds a new LatLng on each call from the stored pair; LatLng keeps latitude within
        // -90..90 and wraps longitude, so a stored 190 comes back as -170.
        return new LatLng(lat, lng);
    }

    /**
     * Both values are always replaced together, so latitude and longitude can't come from
     * different updates.
     */
    public void setCoordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
