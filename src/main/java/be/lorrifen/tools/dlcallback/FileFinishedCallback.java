package be.lorrifen.tools.dlcallback;

import java.io.File;

/**
 * Passes both the name and the File object for the finished download.
 */
public interface FileFinishedCallback {
    /**
     * Na een download, geef de naam én het File-object
     *
     * @param filename naam van het bestand
     * @param file     verwijzing naar het gedownloade bestand
     */
    void onFileFinished(String filename, File file);
}
