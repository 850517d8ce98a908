/*
 * One no-argument callback method that carries no count or result, only the signal that all
 * downloads finished.
 */
package be.lorrifen.tools.dlcallback;

public interface AllDownloadsFinishedCallback {
    void onAllDownloadsFinished();
}
