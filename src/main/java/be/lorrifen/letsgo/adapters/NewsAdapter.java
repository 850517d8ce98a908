/*
 * Shows a list of News items in which the first row gets a wide image and every other row gets a
 * small one. getView reuses rows through a ViewHolder kept in the row's tag, fills in the title,
 * description and date, and then loads the item's image. If the image file already exists in the
 * current city's files directory it is decoded at once; otherwise a Downloader is started for it.
 * The large image view's tag holds the source this row is waiting for, and the holder's callback
 * only shows a finished file whose source still matches that tag.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ScreenUtilities;

import java.io.File;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	
	/**
	 * Backing list; the count, the items and the ids all read from it by position.
	 */
	private List<News> news;
	
	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<News> news) {
		this.news = news;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return news.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The holder is created and stored in the tag only when a new row is inflated, so a
		// recycled row brings back the same view references.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_news, null);
			holder.title = (TextView)convertView.findViewById(R.id.textViewNewsTitle);
			holder.date = (TextView)convertView.findViewById(R.id.textViewNewsDate);
			holder.desc = (TextView)convertView.findViewById(R.id.textViewNewsDescription);
			holder.image = (ImageView)convertView.findViewById(R.id.imageViewNews);
			holder.imagemini = (ImageView)convertView.findViewById(R.id.imageViewNewsMini);
			holder.pb = (ProgressBar)convertView.findViewById(R.id.progressBarNewsLoading);
			holder.pbmini = (ProgressBar)convertView.findViewById(R.id.progressBarNewsLoadingMini);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The large image height is 100/160 of the screen width; for a 720 px wide screen that is
		// 720*100/160 = 450 px.
		int viewWidth = ScreenUtilities.getScreenWidth(inflater.getContext());
		float newHeight = ((float)viewWidth*100f)/160f;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, (int)newHeight);
		holder.image.setLayoutParams(params);
		
		News data = news.get(position);
		// Recycled rows still hold the previous item's bitmap and tag, so clear both image views
		// and the tag before loading this row's image.
		holder.image.setImageBitmap(null);		
		holder.imagemini.setImageBitmap(null);
		holder.image.setTag(null);
		holder.title.setText(data.getTitle());
		holder.desc.setText(data.getDescription());
		holder.date.setText(DateTimeUtilities.dateToString(data.getDate(), true));
		// Only the first row uses the large image and its progress bar; every other row uses the
		// mini pair. The image branch below relies on this choice to pick its target view.
		if (position == 0) {
			holder.image.setVisibility(View.VISIBLE);
			holder.pb.setVisibility(View.VISIBLE);
			holder.pbmini.setVisibility(View.GONE);
			holder.imagemini.setVisibility(View.GONE);
		}
		else {
			holder.pbmini.setVisibility(View.VISIBLE);
			holder.pb.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.imagemini.setVisibility(View.VISIBLE);
		}
		// The file name comes from Constants.getNewsImageFileName applied to the image source. The
		// download branch builds the same directory and name, so a finished download is found here
		// on the next bind.
		File f = new File(new CitiesFilesManager(convertView.getContext()).getFilesDir(PreferencesTool.getCurrentCity(convertView.getContext())), Constants.getNewsImageFileName(data.getImage()));
		if (f.exists()) {
			holder.pb.setVisibility(View.GONE);
			holder.pbmini.setVisibility(View.GONE);
			Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
			// The bitmap goes into whichever of the two image views the position check made
			// visible.
			if (holder.image.getVisibility() == View.VISIBLE)
				holder.image.setImageBitmap(bmp);
			else
				if (holder.imagemini.getVisibility() == View.VISIBLE)
					holder.imagemini.setImageBitmap(bmp);
		}
		else {
			// The tag is set only when a download is needed. It links this row to the source that
			// the callback will report.
			holder.image.setTag(data.getImage());
			holder.downloader = new Downloader(convertView.getContext());
			holder.downloader.setCustomDestination(new CitiesFilesManager(convertView.getContext()).getFilesDir(PreferencesTool.getCurrentCity(convertView.getContext())));
			holder.downloader.getFile(data.getImage(), Constants.getNewsImageFileName(data.getImage()));
			// Each holder has its own callback, so a finished download updates the views of the
			// row that started it.
			holder.downloader.setCallback(holder.callback);
			holder.downloader.setDownloadIfPresentInCache(false);
			holder.downloader.execute();
		}
		return convertView;
	}
	
	private class ViewHolder {
		
		/**
		 * The downloader is replaced each time this row needs an image it does not have yet.
		 */
		private Downloader downloader;
		private TextView title;
		private TextView desc;
		private TextView date;
		private ImageView image, imagemini;
		private ProgressBar pb, pbmini;
		
		private DownloadCallback callback = new DownloadCallback() {
			
			@Override
			public void onPostProgress(int pos,int total) {
			}
			
			@Override
			public void onListDownloadProgress(int currentItem, int items) {
			}
			
			@Override
			public void onFileFinished(String source, File dest) {
				// After the row is rebound to another item, the tag is null or holds a different
				// source, so a late result for the old item is dropped here.
				if (source.equals(image.getTag())) {
					Bitmap bmp = BitmapFactory.decodeFile(dest.getAbsolutePath());
					if (image != null) {
						if (image.getVisibility() == View.VISIBLE)
							image.setImageBitmap(bmp);
						else
							if (imagemini.getVisibility() == View.VISIBLE)
								imagemini.setImageBitmap(bmp);
						Log.d("LetsGO", "pushing image");
					}
					else {
						Log.d("LetsGO", "iamge null");
					}
				}
			}
			
			@Override
			public void onFileDownloadProgress(int pos, int total) {
			}
			
			@Override
			public void onError(String source) {
				
			}
			
			@Override
			public void onAllDownloadsFinished() {
				// Both bars are hidden because the callback does not know which of the pair this
				// row shows.
				pb.setVisibility(View.GONE);
				pbmini.setVisibility(View.GONE);
			}
		};
	}

}
