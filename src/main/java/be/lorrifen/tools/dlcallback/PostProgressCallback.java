package be.lorrifen.tools.dlcallback;

/**
 * Both amounts are int, so no total above Integer.MAX_VALUE can be reported.
 */
public interface PostProgressCallback {
    /**
     * Progress voor het POST gedeelte.
     * @param transferred  reeds verzonden hoeveelheid
     * @param total        totaal te verzenden hoeveelheid
     */
    void onPostProgress(int transferred, int total);
}
