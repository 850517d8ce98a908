package be.lorrifen.tools.dlcallback;

/**
 * Covers only the current file; progress across a list has its own callback.
 */
public interface FileProgressCallback {
    /**
     * Progress voor de huidige file
     *
     * @param index huidige positie
     * @param total totaal
     */
    void onFileDownloadProgress(int index, int total);
}
