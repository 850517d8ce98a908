/*
 * Shows the comments of one remarkable place and lets the user vote a comment down. onCreate needs
 * an int "place_id" extra and posts the city, place id and platform to the comments feed through a
 * Downloader. Its callback parses the returned XML, stores the comment count for the place and
 * fills the list through a CommentAdapter. A down-vote first goes through LoginChecker: offline
 * shows a toast, a logged-out user is sent to LoginActivity, and a logged-in user reaches voteNeg
 * directly. voteNeg refuses comments this device already voted on, otherwise posts the vote and
 * records it locally when the server answers "0".
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import be.lorrifen.letsgo.adapters.CommentAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.CommentData;
import be.lorrifen.letsgo.db.xml.XMLManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.LoginChecker;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.FileUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemarkableCommentsActivity extends Activity {
	/**
	 * Request code that lets onActivityResult recognise the return from LoginActivity.
	 */
	private static final int REQUEST_LOGIN = 42;
	/**
	 * Comment id of the pending down-vote, -1 until one is asked for. It is kept in a field
	 * because after a login round trip the vote is resumed from onActivityResult, outside the
	 * callback that asked for it.
	 */
	private int nextVoteNeg = -1;
	private ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remarkable_comments);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Get ID of page, if none specified then stop
		if (getIntent().getExtras() == null) {
			finish();
			return ;
		}
		else if (!getIntent().getExtras().containsKey("place_id")) {
			finish();
			return ;
		}
		// Both early exits above guarantee the key exists here.
		final int place_id = getIntent().getExtras().getInt("place_id");
		
		Downloader dl = new Downloader(this);
		dl.setDownloadIfPresentInCache(true);
		dl.setCallback(new DownloadCallback() {
			
			@Override
			public void onPostProgress(int pos, int total) {
				
			}
			
			@Override
			public void onListDownloadProgress(int currentItem, int items) {
				
			}
			
			@Override
			public void onFileFinished(String source, File dest) {
				// parse
				List<CommentData> comments;
				try {
					// dest holds the feed's XML; the number of parsed comments is also saved as
					// the place's comment count, keeping the stored count in line with what the
					// server returned.
					comments = XMLManager.parseComments(RemarkableCommentsActivity.this, new FileInputStream(dest));
					// set number of comments for this place while we're at it
					DBObject db = new DBObject(RemarkableCommentsActivity.this, PreferencesTool.getCurrentCity(RemarkableCommentsActivity.this));
					db.open();
					db.setRemarkableCommentCount(place_id, comments.size());
					db.close();
					
					// set into listview
					lv.setAdapter(new CommentAdapter(RemarkableCommentsActivity.this,
							comments, new CommentAdapter.VoteCallback() {
						
						@Override
						public void voteNegative(int id) {
							// Saved before the login check so that connected() and a later
							// onActivityResult both vote on the same comment.
							nextVoteNeg = id;
							LoginChecker lc = new LoginChecker(RemarkableCommentsActivity.this, new LoginChecker.Callback() {
								@Override
								public void offline() {
									Toast.makeText(RemarkableCommentsActivity.this, R.string.message_offline, Toast.LENGTH_LONG).show();
								}
								
								@Override
								public void disconnected() {
									Intent i = new Intent(RemarkableCommentsActivity.this, LoginActivity.class);
									startActivityForResult(i, REQUEST_LOGIN);
								}
								
								@Override
								public void connected() {
									voteNeg(nextVoteNeg);
								}
							});
							// Each down-vote builds a fresh LoginChecker, so the login state is
							// checked again on every vote.
							lc.check();
						}
					}));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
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
				// The loading bar is hidden only here, not in onFileFinished or onError.
				findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
			}
		});
		
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city", "" + PreferencesTool.getCurrentCity(this)));
		params.add(new BasicNameValuePair("place_id", "" + place_id));
		params.add(Constants.getPlatformPair());
		// The feed receives city, place_id and the platform pair from Constants.
		dl.postFile(Constants.XML_COMMENTS, "comms", params);
		dl.execute();
		
		// onFileFinished sets the adapter on lv, so lv must be assigned before that callback runs.
		lv = (ListView) findViewById(R.id.listViewComments);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful login resumes the pending vote; a cancelled login leaves it unsent.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			voteNeg(nextVoteNeg);
		}
	}
	
	private void voteNeg(final int id) {
		// Check if vote is valid
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		// Only the local database is consulted, so a vote is refused only if this device recorded
		// one. The database is closed on both branches before the method leaves.
		if (db.hasVotedForComment(id)) {
			ComponentUtilities.makeSimpleAlertDialog(RemarkableCommentsActivity.this, R.string.dialog_title_error, R.string.message_comment_already_voted, R.string.button_ok).show();
			db.close();
		} else {
			db.close();
		    
			// It is
			Downloader dl = new Downloader(this);
			dl.setDownloadIfPresentInCache(true);
			dl.setCallback(new DownloadCallback() {
				
				@Override
				public void onPostProgress(int pos, int total) {
					
				}
				
				@Override
				public void onListDownloadProgress(int currentItem, int items) {
					
				}
				
				@Override
				public void onFileFinished(String source, File dest) {
					// "0" means success
					try {
						String res = FileUtilities.inputStreamToString(new FileInputStream(dest));
						// Any other reply shows a generic error and records nothing, so the same
						// comment can be voted on again later.
						if (res.equals("0")) {
							DBObject db = new DBObject(RemarkableCommentsActivity.this, PreferencesTool.getCurrentCity(RemarkableCommentsActivity.this));
							db.open();
							// The vote is stored locally only after the server has accepted it.
							db.voteForComment(id, true);
							db.close();
							
							ComponentUtilities
							.makeSimpleAlertDialog(
									RemarkableCommentsActivity.this,
									R.string.dialog_title_done,
									R.string.message_comment_vote_ok,
									R.string.button_ok).show();
						} else {
							ComponentUtilities 
							.makeSimpleAlertDialog(
									RemarkableCommentsActivity.this,
									R.string.dialog_title_error,
									R.string.message_error_unknown_try_again_later,
									R.string.button_ok).show();
						}
					} catch (IOException e) {
						ComponentUtilities
						.makeSimpleAlertDialog(
								RemarkableCommentsActivity.this,
								R.string.dialog_title_error,
								R.string.message_error_unknown_try_again_later,
								R.string.button_ok).show();
					}
					
				}
				
				@Override
				public void onFileDownloadProgress(int pos, int total) {
					
				}
				
				// A failed request shows the same generic error as an unexpected reply.
				@Override
				public void onError(String source) {
					ComponentUtilities
					.makeSimpleAlertDialog(
							RemarkableCommentsActivity.this,
							R.string.dialog_title_error,
							R.string.message_error_unknown_try_again_later,
							R.string.button_ok).show();
					
				}
				
				@Override
				public void onAllDownloadsFinished() {
					
				}
			});
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			PreferencesTool prefs = new PreferencesTool(this);
			params.add(new BasicNameValuePair("city", "" + PreferencesTool.getCurrentCity(this)));
			params.add(new BasicNameValuePair("user_id", "" + prefs.getUserId()));
			params.add(new BasicNameValuePair("token", prefs.getToken()));
			params.add(new BasicNameValuePair("comment_id", "" + id));
			// The value is fixed at -1 because this screen only sends down-votes; user_id and
			// token come from the stored login preferences.
			params.add(new BasicNameValuePair("valueOfVote", "-1"));
			
			dl.postFile(Constants.API_REMARKABLE_COMMENT_VOTE, "comvote", params);
			dl.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Kill this shit
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics records while the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
