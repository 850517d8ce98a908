/*
 * A single callback for passing back presses on, which reports its result as a boolean.
 */
package be.lorrifen.letsgo.component;

public interface BackAware {
	
	public boolean onBackPressed();

}
