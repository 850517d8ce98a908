/*
 * Feeds each XML format through XMLManager as an in-memory stream and checks what the city
 * database, the cities database and the preferences give back afterwards. Before each test, setUp
 * picks city 7 and opens its database, so parses and assertions share one current-city store. The
 * xml helper builds a complete feed, while cutAfter builds a feed that fails partway, like a
 * dropped download; the tests expect data already stored to survive such a parse. Dates in the
 * feeds are seconds counted from now, and the tests compare them with Date values in milliseconds.
 */
package be.lorrifen.letsgo.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import be.lorrifen.letsgo.TestBackend;

import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.CommentData;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.xml.XMLManager;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.section.enums.MyTownSection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each feed format, parsed by XMLManager into the city database and read back as the screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {

    private Context c;
    private DBObject db;
    /**
     * Taken once per test instance, in seconds because the feeds carry epoch seconds; a feed date
     * of now + 86400 reads back as (now + 86400) * 1000 ms.
     */
    private final long now = System.currentTimeMillis() / 1000;

    /**
     * UTF-8 bytes, so the entity in "Jazz &amp; Blues" and any non-ASCII text reach the parser
     * unchanged.
     */
    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /** A download that breaks off after s. */
    private static InputStream cutAfter(String s) {
        // SequenceInputStream yields all of s first and then asks the second stream, whose read
        // throws. The parser therefore sees a truncated document followed by an IOException, not a
        // clean end of stream.
        return new SequenceInputStream(xml(s), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        });
    }

    @Before
    public void setUp() {
        c = RuntimeEnvironment.getApplication();
        // The city is written before the database is fetched, because getCurrentCityDB is given
        // only the context.
        new PreferencesTool(c).setCurrentCity(7);
        db = DBObject.getCurrentCityDB(c);
        // Opened before every test and never closed here, so each test method can read and write
        // straight away.
        db.open();
    }

    @Test
    public void citiesFillCountriesRegionsAndCities() {
        CityDBObject cities = new CityDBObject(c);
        cities.open();
        // One country holding two regions with one city each; Spa has no level, address or
        // villages, which exercises the defaults.
        XMLManager.parseCities(c, cities, xml("<cities><country id=\"1\" name=\"Belgium\" flag=\"http://h/be.png\" regionName=\"Province\">"
                + "<region id=\"10\" name=\"Namur\" flag=\"\"><city id=\"7\" name=\"Dinant\" coordinates=\"50.26/4.91\" radius=\"5\" flag=\"http://h/7.png\" level=\"2\">"
                + "<address>Rue 1</address><villages>Anseremme, Bouvignes</villages></city></region>"
                + "<region id=\"11\" name=\"Liege\" flag=\"\"><city id=\"8\" name=\"Spa\" coordinates=\"50.49/5.86\" radius=\"3\" flag=\"\"/></region>"
                + "</country></cities>"));
        City city = cities.getCity(7);
        assertEquals("Dinant", city.getName());
        assertEquals(2, city.getCertificationLevel());
        assertEquals(50.26, city.getLatLng().latitude, 1e-9);
        // The feed radius of 5 comes back as 5000 m, so radius is read in kilometres.
        assertEquals(5000, city.getRadiusInMeter(), 1e-9);
        assertEquals("http://h/7.png", city.getFlag());
        StringBuilder villages = new StringBuilder();
        for (String v : city.getVillages()) villages.append(v).append(';');
        // "Anseremme, Bouvignes" splits into two names with no leading space on the second, so the
        // separator is a comma followed by trimming.
        assertEquals("Anseremme;Bouvignes;", villages.toString());
        assertEquals("a city without level gets level 1", 1, cities.getCity(8).getCertificationLevel());
        // Country 1 counts both cities even though they sit in different regions.
        assertEquals(2, cities.getCities(1).size());
        assertEquals(2, cities.getRegions(1).size());
    }

    @Test
    public void eventsWithCategoriesAndPromotions() {
        String events = "<events><categories><category id=\"3\" name=\"Concerts\"/><category id=\"4\" name=\"Unused\"/></categories>"
                + "<event id=\"21\" title=\"Jazz &amp; Blues\" startDate=\"" + (now + 86400) + "\" endDate=\"" + (now + 90000) + "\" image=\"http://h/e21.png\""
                + " linkedLocation=\"#100\" hashTag=\"210\" author=\"Town\" category_1=\"3\" category_2=\"0\" coordinates=\"50.1/4.9\" price=\"2/5\""
                + " email=\"a@b.c\" phone=\"012\" priceInfo=\"\" childrenForbidden=\"0\"><description>Music</description><information>Info</information><address>Square</address></event>"
                + "</events>";
        XMLManager.parseEvents(c, db, xml(events));
        // parseOneEvent takes no database; it reads the same feed and returns a single Event for
        // preview, here the only one.
        assertEquals("the preview reads the same file", "Jazz & Blues", XMLManager.parseOneEvent(c, xml(events)).getName());
        Event e = db.getEventFromHashTag(210);
        assertEquals(21, e.getId());
        assertEquals("Jazz & Blues", e.getName());
        assertEquals((now + 86400) * 1000, e.getStartDate().getTime());
        assertEquals("#100", e.getLinkedLocation());
        assertEquals(5f, e.getAdultPrice(), 0f);
        assertEquals(2f, e.getChildPrice(), 0f);
        assertEquals("Music", e.getDescription());
        assertEquals(1, db.getEventsForCategory(3).size());
        assertEquals("categories that no event uses are dropped", 1, db.getEventCategories().size());

        // The promotion runs from 60 s before now to 60 s after, with frequency 2.
        XMLManager.parseEventsAds(c, db, xml("<promotions><promotion id=\"1\" event_id=\"21\" image=\"http://h/ad.png\" startDate=\"" + (now - 60)
                + "\" endDate=\"" + (now + 60) + "\" frequency=\"2\"/></promotions>"));
        // At now the promotion is inside its window, and its event appears twice in the list, once
        // per frequency unit.
        assertEquals("an active promotion shows frequency times", 2, db.getPromotedEvents(now, false).size());
        // An hour later the window has closed, so nothing is promoted.
        assertEquals(0, db.getPromotedEvents(now + 3600, false).size());
    }

    @Test
    public void placesWithSchedulesAndPromotions() {
        // The schedule attribute holds seven '|'-separated days, open only on the first (9:00 to
        // 18:00); a schedule child element also gives data for weekday 1.
        XMLManager.parsePlaces(c, db, xml("<places><category id=\"5\" name=\"Museums\"/>"
                + "<place id=\"100\" name=\"Museum\" image=\"http://h/p100.png\" author=\"\" category_1=\"5\" category_2=\"0\" category_3=\"0\" hashTag=\"100\""
                + " coordinates=\"50.2/4.9\" schedule=\"open9:00,18:00|closed|closed|closed|closed|closed|closed\" website=\"\" email=\"m@m.m\" phone=\"081\">"
                + "<description>Old things</description><address>Street</address><schedule weekday=\"1\" open=\"9:00\" close=\"18:00\"/></place>"
                + "<place id=\"101\" name=\"Town hall\" image=\"\" author=\"\" category_1=\"-1\" category_2=\"0\" category_3=\"0\" hashTag=\"1\" coordinates=\"\" schedule=\"\"/>"
                + "</places>"));
        Place p = db.getPlaceForHashTag(100);
        assertEquals("Museum", p.getName());
        assertEquals("081", p.getContactPhone());
        assertTrue(p.hasValidSchedule());
        // The time is in minutes since midnight: 10 * 60 = 600 (10:00) falls within 540 to 1080 on
        // day 0, and day 1 is "closed".
        assertTrue(p.isOpen(0, 10 * 60, false));
        assertFalse(p.isOpen(1, 10 * 60, false));
        assertTrue(db.getPlaceForId(100).getSchedule().hasData(1));
        // Town hall has category_1 = -1, and its stored id becomes -101, the negated feed id. It
        // is also the place that makes hasCityHouse true below.
        assertEquals("a negative first category stores a negative id", -101, db.getPlaceForHashTag(1).getId());
        assertTrue(db.hasCityHouse());
        assertFalse(db.hasTourismHouse());

        XMLManager.parsePlacesAds(c, db, xml("<promotions><promotion id=\"1\" place_and_shop_id=\"100\" image=\"http://h/pad.png\" startDate=\"" + (now - 60)
                + "\" endDate=\"" + (now + 60) + "\" frequency=\"1\"/></promotions>"));
        assertEquals(100, db.getPromotedPlaces(now, false).get(0).getSourceId().intValue());

        // A plain stream that ends before the document closes, with no IOException; the earlier
        // places must still be readable afterwards.
        XMLManager.parsePlaces(c, db, xml("<places><place id=\"102\" name=\"Mill\""));
        assertEquals("a places file cut short keeps the stored places", "Museum", db.getPlaceForHashTag(100).getName());
        // The first place has an empty id and the second is complete, so skipping the bad entry
        // must not stop the parser from reading the rest.
        XMLManager.parsePlaces(c, db, xml("<places><place id=\"\" name=\"Bridge\" category_1=\"5\" category_2=\"0\" category_3=\"0\" hashTag=\"103\"/>"
                + "<place id=\"102\" name=\"Mill\" image=\"\" author=\"\" category_1=\"5\" category_2=\"0\" category_3=\"0\" hashTag=\"102\" coordinates=\"\" schedule=\"\"/></places>"));
        assertNull("a place without id is skipped", db.getPlaceForHashTag(103));
        assertEquals("Mill", db.getPlaceForHashTag(102).getName());
    }

    @Test
    public void slideshowImageBrokenOffMidwayIsNotKept() {
        // TestBackend.cutOff supplies a URL whose download stops partway, and the image file must
        // not remain under the city's slideshow directory.
        XMLManager.parseSlideshow(c, db, xml("<slideshow><image url=\"" + TestBackend.cutOff("slide.png") + "\"/></slideshow>"));
        assertFalse("an image broken off midway is not kept", new File(new File(CitiesFilesManager.getCurrentCityFilesDir(c), "slideshow"), "slide.png").exists());
    }

    @Test
    public void newsRemarkablePlacesAndInformations() {
        XMLManager.parseNews(c, db, xml("<news><category id=\"2\" name=\"Works\"/>"
                + "<new id=\"31\" title=\"Road closed\" image=\"http://h/n31.png\" date=\"" + now + "\" position=\"1\" category=\"2\" hashTag=\"310\" headline=\"1\" headline_position=\"1\"><description>Detour</description></new>"
                + "<new id=\"32\" title=\"Fair\" image=\"\" date=\"" + (now - 10) + "\" position=\"2\" category=\"2\" hashTag=\"320\" headline=\"0\" headline_position=\"0\"/>"
                + "</news>"));
        News n = db.getNewsForHashTag(310);
        assertEquals("Road closed", n.getTitle());
        assertEquals("Detour", n.getDescription());
        assertEquals(2, db.getAllNews().size());
        // Only news 31 has headline="1".
        assertEquals(1, db.getHeadlineNews().size());
        assertEquals("Works", db.getNewsCategory(2).getName());
        // A second full news parse: afterwards news 31 and 32 are gone and only 34 remains, so a
        // parse replaces the stored news rather than merging with it.
        XMLManager.parseNews(c, db, xml("<news><new id=\"\" title=\"Broken\" image=\"\" date=\"" + now + "\" position=\"1\" category=\"2\" hashTag=\"330\" headline=\"0\" headline_position=\"0\"/>"
                + "<new id=\"34\" title=\"Concert\" image=\"\" date=\"" + now + "\" position=\"2\" category=\"2\" hashTag=\"340\" headline=\"0\" headline_position=\"0\"/></news>"));
        assertEquals("a news without id is skipped", 1, db.getAllNews().size());
        assertEquals("Concert", db.getNewsForHashTag(340).getTitle());

        XMLManager.parseRemarkablePlaces(c, db, xml("<visits><category id=\"9\" name=\"Churches\"/>"
                + "<place id=\"41\" name=\"Collegiate\" hashTag=\"410\" commentCounter=\"3\" shortPitch=\"Gothic\" category=\"9\" coordinates=\"50.26/4.91\" image_1=\"http://h/r1.png\" image_2=\"http://h/r2.png\">"
                + "<address>Place</address><historical>Built long ago</historical></place>"
                + "<ride id=\"51\" title=\"Walk\" file_1=\"http://h/walk.pdf\" file_2=\"http://h/walk.gpx\"><description>Easy</description></ride>"
                + "</visits>"));
        RemarkablePlace rp = db.getRemarkablePlaceForHashtag(410);
        assertEquals("Collegiate", rp.getName());
        assertEquals(3, rp.getCommentsCount());
        assertEquals("Built long ago", rp.getHistorical());
        // The index is zero-based, so index 1 is image_2.
        assertEquals("http://h/r2.png", rp.getImage(1));
        assertEquals("Churches", db.getRemarkablePlaceCategory(9));
        // File index 1 is file_2, the .gpx link.
        assertEquals("http://h/walk.gpx", db.getRide(51).getFile(1));
        XMLManager.parseRemarkablePlaces(c, db, cutAfter("<visits><place id=\"42\" name=\"Mill\" hashTag=\"420\" category=\"9\" coordinates=\"50.2/4.9\"/>"));
        assertEquals("a download cut short keeps the stored places", "Collegiate", db.getRemarkablePlaceForHashtag(410).getName());
        // Tower has category="" and is skipped, while Mill in the same feed is stored.
        XMLManager.parseRemarkablePlaces(c, db, xml("<visits><place id=\"43\" name=\"Tower\" hashTag=\"430\" category=\"\" coordinates=\"50.2/4.9\"/>"
                + "<place id=\"42\" name=\"Mill\" hashTag=\"420\" category=\"9\" coordinates=\"50.2/4.9\"/></visits>"));
        assertNull("a place without category is skipped", db.getRemarkablePlaceForHashtag(430));
        assertEquals("Mill", db.getRemarkablePlaceForHashtag(420).getName());

        // The administration's schedule marks all seven days closed. The college member's name
        // comes from firstname and lastname, and the service has no schedule element.
        XMLManager.parseInformations(c, db, xml("<infos><communalAdministration image=\"\" email=\"town@x.be\" website=\"\" phone=\"1\" coordinates=\"50.1/4.8\">"
                + "<address>Hall</address><schedule>closed|closed|closed|closed|closed|closed|closed</schedule></communalAdministration>"
                + "<communalCollege><member id=\"1\" title=\"Mayor\" firstname=\"Ann\" lastname=\"Smith\" image=\"\"/></communalCollege>"
                + "<communalServices><service id=\"7\" name=\"Library\"><address>Books st</address></service></communalServices></infos>"));
        assertEquals("town@x.be", db.getCommunnalMailAddress());
        // The member name is firstname and lastname joined by one space.
        assertEquals("Ann Smith", db.getInformations(MyTownSection.COLLEGE).get(0).getName());
        GlobalInformation service = db.getInformations(MyTownSection.SERVICES).get(0);
        assertEquals("Library", service.getName());
        // A service without a schedule element gives an empty string, not null.
        assertEquals("", service.getSchedule());
        // getDBId is the key for a second lookup that returns the full record, including the
        // address.
        assertEquals("Books st", db.getGlobalInformation(service.getDBId()).getAddress());
    }

    @Test
    public void slideshowImagesAndSettings() {
        TestBackend.start(); // the slideshow parser reads Constants
        // The setting named "unknown" with an empty value must not stop the parse; scrollAutoTime
        // is stored as the int 7 in the default shared preferences.
        XMLManager.parseSlideshow(c, db, xml("<slideshow><image url=\"http://127.0.0.1:1/s1.png\"/>"
                + "<setting name=\"unknown\" value=\"\"/><setting name=\"scrollAutoTime\" value=\"7\"/></slideshow>"));
        // The database keeps the last path segment of each image URL, not the whole URL.
        assertEquals(List.of("s1.png"), db.getSlideshowImages());
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(c).getInt("scrollAutoTime", 0));
        // The cut-off feed names a new image, s2.png, but the list stays exactly as it was.
        XMLManager.parseSlideshow(c, db, cutAfter("<slideshow><image url=\"http://127.0.0.1:1/s2.png\"/>"));
        assertEquals("a download cut short keeps the stored images", List.of("s1.png"), db.getSlideshowImages());
    }

    @Test
    public void commentsNotificationsRecentAndTimestamps() {
        // Comments are returned as a list and not stored; the element text becomes the comment
        // text.
        List<CommentData> comments = XMLManager.parseComments(c, xml("<comments><comment id=\"5\" author=\"Bob\" timestamp=\"" + now + "\">Nice view</comment></comments>"));
        assertEquals(1, comments.size());
        assertEquals("Nice view", comments.get(0).getText());
        assertEquals("Bob", comments.get(0).getAuthor());
        assertEquals(now * 1000, comments.get(0).getTimestamp().getTime());

        assertEquals("Market", XMLManager.parseNotifications(xml("<n><notification id=\"1\" date=\"" + now + "\" title=\"Market\"><message>Today</message></notification></n>")).get(0).getTitle());
        // Hashtags from event and place elements are returned in document order; "x" is not a
        // number and is left out.
        assertEquals(List.of(210, 100), XMLManager.parseRecent(xml("<r><event hashtag=\"210\"/><place hashtag=\"100\"/><new hashtag=\"x\"/></r>")));

        // The "events" entry maps to DATA_EVENTS, and the news entry, whose timestamp is empty, is
        // left out of the map.
        Map<String, String> ts = XMLManager.parseTimestamps(xml("<t><time data=\"events\" timestamp=\"5\"/><time data=\"news\" timestamp=\"\"/></t>"));
        assertEquals("5", ts.get(PreferencesTool.DATA_EVENTS));
        assertFalse(ts.containsKey(PreferencesTool.DATA_NEWS));
        PreferencesTool prefs = new PreferencesTool(c);
        assertTrue("an unknown key is always newer", prefs.isMoreRecentDataTimestamp(PreferencesTool.DATA_EVENTS, "5"));
        // putDataTimestamp returns true when it stores the value, here because nothing was stored
        // for the key before.
        assertTrue(prefs.putDataTimestamp(PreferencesTool.DATA_EVENTS, "5"));
        assertFalse("an equal timestamp is not newer", prefs.isMoreRecentDataTimestamp(PreferencesTool.DATA_EVENTS, "5"));
        // "6" counts as newer than the stored "5".
        assertTrue(prefs.isMoreRecentDataTimestamp(PreferencesTool.DATA_EVENTS, "6"));
        // A non-numeric candidate such as "abc" is never treated as newer.
        assertFalse(prefs.isMoreRecentDataTimestamp(PreferencesTool.DATA_EVENTS, "abc"));
        // "4" is older than the stored "5", so it is refused and the call returns false.
        assertFalse("an older timestamp is not stored", prefs.putDataTimestamp(PreferencesTool.DATA_EVENTS, "4"));
    }
}
