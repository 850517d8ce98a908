package be.lorrifen.tools.dlcallback;

/**
 * The error arrives only as the URL of the failed request, with no exception object to inspect.
 */
public interface ErrorCallback {
    /**
     * Om te melden dat er iets mislukt is.
     * @param url de URL van de mislukte aanvraag
     */
    void onError(String url);
}
