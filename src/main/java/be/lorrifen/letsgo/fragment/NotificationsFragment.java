/*
 * Downloads the notifications for the current city and shows them in a list. onCreateView sets up
 * a download into the cache as "notifications.xml" that posts the city, platform and language. A
 * callback then parses the saved XML into notifications and hands them to the list through a
 * SuperAdapter. The view is returned at once and stays empty until the callback fills it.
 */
package be.lorrifen.letsgo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Notification;
import be.lorrifen.letsgo.db.xml.XMLManager;
import be.lorrifen.letsgo.list.ListUtils;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationsFragment extends LetsGoTrackingFragment {
	private ListView listView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications, null);

		listView = (ListView) view.findViewById(R.id.listViewNotifications);

		Downloader downloader = new Downloader(getActivity());
		downloader.setDestination(Downloader.DEST_CACHE);
		downloader.setDownloadIfPresentInCache(true);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Concatenating with a string turns the city id into text for the request parameter.
		params.add(new BasicNameValuePair("city", PreferencesTool.getCurrentCity(getActivity()) + ""));
		params.add(Constants.getPlatformPair());
		params.add(Constants.getLanguagePair());

		// The callback is registered before execute, so it is already in place when the download
		// ends.
		downloader.setFileFinishedCallback(new FileFinishedCallback() {

			@Override
			public void onFileFinished(String source, File dest) {
				// Only an existing file is parsed, for a page still shown. A missing file or an
				// IOException leaves the list without an adapter, so nothing is shown.
				if (dest.exists() && isAdded()) {
					try {
						List<Notification> notificationList = XMLManager.parseNotifications(new FileInputStream(dest));
						SuperAdapter adapter = new SuperAdapter(getActivity(), ListUtils.convertToListAdaptable(notificationList));
						listView.setAdapter(adapter);
					} catch (IOException e) {
						// Nothing to do, nothing will be shown
					}
				}
			}
		});

		// The request is posted to the notifications endpoint with the three parameters, and
		// execute starts it.
		downloader.postFile(Constants.API_NOTIFICATIONS, "notifications.xml", params);
		downloader.execute();

		return view;
	}
}
