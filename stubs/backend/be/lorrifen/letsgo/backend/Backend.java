/*
 * A stand-in for the LetsGO backend, for tests and the start command: a small HTTP server on
 * 127.0.0.1 that answers the app's API calls (POST /backoffice/API/<name>.php) and serves the
 * files its data names (GET /files/<name>). Replies are built per request from the records in
 * stubs/backend/data/, read once at start; users, tokens, comments, votes and push tokens live in
 * memory. HTTP and multipart form parsing is done by NanoHTTPD.
 */
package be.lorrifen.letsgo.backend;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The data directory holds cities.txt (countries, regions, cities), users.txt, one directory per
 * city id with one file per feed (events.txt, news.txt, ...) and files/ with the images and ride
 * files. A data file is a list of records: a line "kind id" opens one, "key = value" lines fill it,
 * lines starting with # are comments. Dates are "days-from-today [H:MM]" or "@epoch-seconds".
 * Times come from java.time: Robolectric fakes System.currentTimeMillis in the classes it loads.
 */
public class Backend extends NanoHTTPD {

    /** The feeds of a city: the eight timestamp keys, then the notifications. */
    private static final String[] FEEDS = {"events", "eventPromotions", "places", "placePromotions",
            "remarkablePlaces", "news", "slideshow", "informations", "notifications"};
    /**
     * Request paths start with this prefix and end in ".php". serve strips both to get the call
     * name, so "/backoffice/API/getNews.php" becomes "getNews".
     */
    private static final String API = "/backoffice/API/";
    /**
     * Parses the optional time of a date. "H" takes one or two digits, so both "9:00" and "18:30"
     * are read.
     */
    private static final DateTimeFormatter H_MM = DateTimeFormatter.ofPattern("H:mm");

    /**
     * The server made by shared(). It is static, so there is one per class loader.
     */
    private static Backend shared;

    /**
     * Root of the data files. GET /files/ requests are served from its files/ subdirectory.
     */
    private final File dataDir;
    /**
     * Country, region and city records of cities.txt, kept in file order.
     */
    private final List<Rec> geo;
    /**
     * signUp appends to this list. read returns an ArrayList, so it can grow.
     */
    private final List<Rec> users;
    /**
     * Maps a city id to its feeds by name. Only cities listed in cities.txt get an entry. Each
     * entry holds all nine FEEDS names, so lookups by a FEEDS name never miss for a loaded city.
     */
    private final Map<Integer, Map<String, Feed>> cities = new HashMap<>();
    /**
     * Maps a login token to its user id. logIn adds a token; only logOut removes one.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Holds votes as "city/comment_id/userId" strings. Set.add returns false for a key already
     * present, which is how a second vote on the same comment by the same user is refused.
     */
    private final Set<String> votes = new HashSet<>();
    /**
     * Maps a push token to "city/user_id". Registering the same token again overwrites its value.
     */
    private final Map<String, String> pushTokens = new HashMap<>();

    /**
     * Reads the data directory; call start() to listen. Port 0 takes a free port.
     */
    public Backend(File dataDir, int port) throws IOException {
        // Binds to the loopback address only.
        super("127.0.0.1", port);
        this.dataDir = dataDir;
        geo = read(new File(dataDir, "cities.txt"));
        users = read(new File(dataDir, "users.txt"));
        // Every feed starts with the start time as its version. getDataTimestamps reports this
        // time until update or a new comment raises it.
        long now = Instant.now().getEpochSecond();
        // Each city reads all nine feed files. A missing file gives an empty feed, so a city
        // directory may leave out any of them.
        for (Rec city : all(geo, "city")) {
            Map<String, Feed> feeds = new HashMap<>();
            for (String name : FEEDS) {
                feeds.put(name, new Feed(read(new File(dataDir, city.id + "/" + name + ".txt")), now));
            }
            cities.put(city.id, feeds);
        }
    }

    /**
     * One started server per class loader, on a free port, reading stubs/backend/data below the
     * working directory.
     */
    public static synchronized Backend shared() throws IOException {
        // The server is made and started on the first call. Later calls return the same running
        // instance.
        if (shared == null) {
            shared = new Backend(new File("stubs/backend/data"), 0);
            shared.start();
        }
        return shared;
    }

