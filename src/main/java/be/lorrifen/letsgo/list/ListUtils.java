/*
 * Copies a raw list into a typed ListAdaptable list and fails fast on the first element that does
 * not implement the interface.
 */
package be.lorrifen.letsgo.list;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

	public static List<ListAdaptable> convertToListAdaptable(List list){
		List<ListAdaptable> res = new ArrayList<ListAdaptable>(list.size());
		for(Object o:list){
			if(o instanceof ListAdaptable){
				res.add((ListAdaptable)o);
			}else{
				throw(new IllegalArgumentException("Object " + o.getClass() + " is not an instance of ListAdaptable"));
			}
		}
		return res;
	}
}
