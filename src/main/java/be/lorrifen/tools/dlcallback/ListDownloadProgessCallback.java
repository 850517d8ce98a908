package be.lorrifen.tools.dlcallback;

/**
 * Reports position within a list of files, not progress inside one file.
 */
public interface ListDownloadProgessCallback {
    /**
     * Progress voor het downloaden van een lijst van bestanden
     * @param currentFileIndex index van het huidige bestand
     * @param totalFiles totaal aantal bestanden in de lijst
     */
    void onListDownloadProgress( int currentFileIndex, int totalFiles);
}
