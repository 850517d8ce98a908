/*
 * Holds one ad entry: a URL, the id of the record it points to, and an AdType marking that record
 * as an event, a place or an open slot. No setters exist, so an Ad never changes after it is
 * built.
 */
package be.lorrifen.letsgo.db.dataobjects;

public class Ad {

    public enum AdType {
        EVENT,
        PLACE,
        YOUR_AD_HERE
    }

    /**
     * Title and subtitle default to empty strings, so an ad from the three-argument constructor
     * returns "" from both, not null.
     */
    private String URL, title = "", subTitle = "";
    private Integer sourceId;
    private AdType adType;

    public Ad(String URL, Integer sourceId, AdType adType) {
        this.URL = URL;
        this.sourceId = sourceId;
        this.adType = adType;
    }

    public Ad(String URL, Integer sourceId, AdType adType, String title, String subTitle) {
        this.URL = URL;
        this.sourceId = sourceId;
        this.adType = adType;

        this.title = title;
        this.subTitle = subTitle;
    }

    public String getURL() {
        return URL;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

}
