package be.lorrifen.tools.dlcallback;

/**
 * The error arrives only as text, with no exception object to inspect.
 */
public interface ErrorCallback {
    /**
     * Om te melden dat er iets mislukt is.
     * @param errorMessage beschrijving van de fout
     */
    void onError(String errorMessage);
}
