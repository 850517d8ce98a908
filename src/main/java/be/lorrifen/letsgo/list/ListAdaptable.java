/*
 * Items shown by the list adapter expose an int id, used as row ids.
 */
package be.lorrifen.letsgo.list;

public interface ListAdaptable {
	
	public int getId();

}
