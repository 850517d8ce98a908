/*
 * Runs on its own thread and works through a queue of requests one at a time. Each request is a
 * plain GET or a multipart POST with text fields and at most one file, and the response body is
 * written to a named file in a chosen folder. Callers queue requests and set options before
 * calling start(). run() then takes entries off the front of pendingFiles and records each target
 * in downloaded. When a callback is set, each step is reported as a DownloadHandler message,
 * ending with a single MESSAGE_FINISHED.
 */
package be.lorrifen.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OldDownloader extends Thread {
	
	/**
	 * Holds one queued request; posted files are stored as pairs of form field name and absolute
	 * file path.
	 */
	private class PendingFile {
		private String url;
		private String dest;
		private List<NameValuePair> postArgs;
		private List<NameValuePair> postFiles;
		
		public PendingFile(String url, String dest) {
			this.url = url;
			this.dest = dest;
			this.postArgs = new ArrayList<NameValuePair>();
			this.postFiles = new ArrayList<NameValuePair>();
		}
		
		/**
		 * Stores the caller's list reference itself, so later changes to that list also change
		 * this request.
		 */
		public void setPostArgs(List<NameValuePair> postArgs) {
			this.postArgs = postArgs;
		}
		
		public void addPostArg(NameValuePair keyValue) {
			this.postArgs.add(keyValue);
		}
		
		public void addPostFile(String key, File file) {
			this.postFiles.add(new BasicNameValuePair(key, file.getAbsolutePath()));
		}
		
		/**
		 * Arguments or a posted file make a request a POST.
		 */
		public boolean isPost() {
			// A request from getFile has two empty lists and is sent as a GET.
			return this.postArgs.size() > 0 || this.postFiles.size() > 0;
		}
		
		public boolean hasPostFiles() {
			return this.postFiles.size() > 0;
		}
		
		public String getUrl() {
			return this.url;
		}
		
		public String getDestinationFileName() {
			return this.dest;
		}
		
		public List<NameValuePair> getPostArgs() {
			return this.postArgs;
		}
		
		public List<NameValuePair> getPostFiles() {
			return this.postFiles;
		}
	}

	public static final String TAG = "Applab.Downloader";
	
	// Destination types
	public static final int DEST_CACHE = 0;
	public static final int DEST_SD = 1;
	public static final int DEST_INTERNAL = 2;
	public static final int DEST_CUSTOM_DIR = 3;
	
	private Context c;
	private DownloadHandler dlHandler;
	/**
	 * Holds one of the DEST_ constants; run() uses the cache directory for any other value.
	 */
	private int destination = DEST_CACHE;
	private File customDir = null;
	/**
	 * When false and the target file already exists, run() skips the network and reports the file
	 * as complete.
	 */
	private boolean downloadIfPresentInCache = true;
	private String subfolder = null;
	/**
	 * run() allocates the read buffer once from this value, so changing it after run() begins has
	 * no effect.
	 */
	private int blockSize = 1024;
	private File lastDownloaded = null;
	private boolean writeToLog = false;
	/**
	 * Given in seconds; it is multiplied by 1000 and applied only as the connection timeout.
	 */
	private int timeout = 10;
	
	/**
	 * Gets one entry per processed request, in processing order, added before the transfer is
	 * tried. Index i therefore matches the i-th request whatever its outcome.
	 */
	private List<File> downloaded = new ArrayList<File>();
	
	private List<PendingFile> pendingFiles = new ArrayList<PendingFile>();
	
	public OldDownloader(Context c) {
		this.c = c;
	}
	
	public void getFile(String url, String destinationFileName) {
		this.pendingFiles.add(new PendingFile(url, destinationFileName));
	}
	
	public void postFile(String url, String destinationFileName, List<NameValuePair> postArgs) {
		PendingFile pf = new PendingFile(url, destinationFileName);
		pf.setPostArgs(postArgs);
		this.pendingFiles.add(pf);
	}
	
	public void postFile(String url, String destinationFileName, List<NameValuePair> postArgs, String postedFileLabel, File postedFile) {
		PendingFile pf = new PendingFile(url, destinationFileName);
		pf.setPostArgs(postArgs);
		pf.addPostFile(postedFileLabel, postedFile);
		this.pendingFiles.add(pf);
	}
	
	public void setDestination(int destination) {
		this.destination = destination;
	}
	
	/**
	 * A null directory keeps DEST_CUSTOM_DIR, but run() then falls back to the cache directory.
	 */
	public void setCustomDestination(File customDir) {
		this.destination = DEST_CUSTOM_DIR;
		this.customDir = customDir;
	}

	/**
	 * With no callback, run() sends no messages at all.
	 */
	public void setCallback(DownloadCallback callback) {
		this.dlHandler = new DownloadHandler(callback);
	}
	
	public void setDownloadIfPresentInCache(boolean downloadAnyway) {
		this.downloadIfPresentInCache = downloadAnyway;
	}
	
	public void setDownloadSubfolder(String subfolderName) {
		this.subfolder = subfolderName;
	}
	
	public void setBlockSize(int newBlockSize) {
		// Values below 1 are ignored and the previous size is kept.
		if (newBlockSize >= 1)
			this.blockSize = newBlockSize;
	}
	
	/**
	 * Returns a File pointing to the file at the given position, in the order the files were processed.
	 * @param urlIndex The index of the downloaded file we want.
	 */
	public File getDownloadedFile(int urlIndex) throws ArrayIndexOutOfBoundsException {
		// An index at or past the number of processed requests throws from the list lookup.
		return this.downloaded.get(urlIndex);
	}
	
	public File getLastDownloaded() {
		return this.lastDownloaded;
	}
	
	/**
	 * Set to true for debugging or raw logging. When enabled, the Downloader will write to the application's Log, with the tag
	 * Applab.Downloader
	 */
	public void setWriteToLog(boolean writeToLog) {
		this.writeToLog = writeToLog;
	}
	
	public void setTimeout(int seconds) {
		// Values below 1 are ignored and the previous timeout is kept.
		if (seconds >= 1)
			this.timeout = seconds;
	}
	
	public void run() {
		super.run();
		
		String charset = "UTF-8";
		// Made from the current time in hex; every POST in this run shares the same boundary.
		String boundary = "LetsGODroid" + Long.toHexString(System.currentTimeMillis());
		String CRLF = "\r\n";
		
		
		byte[] dldata = new byte[this.blockSize];		
		int downloadedFiles = 0;
		// This count is taken once, before any request is processed.
		int totalFiles = this.pendingFiles.size();
		int postProgress = 0;
		
		File downFolder;
		if (this.destination == DEST_CACHE)
			downFolder = this.c.getCacheDir();
		else if (this.destination == DEST_INTERNAL)
			downFolder = this.c.getFilesDir();
		else if (this.destination == DEST_SD)
			downFolder = FileUtilities.getSDpath();
		else if (this.destination == DEST_CUSTOM_DIR && this.customDir != null)
			downFolder = this.customDir;
		else
			downFolder = this.c.getCacheDir();
		
		// mkdirs also creates any missing parent folders of the subfolder.
		if (this.subfolder != null) {
			downFolder = new File(downFolder, this.subfolder);
			downFolder.mkdirs();
		}
		
		// Requests run first in, first out, and each is removed before it is processed.
		while (this.pendingFiles.size() > 0) {
			PendingFile pf = this.pendingFiles.get(0);
			this.pendingFiles.remove(0);
			
			String surl = pf.getUrl();
			String filename = pf.getDestinationFileName();
			List<NameValuePair> options = null;
			NameValuePair postFile = null;
			if (pf.isPost())
				options = pf.getPostArgs();
			if (pf.hasPostFiles())
				postFile = pf.getPostFiles().get(0);
			int downloadedBytes = 0;
			
			File f = new File(downFolder, filename);
			this.downloaded.add(f);
			// For example, if f exists and downloadIfPresentInCache is false, the else branch
			// reports the existing file without downloading it.
			if (!f.exists() || this.downloadIfPresentInCache) {
				if (this.dlHandler != null) {
					// Only requests that are actually fetched advance this counter, while
					// totalFiles counts every request, so cache hits leave gaps in the numbers.
					downloadedFiles++;
					Message m = new Message();
					m.arg1 = downloadedFiles;
					m.arg2 = totalFiles;
					m.what = DownloadHandler.MESSAGE_LIST_PROGRESS; // starting a file
					this.dlHandler.sendMessage(m);
				}
				
				try {
					URL url = new URL(surl);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(this.timeout * 1000);
					
					if (pf.isPost()) {
						// The total mixes units: one step per text field plus the file's byte
						// length. With 2 fields and a 500-byte file it is 502, and postProgress
						// goes 1, 2, then up by bytes read until it reaches 502.
						int postLength = options.size();
						if (postFile != null) {
							File postFileFile = new File(postFile.getValue());
							postLength += postFileFile.length();
						}
						
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						
						OutputStream output = connection.getOutputStream();
						Writer writer = Downloader.multipartWriter(output, charset, this.writeToLog);
						
						for (NameValuePair option : options) {
							writer.append("--" + boundary).append(CRLF);
							
							writer.append("Content-Disposition: form-data; name=\"" + option.getName() + "\"").append(CRLF);
							writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF);
							writer.append(CRLF);
							writer.append(option.getValue()).append(CRLF).flush();
							
							if (this.dlHandler != null) {
								postProgress++;
								Message m = new Message();
								m.arg1 = postProgress;
								m.arg2 = postLength;
								m.what = DownloadHandler.MESSAGE_POST_PROGRESS; // post progress
								this.dlHandler.sendMessage(m);
							}
						}
						
						if (pf.hasPostFiles()) {
							String binaryCharset = "binary";
							
							writer.append("--" + boundary).append(CRLF);
							// The filename sent is the text after the last '/'. With no '/',
							// lastIndexOf gives -1 and the whole path is used.
							writer.append("Content-Disposition: form-data; name=\"" + postFile.getName() + "\"; filename=\"" + postFile.getValue().substring(postFile.getValue().lastIndexOf('/') + 1) + "\"").append(CRLF);
							writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(postFile.getValue())).append(CRLF);
							writer.append("Content-Transfer-Encoding: " + binaryCharset).append(CRLF);
							// The headers are flushed here because the file bytes below go
							// straight to output, not through writer, and must come after them.
							writer.append(CRLF).flush();
							
							InputStream inputStream = null;
					        
					        try {
					            inputStream = new FileInputStream(new File(postFile.getValue()));
					            byte[] buffer = new byte[1024];
					            
					            // The loop ends when read returns -1 at end of file.
					            for (int length = 0; (length = inputStream.read(buffer)) > 0;) {
					                output.write(buffer, 0, length);
					                if (this.dlHandler != null) {
										postProgress += length;
										Message m = new Message();
										m.arg1 = postProgress;
										m.arg2 = postLength;
										m.what = DownloadHandler.MESSAGE_POST_PROGRESS; // post progress
										this.dlHandler.sendMessage(m);
					                }
					            }
					            
					            output.flush();
					        }
					        finally {
					            if (inputStream != null) {
					            	try {
					            		inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
					            }
					        }
							
							// The CRLF ends the file part before the closing boundary.
							writer.append(CRLF).flush();
						}
						
						// A boundary ending in "--" marks the end of the multipart body.
						writer.append("--" + boundary + "--").append(CRLF).flush();
						writer.close();
						if (this.writeToLog)
							Log.d(TAG, writer.toString());
						
					}
					
					// For a GET this is where the request is sent; for a POST it reads the
					// server's reply to the body already written.
					InputStream input = connection.getInputStream();
					FileOutputStream output = new FileOutputStream(f);
					// A failed transfer closes both streams and leaves no partial file, so a
					// later run never reuses it as a cached file.
					boolean complete = false;
					try {
						// Reading stops as soon as read returns 0 or less.
						for (int i = input.read(dldata); i > 0; i = input.read(dldata)) {
							if (this.dlHandler != null) {
								downloadedBytes += i;
								Message m = new Message();
								m.arg1 = downloadedBytes;
								// getContentLength gives -1 when the server sends no length, so
								// arg2 can be -1.
								m.arg2 = connection.getContentLength();
								m.what = DownloadHandler.MESSAGE_FILE_PROGRESS; // download progress
								this.dlHandler.sendMessage(m);
							}
							output.write(dldata, 0, i);
						}
						output.flush();
						complete = true;
					}
					finally {
						output.close();
						input.close();
						if (!complete)
							f.delete();
					}
					
					// Only a complete transfer reaches this point, so lastDownloaded is never set
					// to a file that was deleted after a failure.
					this.lastDownloaded = f;
					
					if (this.dlHandler != null) {
						Message m = new Message();
						Bundle data = new Bundle();
						
						data.putString("url", surl);
						data.putString("file", f.getAbsolutePath());
						
						m.what = DownloadHandler.MESSAGE_FILE_COMPLETE; // one file done
						m.setData(data);
						this.dlHandler.sendMessage(m);
					}
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
					if (this.dlHandler != null) {
						Message m = new Message();
						m.what = DownloadHandler.MESSAGE_ERROR; // error
						Bundle data = new Bundle();
						data.putString("url", surl);
						m.setData(data);
						this.dlHandler.sendMessage(m);						
					}
				}
				catch (SocketTimeoutException e) {
					// Only the timeout case empties the queue. Without a callback the queue is
					// left alone, and the loop goes on to try the remaining requests.
					if (this.dlHandler != null) {
						Message m = new Message();
						m.what = DownloadHandler.MESSAGE_ERROR; // error
						Bundle data = new Bundle();
						data.putString("url", surl);
						m.setData(data);
						this.dlHandler.sendMessage(m);
						
						// After a timeout, every remaining file is reported as failed
						while (this.pendingFiles.size() > 0) {
							PendingFile skipped = this.pendingFiles.remove(0);
							m = new Message();
							m.what = DownloadHandler.MESSAGE_ERROR; // error
							data = new Bundle();
							data.putString("url", skipped.getUrl());
							m.setData(data);
							this.dlHandler.sendMessage(m);
						}
					}
				}
				catch (IOException e) {
					// Any other I/O failure reports only this URL, and processing continues with
					// the next request.
					if (this.dlHandler != null) {
						Message m = new Message();
						m.what = DownloadHandler.MESSAGE_ERROR; // error
						Bundle data = new Bundle();
						data.putString("url", surl);
						m.setData(data);
						this.dlHandler.sendMessage(m);						
					}
				}
			}
			else {
				// This is logged even when writeToLog is false.
				Log.d(TAG, "File present in cache, aborted");
				if (this.dlHandler != null) {
					Message m = new Message();
					Bundle data = new Bundle();
					
					data.putString("url", surl);
					data.putString("file", f.getAbsolutePath());
					
					m.what = DownloadHandler.MESSAGE_FILE_COMPLETE; // one file done
					m.setData(data);
					this.dlHandler.sendMessage(m);
				}
			}
		}
		
		// Sent once, after the queue is empty, including after a timeout has emptied it.
		if (this.dlHandler != null) {
			Message m = new Message();
			m.what = DownloadHandler.MESSAGE_FINISHED; // all done
			this.dlHandler.sendMessage(m);
		}
		
	}

}
