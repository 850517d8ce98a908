/*
 * Checked exception raised when a holder or the factory receives an item type it cannot display.
 */
package be.lorrifen.letsgo.list;

public class UnsupportedDataException extends Exception {

	public UnsupportedDataException() {
		
	}
	
	public UnsupportedDataException(String msg){
		super(msg);
	}

	public UnsupportedDataException(String msg, Throwable err){
		super(msg,err);
	}
}
