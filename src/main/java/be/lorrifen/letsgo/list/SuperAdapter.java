/*
 * Backs an Android list with ListAdaptable items. It creates a holder per row through
 * ListHolderFactory and reuses recycled row views by rebinding their holder. Holders that
 * implement Pauseable are remembered weakly, so the owner can forward onPause and onResume to the
 * rows still alive. Every holder the adapter creates receives the same settings map instance.
 */
package be.lorrifen.letsgo.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import be.lorrifen.letsgo.list.holder.AbstractListHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuperAdapter extends BaseAdapter {

	/**
	 * Weak references let detached row holders be garbage collected. Dead entries are pruned while
	 * onPause and onResume walk the set.
	 */
	private Set<WeakReference<Pauseable>> itemReferences = new HashSet<WeakReference<Pauseable>>(); 
	private Context context;
	private List<ListAdaptable> data;
	private LayoutInflater inflater;
	private Map settings;

	public SuperAdapter(Context context,List<ListAdaptable> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		settings = new HashMap();
	}

	public SuperAdapter(Context context,List<ListAdaptable> data,Map settings) {
		this(context,data);
		// This value may be null. In that case addSetting creates a new map, and the factory
		// substitutes an empty one.
		this.settings = settings;
	}

	public void addSetting(String key,Object value){
		if(settings==null){
			settings = new HashMap();
		}
		settings.put(key, value);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come straight from ListAdaptable.getId, so they are only as unique as the items
		// make them.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractListHolder holder = null;
		// With no recycled view, a holder is built and the view is tagged with it so that a later
		// recycle can find it again. The context must be an Activity because of the cast.
		if(convertView==null){
			try {
				holder = ListHolderFactory.createAdaptedHolder(inflater, ((Activity) context).getFragmentManager(), data.get(position),settings);
				holder.setSettings(settings);
				convertView = holder.getView();
				convertView.setTag(holder);
				if (holder instanceof Pauseable) {
					itemReferences.add(new WeakReference<Pauseable>((Pauseable)holder));
				}
			} catch (UnsupportedDataException e) {
				throw(new RuntimeException(e));
			}
		}else{
			// With a recycled view, its holder is rebound to the new item. A holder throws when it
			// is given an item of another type.
			holder = (AbstractListHolder) convertView.getTag();
			try {
				holder.setData(data.get(position));
			} catch (UnsupportedDataException e) {
				// the recycled view can't show this item type, so build a new holder
				holder.prepareToRemove();
				try {
					holder = ListHolderFactory.createAdaptedHolder(inflater, ((Activity) context).getFragmentManager(), data.get(position),settings);
					holder.setSettings(settings);
					convertView = holder.getView();
					convertView.setTag(holder);
					if (holder instanceof Pauseable) {
						itemReferences.add(new WeakReference<Pauseable>((Pauseable)holder));
					}
				} catch (UnsupportedDataException e2) {
					throw(new RuntimeException(e2));
				}
			}
		}
		return convertView;
	}
	
	public void onPause(){
		Iterator<WeakReference<Pauseable>> itr = itemReferences.iterator();
		while(itr.hasNext()){
			WeakReference<Pauseable> refer = itr.next();
			if(refer.get()!=null){
				refer.get().onPause();
			}else{
				itr.remove();
			}
		}
	}
	
	public void onResume(){
		Iterator<WeakReference<Pauseable>> itr = itemReferences.iterator();
		while(itr.hasNext()){
			WeakReference<Pauseable> refer = itr.next();
			if(refer.get()!=null){
				refer.get().onResume();
			}else{
				itr.remove();
			}
		}
	}
}
