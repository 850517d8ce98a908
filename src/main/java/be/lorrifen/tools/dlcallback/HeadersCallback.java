package be.lorrifen.tools.dlcallback;

import java.util.List;
import java.util.Map;

/**
 * Values come as a list per name, since one header name can occur more than once in a response.
 */
public interface HeadersCallback {
    /**
     * Geef de response-headers door.
     *
     * @param url     de URL waarvan de headers komen
     * @param headers de headers (map van String naar List<String>)
     */
    void onHeadersReceived(String url, Map<String, List<String>> headers);
}
