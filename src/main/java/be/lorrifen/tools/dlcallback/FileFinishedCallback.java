package be.lorrifen.tools.dlcallback;

import java.io.File;

/**
 * Passes both the URL and the File object for the finished download.
 */
public interface FileFinishedCallback {
    /**
     * Na een download, geef de URL én het File-object
     *
     * @param url      URL van het bestand
     * @param file     verwijzing naar het gedownloade bestand
     */
    void onFileFinished(String url, File file);
}
