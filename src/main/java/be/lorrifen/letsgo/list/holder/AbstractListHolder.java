/*
 * Base for row holders. Subclasses inflate a view, register it through setView, and bind items in
 * setData after checking supportsData.
 */
package be.lorrifen.letsgo.list.holder;

import android.util.Log;
import android.view.View;

import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;

import java.util.Map;

public abstract class AbstractListHolder {

	protected View view;
	
	public abstract boolean supportsData(ListAdaptable data);
	public abstract void setData(ListAdaptable data) throws UnsupportedDataException;
	public abstract void setSettings(Map settings);

	public View getView(){
		return view;
	}
	
	protected void setView(View view){
		this.view = view;
	}
	
	/**
	 * The default does nothing but log. SuperAdapter calls it before dropping a holder whose view
	 * is being replaced.
	 */
	public void prepareToRemove(){
		Log.d("AbstractListHolder","empty prepare to remove call");
	}
	
}
