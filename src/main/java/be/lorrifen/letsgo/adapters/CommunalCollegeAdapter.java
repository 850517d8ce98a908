/*
 * Lists GlobalInformation entries as item_communal_college rows, filling the text fields, hiding
 * each optional section whose value is empty, and loading an optional photo. A photo is read from
 * the current city's files directory under a name derived from its URL. When it is absent, a
 * Downloader fetches it into that directory and the row's ViewHolder callback shows it. Because
 * rows are recycled, the photo view's tag holds the URL of the item currently bound, and the
 * callback applies a result only when the finished source still matches that tag. Every getter
 * checked with equals must return a non-null value.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;

import java.io.File;
import java.util.List;

public class CommunalCollegeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GlobalInformation> data;

    public CommunalCollegeAdapter(Context ctx, List<GlobalInformation> list) {
        data = list;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the entry's own id.
        return data.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_communal_college, null);
            vh.title = (TextView)convertView.findViewById(R.id.textViewTitle);
            vh.name = (TextView)convertView.findViewById(R.id.textViewName);
            vh.address = (TextView)convertView.findViewById(R.id.textViewAddress);
            vh.schedule = (TextView)convertView.findViewById(R.id.textViewSchedule);
            vh.informations = (TextView)convertView.findViewById(R.id.textViewInformations);
            vh.composition = (TextView)convertView.findViewById(R.id.textViewComposition);
            vh.photo = (ImageView)convertView.findViewById(R.id.imageViewPhoto);
            vh.loader = (ProgressBar)convertView.findViewById(R.id.progressBarImageLoading);
            vh.llAddress = (LinearLayout)convertView.findViewById(R.id.linearLayoutAddress);
            vh.llSchedule = (LinearLayout)convertView.findViewById(R.id.linearLayoutSchedule);
            vh.llInformations = (LinearLayout)convertView.findViewById(R.id.linearLayoutInformations);
            vh.llComposition = (LinearLayout)convertView.findViewById(R.id.linearLayoutComposition);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }
        GlobalInformation data_i = data.get(i);
        vh.title.setText(data_i.getTitle());
        vh.name.setText(data_i.getName());
        vh.address.setText(data_i.getAddress());
        vh.schedule.setText(data_i.getSchedule());
        vh.informations.setText(data_i.getInformations());
        vh.composition.setText(data_i.getComposition());

        // The photo starts hidden on every bind so that a recycled row does not show the previous
        // item's image, and it becomes visible only once a bitmap is set.
        vh.photo.setVisibility(View.GONE);
        // The download callback compares this tag with the finished source to decide whether the
        // result still belongs to this row.
        vh.photo.setTag(data_i.getImage());
        // An empty image value means there is no photo, so the spinner is hidden and nothing is
        // loaded.
        if(data_i.getImage().equals("")) {
            vh.loader.setVisibility(View.GONE);
        } else {
            // The directory and name are the same as for the download below, so a photo fetched
            // once is found here on later binds.
            File f = new File(new CitiesFilesManager(convertView.getContext()).getFilesDir(PreferencesTool.getCurrentCity(convertView.getContext())),
                    Constants.getInformationsImageName(data_i.getImage()));
            if(f.exists()) {
                vh.photo.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                vh.loader.setVisibility(View.GONE);
                vh.photo.setVisibility(View.VISIBLE);
            } else {
                // The spinner stays visible until the Downloader reports that all its downloads
                // have finished.
                vh.loader.setVisibility(View.VISIBLE);
                Downloader dl = new Downloader(convertView.getContext());
                dl.setCustomDestination(new CitiesFilesManager(convertView.getContext()).getFilesDir(PreferencesTool.getCurrentCity(convertView.getContext())));
                dl.setDownloadIfPresentInCache(false);
                // Each ViewHolder owns one callback, so results go to the views of the row that
                // started the download.
                dl.setCallback(vh.callback);
                dl.getFile(data_i.getImage(), Constants.getInformationsImageName(data_i.getImage()));
                dl.execute();
            }
        }

        // Each optional section is set to shown or hidden on every bind, because a recycled row
        // keeps the visibility set for its previous item.
        if(data_i.getAddress().equals("")) {
            vh.llAddress.setVisibility(View.GONE);
        } else {
            vh.llAddress.setVisibility(View.VISIBLE);
        }
        if(data_i.getSchedule().equals("")) {
            vh.llSchedule.setVisibility(View.GONE);
        } else {
            vh.llSchedule.setVisibility(View.VISIBLE);
        }
        if(data_i.getComposition().equals("")) {
            vh.llComposition.setVisibility(View.GONE);
        } else {
            vh.llComposition.setVisibility(View.VISIBLE);
        }
        if(data_i.getInformations().equals("")) {
            vh.llInformations.setVisibility(View.GONE);
        } else {
            vh.llInformations.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds a row's views together with a callback bound to those views. There is one instance per
     * inflated row, stored as that row's tag.
     */
    private class ViewHolder {
        TextView title;
        TextView name;
        TextView address;
        TextView schedule;
        TextView informations;
        TextView composition;
        ImageView photo;
        LinearLayout llAddress;
        LinearLayout llSchedule;
        LinearLayout llInformations;
        LinearLayout llComposition;
        ProgressBar loader;

        private DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onFileDownloadProgress(int i, int i1) {}
            @Override
            public void onAllDownloadsFinished() {
                loader.setVisibility(View.GONE);
            }
            @Override
            public void onFileFinished(String s, File file) {
                // Suppose a row is bound to URL A and then rebound to URL B. It ignores the late
                // result for A, because its tag now equals B.
                if(photo.getTag().equals(s)) {
                    photo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    photo.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onListDownloadProgress(int i, int i1) {}
            @Override
            public void onError(String s) {
                // On failure the photo stays hidden, unless the row now shows another item.
                if(photo.getTag().equals(s)) {
                    photo.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPostProgress(int i, int i1) {}
        };
    }

}
