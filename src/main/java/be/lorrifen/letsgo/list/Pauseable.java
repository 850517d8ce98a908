/*
 * Lifecycle hooks that SuperAdapter forwards to row holders implementing them.
 */
package be.lorrifen.letsgo.list;

public interface Pauseable {
	public void onPause();
	public void onResume();
}