    /**
     * Runs the server until the process ends. Arguments: [port [data directory]].
     */
    public static void main(String[] args) throws Exception {
        // With no arguments the port is 0 and the data directory is the default one. With one
        // argument only the port is set.
        Backend backend = new Backend(new File(args.length > 1 ? args[1] : "stubs/backend/data"),
                args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // Passing false as the second argument keeps the listening thread non-daemon, so the JVM
        // keeps running after main returns.
        backend.start(SOCKET_READ_TIMEOUT, false);
        // Printed after start because with port 0 the real port is only known once the socket is
        // bound.
        System.out.println(backend.getBaseUrl());
    }

    /**
     * The address the app's BASE_URL takes, e.g. "http://127.0.0.1:40123/".
     */
    public String getBaseUrl() {
        // Built from the bound port on each call, so addresses in replies follow the actual port.
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /**
     * Changes one feed of a city with records in the data file syntax: a record of a known kind
     * and id gets the given keys replaced, any other is added. The feed's timestamp grows.
     */
    public synchronized void update(int city, String feed, String records) {
        // The city must be one read at start and the feed one of FEEDS, because both lookups are
        // used without a null test.
        Feed f = cities.get(city).get(feed);
        // parse merges into the live record list, so the next reply already shows the change. A
        // record reopened by kind and id keeps any keys the text does not name.
        parse(records, f.recs);
        // The version is raised so that a timestamp poll sees the change.
        changed(f);
    }

    /**
     * The version always grows, even twice in one second. If it is 1700000000 and now is also
     * 1700000000, it becomes 1700000001. After a pause it jumps to the current time.
     */
    private static void changed(Feed f) {
        f.version = Math.max(f.version + 1, Instant.now().getEpochSecond());
    }

    /**
     * Routes GET /files/ to data files and API calls to answer. Every other path, an unknown call
     * name or a missing file gives 404 Not found.
     */
    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            // For "/files/c1-event-3-event.png" the part after the last "-" is "event.png", read
            // from files/ in the data directory. For this reason, data file names must hold no
            // "-".
            if (uri.startsWith("/files/")) {
                File file = new File(dataDir, "files/" + uri.substring(uri.lastIndexOf('-') + 1));
                // The index 7 is just past "/files/". A further "/" anywhere in the path refuses
                // the request, as does a name that is not an existing file.
                if (uri.indexOf('/', 7) < 0 && file.isFile()) {
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                }
            } else if (uri.startsWith(API) && uri.endsWith(".php")) {
                // Parts without a Content-Type are read in the request's charset: UTF-8 here.
                String type = session.getHeaders().get("content-type");
                // A multipart header that already names a charset is left as it is.
                if (type != null && type.startsWith("multipart/") && !type.contains("charset")) {
                    session.getHeaders().put("content-type", type + "; charset=UTF-8");
                }
                Map<String, String> parts = new HashMap<>();
                // NanoHTTPD fills parts with the names of temporary files for the parts it saves.
                // Plain fields go into the parameters.
                session.parseBody(parts);
                Map<String, String> fields = new HashMap<>();
                // Only the first value of a repeated field name is kept.
                session.getParameters().forEach((key, values) -> fields.put(key, values.get(0)));
                // NanoHTTPD saves parts that carry a Content-Type (the app's do) to files.
                for (Map.Entry<String, String> part : parts.entrySet()) {
                    // A plain field takes precedence. A part is read from its temporary file only
                    // when no field of that name exists.
                    if (fields.get(part.getKey()) == null) {
                        fields.put(part.getKey(), new String(Files.readAllBytes(new File(part.getValue()).toPath()), StandardCharsets.UTF_8));
                    }
                }
                String reply;
                // answer reads and changes the shared maps and record lists, and NanoHTTPD serves
                // requests on separate threads. update holds the same monitor, so changes and
                // replies never interleave.
                synchronized (this) {
                    reply = answer(uri.substring(API.length(), uri.length() - 4), fields);
                }
                // A null reply means an unknown call name and falls through to 404. XML replies
                // begin with "<?xml", so they are sent as text/xml. The key=value and bare "0"/"1"
                // replies are sent as text/plain.
                if (reply != null) {
                    return newFixedLengthResponse(Response.Status.OK, (reply.startsWith("<")
                            ? "text/xml" : "text/plain") + "; charset=UTF-8", reply);
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        } catch (IOException | ResponseException e) {
            // Covers a failure to open a file or read a saved part (IOException) and a body
            // parseBody cannot read (ResponseException). The reply carries the exception text.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    /**
     * Feed calls append XML to sb and return it. Account and comment calls return their own short
     * text instead.
     */
    private String answer(String name, Map<String, String> p) {
        // A missing or non-numeric city gives -1. feeds is then null, recs() hands the builders an
        // empty list, and the reply is an empty list element.
        int city = num(p.get("city"));
        Map<String, Feed> feeds = cities.get(city);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        switch (name) {
            case "getCities": cities(sb); break;
            case "getDataTimestamps":
                open(sb, "timestamps");
                // The loop stops before the ninth name, notifications. It also writes nothing when
                // the city is unknown.
                for (int i = 0; feeds != null && i < 8; i++) {
                    open(sb, "time", "data", FEEDS[i], "timestamp", "" + feeds.get(FEEDS[i]).version);
                    close(sb, "time");
                }
                close(sb, "timestamps");
                break;
            case "getEvents": events(sb, city, recs(feeds, "events")); break;
            case "getNews": news(sb, city, recs(feeds, "news")); break;
            case "getEventPromotions": promotions(sb, city, recs(feeds, "eventPromotions"), "event", "event_id"); break;
            case "getPlacesAndShops": places(sb, city, recs(feeds, "places")); break;
            case "getPlaceAndShopPromotions": promotions(sb, city, recs(feeds, "placePromotions"), "place", "place_and_shop_id"); break;
            case "getHomeSlideshowSettings": slideshow(sb, city, recs(feeds, "slideshow")); break;
            case "getRemarkablePlaces": remarkable(sb, city, recs(feeds, "remarkablePlaces")); break;
            case "getCommunalInformation": informations(sb, city, recs(feeds, "informations")); break;
            case "getRecent": recent(sb, feeds); break;
            case "getPushNotifications": notifications(sb, recs(feeds, "notifications")); break;
            case "getRemarkablePlaceComments": comments(sb, recs(feeds, "remarkablePlaces"), num(p.get("place_id"))); break;
            // The user is found by the username field of any record in users.txt. An unknown name
            // gives null and so "status=1".
            case "logIn": return logIn(find(users, "username", p.get("username")), p.get("password"));
            case "signUp": return signUp(p);
            case "isConnected": return "status=" + (user(p.get("id"), p.get("token")) != null ? 0 : 1);
            case "logOut":
                // The && short-circuits, so a token is removed only after it is shown to belong to
                // the given id.
                return "status=" + (user(p.get("id"), p.get("token")) != null && tokens.remove(p.get("token")) != null ? 0 : 1);
            case "putToken":
                // A push token sent without a user_id is stored without a login check. When a
                // user_id is given, its login token must match.
                if (p.get("pushToken") == null || (p.get("user_id") != null && user(p.get("user_id"), p.get("token")) == null)) {
                    return "1";
                }
                // Example value: "3/12" for city 3 and user 12. When no user_id is sent, Java
                // string concatenation stores "3/null".
                pushTokens.put(p.get("pushToken"), city + "/" + p.get("user_id"));
                return "0";
            case "postRemarkablePlaceComment": return postComment(feeds, p);
            case "voteRemarkablePlaceComment": return vote(feeds, p);
            default: return null;
        }
        return sb.toString();
    }

    // Replies built from the records

    private void cities(StringBuilder sb) {
        // Each region is written under the country whose id matches its "country" key, and each
        // city under its "region". A record without that key counts as parent 0.
        open(sb, "cities");
        for (Rec country : all(geo, "country")) {
            open(sb, "country", "id", "" + country.id, "name", country.s("name"),
                    "flag", url("country-" + country.id, country.s("flag")), "regionName", country.s("regionName"));
            for (Rec region : all(geo, "region")) {
                if (region.i("country", 0) != country.id) continue;
                open(sb, "region", "id", "" + region.id, "name", region.s("name"),
                        "flag", url("region-" + region.id, region.s("flag")));
                for (Rec c : all(geo, "city")) {
                    if (c.i("region", 0) != region.id) continue;
                    // open drops attributes whose value is null, so a city without a level simply
                    // has no "level" attribute.
                    open(sb, "city", "id", "" + c.id, "name", c.s("name"), "coordinates", c.s("coordinates"),
                            "radius", c.s("radius"), "flag", url("city-" + c.id, c.s("logo")), "level", c.s("level"));
                    text(sb, "address", c.s("address"));
                    text(sb, "villages", c.s("villages"));
                    close(sb, "city");
                }
                close(sb, "region");
            }
            close(sb, "country");
        }
        close(sb, "cities");
    }

    private void events(StringBuilder sb, int city, List<Rec> recs) {
        open(sb, "events");
        // An empty feed gives bare <events></events>. If there are events but no categories, an
        // empty <categories> element is still written.
        if (!recs.isEmpty()) {
            open(sb, "categories");
            categories(sb, recs);
            close(sb, "categories");
        }
        for (Rec e : all(recs, "event")) {
            // A numeric location links to the place with that hashtag.
            String location = e.s("location", "");
            // end falls back to start, so an event without an end lasts zero seconds. A location
            // of "12" becomes "#12", while other text is sent unchanged.
            open(sb, "event", "id", "" + e.id, "title", e.s("title", ""),
                    "startDate", "" + when(e.s("start")), "endDate", "" + when(e.s("end", e.s("start"))),
                    "image", url("c" + city + "-event-" + e.id, e.s("image")),
                    "linkedLocation", location.matches("\\d+") ? "#" + location : location,
                    "hashTag", e.s("hashtag", "0"), "author", e.s("author"),
                    "category_1", e.s("category_1", "0"), "category_2", e.s("category_2", "0"),
                    "coordinates", e.s("coordinates"), "price", e.s("price", "0/0"), "email", e.s("email"),
                    "phone", e.s("phone"), "priceInfo", e.s("priceInfo"), "childrenForbidden", e.s("childrenForbidden", "0"));
            text(sb, "description", e.s("description"));
            text(sb, "information", e.s("information"));
            text(sb, "address", e.s("address"));
            close(sb, "event");
        }
        close(sb, "events");
    }

    private void news(StringBuilder sb, int city, List<Rec> recs) {
        open(sb, "news");
        categories(sb, recs);
        // "All news" is ordered by position: the newest comes first.
        List<Rec> items = all(recs, "new");
        // The sort key is the negated date, which puts the newest item first.
        items.sort(Comparator.comparingLong((Rec n) -> -when(n.s("date"))));
        for (Rec n : items) {
            // indexOf compares Rec objects by identity, so position is the 1-based place in the
            // sorted list. A news item with a headline key sends "1" and that key's value as its
            // headline_position. Without one, both are "0".
            open(sb, "new", "id", "" + n.id, "title", n.s("title", ""), "image", url("c" + city + "-news-" + n.id, n.s("image")),
                    "date", "" + when(n.s("date")), "position", "" + (items.indexOf(n) + 1),
                    "category", n.s("category", "0"), "hashTag", n.s("hashtag", "0"),
                    "headline", n.s("headline") != null ? "1" : "0", "headline_position", n.s("headline", "0"));
            text(sb, "description", n.s("description"));
            close(sb, "new");
        }
        close(sb, "news");
    }

    private void promotions(StringBuilder sb, int city, List<Rec> recs, String kind, String idName) {
        open(sb, "promotions");
        for (Rec a : all(recs, "promotion")) {
            // The linked id attribute, such as "event_id", takes the record's key named by kind,
            // such as "event". A missing from or to passes null to when(), which gives today's
            // midnight.
            open(sb, "promotion", "id", "" + a.id, idName, a.s(kind, "0"),
                    "image", url("c" + city + "-" + kind + "ad-" + a.id, a.s("image")),
                    "startDate", "" + when(a.s("from")), "endDate", "" + when(a.s("to")), "frequency", a.s("frequency", "1"));
            close(sb, "promotion");
        }
        close(sb, "promotions");
    }

    private void places(StringBuilder sb, int city, List<Rec> recs) {
        open(sb, "places");
        categories(sb, recs);
        for (Rec pl : all(recs, "place")) {
            // The hours are parsed once. They feed both the seven-day "schedule" attribute and one
            // <schedule> child per weekday range.
            List<String[]> hours = hours(pl.s("hours", ""));
            open(sb, "place", "id", "" + pl.id, "name", pl.s("name", ""), "image", url("c" + city + "-place-" + pl.id, pl.s("image")),
                    "author", pl.s("author"), "category_1", pl.s("category_1", "0"), "category_2", pl.s("category_2", "0"),
                    "category_3", pl.s("category_3", "0"), "hashTag", pl.s("hashtag", "0"), "coordinates", pl.s("coordinates"),
                    "schedule", oldSchedule(hours), "website", pl.s("website"), "email", pl.s("email"), "phone", pl.s("phone"));
            text(sb, "description", pl.s("description"));
            text(sb, "information", pl.s("information"));
            text(sb, "address", pl.s("address"));
            text(sb, "schedule_info", pl.s("schedule_info"));
            for (String[] range : hours) {
                open(sb, "schedule", "weekday", range[0], "open", range[1], "close", range[2]);
                close(sb, "schedule");
            }
            close(sb, "place");
        }
        close(sb, "places");
    }

    private void slideshow(StringBuilder sb, int city, List<Rec> recs) {
        open(sb, "slideshow");
        for (Rec image : all(recs, "image")) {
            open(sb, "image", "url", url("c" + city + "-slide-" + image.id, image.s("file")));
            close(sb, "image");
        }
        // Each settings record writes all four settings. A setting missing from the record is sent
        // as "0".
        for (Rec s : all(recs, "settings")) {
            for (String name : new String[] {"scrollOnAppOpening", "scrollOnHomeReturn", "scrollAuto", "scrollAutoTime"}) {
                open(sb, "setting", "name", name, "value", s.s(name, "0"));
                close(sb, "setting");
            }
        }
        close(sb, "slideshow");
    }

    private void remarkable(StringBuilder sb, int city, List<Rec> recs) {
        open(sb, "remarkablePlaces");
        categories(sb, recs);
        for (Rec pl : all(recs, "place")) {
            // Wrapped in an ArrayList because List.of is fixed-size, and image pairs are appended
            // below. commentCounter counts the comment records whose place key is this place's id.
            List<String> attrs = new ArrayList<>(List.of("id", "" + pl.id, "name", pl.s("name", ""),
                    "hashTag", pl.s("hashtag", "0"), "commentCounter", "" + placeComments(recs, pl.id).size(),
                    "shortPitch", pl.s("shortPitch"), "category", pl.s("category", "0"), "coordinates", pl.s("coordinates", "")));
            String[] images = pl.s("images", "").split("\\s+");
            // At most ten images are sent, numbered image_1 to image_10.
            for (int i = 0; i < images.length && i < 10; i++) {
                attrs.add("image_" + (i + 1));
                attrs.add(url("c" + city + "-visit-" + pl.id + "-" + (i + 1), images[i]));
            }
            open(sb, "place", attrs.toArray(new String[0]));
            text(sb, "address", pl.s("address"));
            text(sb, "information", pl.s("information"));
            text(sb, "historical", pl.s("historical"));
            close(sb, "place");
        }
        for (Rec r : all(recs, "ride")) {
            List<String> attrs = new ArrayList<>(List.of("id", "" + r.id, "title", r.s("title", "")));
            String[] files = r.s("files", "").split("\\s+");
            // All five slots are sent; an unused one is empty, which the app reads as no file.
            for (int i = 0; i < 5; i++) {
                attrs.add("file_" + (i + 1));
                attrs.add(i < files.length ? url("c" + city + "-ride-" + r.id + "-" + (i + 1), files[i]) : "");
            }
            open(sb, "ride", attrs.toArray(new String[0]));
            text(sb, "description", r.s("description"));
            close(sb, "ride");
        }
        close(sb, "remarkablePlaces");
    }

    private void informations(StringBuilder sb, int city, List<Rec> recs) {
        open(sb, "informations");
        // Administration and tourism records each give one element. The college, council and
        // service lists are written only when non-empty.
        for (Rec a : all(recs, "administration")) house(sb, city, "communalAdministration", a);
        section(sb, city, "communalCollege", all(recs, "college"));
        section(sb, city, "communalCouncil", all(recs, "council"));
        section(sb, city, "communalServices", all(recs, "service"));
        for (Rec t : all(recs, "tourism")) house(sb, city, "tourismHouse", t);
        close(sb, "informations");
    }

    private void section(StringBuilder sb, int city, String tag, List<Rec> recs) {
        if (recs.isEmpty()) return;
        open(sb, tag);
        for (Rec m : recs) {
            // Service records become <service> children. College and council records become
            // <member> children.
            String child = m.kind.equals("service") ? "service" : "member";
            open(sb, child, "id", "" + m.id, "name", m.s("name"), "title", m.s("title"), "firstname", m.s("firstname"),
                    "lastname", m.s("lastname"), "phone", m.s("phone"), "email", m.s("email"),
                    "image", url("c" + city + "-" + m.kind + "-" + m.id, m.s("image")));
            infoTexts(sb, m);
            close(sb, child);
        }
        close(sb, tag);
    }

    private void house(StringBuilder sb, int city, String tag, Rec h) {
        open(sb, tag, "image", url("c" + city + "-" + h.kind + "-" + h.id, h.s("image")), "email", h.s("email"),
                "website", h.s("website"), "phone", h.s("phone"), "coordinates", h.s("coordinates", ""));
        infoTexts(sb, h);
        close(sb, tag);
    }

    private void infoTexts(StringBuilder sb, Rec r) {
        text(sb, "address", r.s("address"));
        text(sb, "information", r.s("information"));
        // A service's schedule is shown as it comes, so its record holds the text a reader reads.
        text(sb, "schedule", r.s("hours") != null ? oldSchedule(hours(r.s("hours"))) : r.s("schedule"));
        text(sb, "schedule_info", r.s("schedule_info"));
        text(sb, "composition", r.s("composition"));
    }

    /**
     * The hashtags of the three newest (highest id) events, places and news.
     */
    private void recent(StringBuilder sb, Map<String, Feed> feeds) {
        open(sb, "recent");
        String[][] kinds = {{"events", "event"}, {"places", "place"}, {"news", "new"}};
        for (String[] k : kinds) {
            List<Rec> items = all(recs(feeds, k[0]), k[1]);
            // Items without a positive numeric hashtag are dropped. A missing key counts as 0 and
            // a non-numeric one as -1.
            items.removeIf(r -> r.i("hashtag", 0) <= 0);
            items.sort(Comparator.comparingInt((Rec r) -> -r.id));
            // For example, items with ids 2, 7, 5 and 9 send the hashtags of 9, 7 and 5.
            for (Rec r : items.subList(0, Math.min(3, items.size()))) {
                open(sb, k[1], "hashtag", r.s("hashtag"));
                close(sb, k[1]);
            }
        }
        close(sb, "recent");
    }

    private void notifications(StringBuilder sb, List<Rec> recs) {
        open(sb, "notifications");
        List<Rec> items = all(recs, "notification");
        // Newest first, the same order used for news.
        items.sort(Comparator.comparingLong((Rec n) -> -when(n.s("date"))));
        for (Rec n : items) {
            open(sb, "notification", "id", "" + n.id, "date", "" + when(n.s("date")), "title", n.s("title", ""));
            text(sb, "message", n.s("message", ""));
            close(sb, "notification");
        }
        close(sb, "notifications");
    }

    private void comments(StringBuilder sb, List<Rec> recs, int place) {
        open(sb, "comments");
        List<Rec> items = placeComments(recs, place);
        // Newest first. The text is escaped element content rather than an attribute.
        items.sort(Comparator.comparingLong((Rec c) -> -when(c.s("date"))));
        for (Rec c : items) {
            open(sb, "comment", "id", "" + c.id, "author", c.s("author", ""), "timestamp", "" + when(c.s("date")));
            sb.append(esc(c.s("text", "")));
            close(sb, "comment");
        }
        close(sb, "comments");
    }

    private static void categories(StringBuilder sb, List<Rec> recs) {
        // Used by events, news, places and remarkable places. It writes one element per category
        // record of the feed.
        for (Rec c : all(recs, "category")) {
            open(sb, "category", "id", "" + c.id, "name", c.s("name", ""));
            close(sb, "category");
        }
    }

    private static List<Rec> placeComments(List<Rec> recs, int place) {
        List<Rec> comments = all(recs, "comment");
        // all() returns a copy, so removeIf leaves the feed untouched.
        comments.removeIf(c -> c.i("place", 0) != place);
        return comments;
    }

    // Accounts and comments

    private String logIn(Rec user, String password) {
        // Passwords are compared as plain strings. A missing password is null, which never equals
        // a stored value.
        if (user == null || !user.s("password", "").equals(password)) {
            return "status=1";
        }
        // Gives 32 hex characters. Each login adds a new token, and earlier tokens stay valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return "status=0\nid=" + user.id + "\ntoken=" + token + "\nrealname=" + user.s("realname", "")
                + "\nusername=" + user.s("username");
    }

    private String signUp(Map<String, String> p) {
        String username = p.get("username");
        // Only a missing password is refused, so an empty one is accepted. A username already
        // present in users is refused.
        if (username == null || username.isEmpty() || p.get("password") == null || find(users, "username", username) != null) {
            return "status=1";
        }
        // The new id is the highest user id plus one: ids 1, 2 and 5 give 6, and no users give 1.
        // The realname defaults to the username.
        Rec user = new Rec("user", users.stream().mapToInt(u -> u.id).max().orElse(0) + 1);
        user.f.put("username", username);
        user.f.put("password", p.get("password"));
        user.f.put("realname", p.get("realname") != null ? p.get("realname") : username);
        users.add(user);
        // Logs the new user in at once, so signUp replies just as logIn does.
        return logIn(user, p.get("password"));
    }

    /**
     * The user owning a token, when the id matches it.
     */
    private Rec user(String id, String token) {
        Integer owner = token == null ? null : tokens.get(token);
        // num returns an int, so owner is unboxed and this compares values, not Integer objects.
        return owner != null && owner == num(id) ? find(users, "user", owner) : null;
    }

    private String postComment(Map<String, Feed> feeds, Map<String, String> p) {
        Rec user = user(p.get("user_id"), p.get("token"));
        // An unknown city has no feeds, so the call fails with "1".
        Feed f = feeds == null ? null : feeds.get("remarkablePlaces");
        if (user == null || f == null || find(f.recs, "place", num(p.get("place_id"))) == null || p.get("comment") == null) {
            return "1";
        }
        // The id is the highest comment id in the whole feed plus one, counting the comments of
        // all places.
        Rec c = new Rec("comment", all(f.recs, "comment").stream().mapToInt(r -> r.id).max().orElse(0) + 1);
        c.f.put("place", p.get("place_id"));
        c.f.put("author", user.s("realname", user.s("username")));
        // Stored in the "@seconds" form, so when() reads back exactly this moment.
        c.f.put("date", "@" + Instant.now().getEpochSecond());
        c.f.put("text", p.get("comment"));
        f.recs.add(c);
        // The remarkablePlaces version grows, so a timestamp poll sees the new comment.
        changed(f);
        return "0";
    }

    private String vote(Map<String, Feed> feeds, Map<String, String> p) {
        Rec user = user(p.get("user_id"), p.get("token"));
        // The comment must exist in the city's remarkablePlaces feed. Only the vote key is
        // recorded; nothing else changes.
        if (user == null || feeds == null || find(feeds.get("remarkablePlaces").recs, "comment", num(p.get("comment_id"))) == null
                || !votes.add(p.get("city") + "/" + p.get("comment_id") + "/" + user.id)) {
            return "1";
        }
        return "0";
    }

    // Records

    /** One entity of the data store: its kind, id and named values. */
    private static final class Rec {
        final String kind;
        final int id;
        /**
         * Keeps keys in file order.
         */
        final Map<String, String> f = new LinkedHashMap<>();

        Rec(String kind, int id) {
            this.kind = kind;
            this.id = id;
        }

        String s(String key) {
            return f.get(key);
        }

        String s(String key, String def) {
            return f.getOrDefault(key, def);
        }

        int i(String key, int def) {
            // A key that is present but not numeric gives -1 through num.
            return f.containsKey(key) ? num(f.get(key)) : def;
        }
    }

    /** The records of one feed of one city, and their version, which grows with each change. */
    private static final class Feed {
        final List<Rec> recs;
        /**
         * Epoch seconds. It only grows, through changed().
         */
        long version;

        Feed(List<Rec> recs, long version) {
            this.recs = recs;
            this.version = version;
        }
    }

    private static List<Rec> read(File file) throws IOException {
        List<Rec> recs = new ArrayList<>();
        // A missing file is not an error and gives an empty list.
        if (file.isFile()) {
            parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), recs);
        }
        return recs;
    }

    private static void parse(String text, List<Rec> recs) {
        Rec current = null;
        // trim also drops the "\r" of CRLF files.
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int eq = line.indexOf('=');
            if (eq < 0) {
                String[] head = line.split("\\s+");
                // A header of a kind and id already present reopens that record, so later lines
                // add keys to it or replace them.
                current = find(recs, head[0], num(head[1]));
                if (current == null) {
                    current = new Rec(head[0], num(head[1]));
                    recs.add(current);
                }
            } else {
                // The line splits at the first "=", so "url = a=b" stores key "url" with value
                // "a=b".
                current.f.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    private static List<Rec> recs(Map<String, Feed> feeds, String feed) {
        // Returns the feed's live list, not a copy. Callers that sort or filter go through all()
        // first.
        return feeds == null ? new ArrayList<Rec>() : feeds.get(feed).recs;
    }

    private static List<Rec> all(List<Rec> recs, String kind) {
        // A new list, so callers may sort it or remove items without changing the feed.
        List<Rec> found = new ArrayList<>();
        for (Rec r : recs) {
            if (r.kind.equals(kind)) found.add(r);
        }
        return found;
    }

    private static Rec find(List<Rec> recs, String kind, int id) {
        for (Rec r : recs) {
            // Returns the first record of that kind and id, or null.
            if (r.kind.equals(kind) && r.id == id) return r;
        }
        return null;
    }

    private static Rec find(List<Rec> recs, String key, String value) {
        for (Rec r : recs) {
            // Matches a key's value in a record of any kind. A null value never matches.
            if (value != null && value.equals(r.s(key))) return r;
        }
        return null;
    }

    private static int num(String s) {
        try {
            // " 7 " gives 7. Null or non-numeric text gives -1.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Epoch seconds of "days-from-today [H:MM]" in local time, or of "@seconds".
     */
    private static long when(String date) {
        // A missing date counts as today at midnight.
        if (date == null) date = "0";
        if (date.startsWith("@")) return Long.parseLong(date.substring(1));
        String[] parts = date.split("\\s+");
        LocalTime time = parts.length > 1 ? LocalTime.parse(parts[1], H_MM) : LocalTime.MIDNIGHT;
        // For example, "-1 18:30" is yesterday at 18:30 in the system time zone, and "2" is
        // midnight two days from now.
        return LocalDate.now().plusDays(Integer.parseInt(parts[0])).atTime(time)
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * "1-5 9:00-18:00, 6 10:00-12:00" (1 is Monday) as {weekday, open, close} ranges.
     */
    private static List<String[]> hours(String text) {
        List<String[]> ranges = new ArrayList<>();
        for (String part : text.split(",")) {
            String[] dt = part.trim().split("\\s+");
            // A part without a time range is skipped.
            if (dt.length < 2) continue;
            String[] days = dt[0].split("-");
            String[] times = dt[1].split("-");
            // "1-5 9:00-18:00" gives five ranges, {1, 9:00, 18:00} through {5, 9:00, 18:00}. For
            // "6" the first and last day are both 6. A reversed range such as "5-1" gives none.
            for (int d = num(days[0]); d <= num(days[days.length - 1]); d++) {
                ranges.add(new String[] {"" + d, times[0], times[1]});
            }
        }
        return ranges;
    }

    /**
     * The seven-day "closed|openH:MM,H:MM|..." form, Monday first: from the first opening to the
     * last closing of each day.
     */
    private static String oldSchedule(List<String[]> ranges) {
        String[] open = new String[7];
        String[] close = new String[7];
        for (String[] r : ranges) {
            // Index 0 is Monday. The first range seen for a day sets its opening time and the last
            // one seen sets its closing time.
            int d = num(r[0]) - 1;
            if (open[d] == null) open[d] = r[1];
            close[d] = r[2];
        }
        StringBuilder sb = new StringBuilder();
        for (int d = 0; d < 7; d++) {
            // For example, "1-5 9:00-18:00" gives "open9:00,18:00" five times, then
            // "closed|closed".
            sb.append(d > 0 ? "|" : "").append(open[d] == null ? "closed" : "open" + open[d] + "," + close[d]);
        }
        return sb.toString();
    }

    /**
     * The address of a data file under a name unique to its record, e.g. "c1-event-3-event.png";
     * GET serves the part after the last "-". A record without a file gets an empty address.
     */
    private String url(String owner, String file) {
        // Built per request because the address contains the listening port.
        return file == null ? "" : getBaseUrl() + "files/" + owner + "-" + file;
    }

    // XML

    /**
     * Appends a start tag; attributes come as name/value pairs, null values are left out.
     */
    private static void open(StringBuilder sb, String tag, String... attrs) {
        sb.append('<').append(tag);
        for (int i = 0; i < attrs.length; i += 2) {
            // Attribute names sit at even positions and their values right after them.
            if (attrs[i + 1] != null) sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
        }
        sb.append('>');
    }

    private static void close(StringBuilder sb, String tag) {
        // A newline follows each end tag.
        sb.append("</").append(tag).append(">\n");
    }

    private static void text(StringBuilder sb, String tag, String value) {
        // A null value writes no element at all. An empty string gives an empty element.
        if (value != null) {
            sb.append('<').append(tag).append('>').append(esc(value));
            close(sb, tag);
        }
    }

    private static String esc(String s) {
        // "&" is replaced first so the entities added after it are not escaped again. For example,
        // a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
