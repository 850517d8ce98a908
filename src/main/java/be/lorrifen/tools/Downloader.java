/*
 * Queues HTTP GET and multipart POST requests and runs them one after another on an AsyncTask
 * worker, saving each response body to a file in a chosen folder. Requests are added with getFile
 * or postFile before execution, and doInBackground takes them from the front of pendingFiles.
 * Every event (list step, upload and download progress, headers, file done, error, all done) is
 * wrapped in a Message and passed through publishProgress. onProgressUpdate then hands each
 * Message on the UI thread to the general DownloadCallback and to the matching single-purpose
 * callback. The volatile stop flag is set from outside and polled by the worker between fields,
 * blocks and files to end a run early.
 */
package be.lorrifen.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import be.lorrifen.tools.dlcallback.AllDownloadsFinishedCallback;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;
import be.lorrifen.tools.dlcallback.FileProgressCallback;
import be.lorrifen.tools.dlcallback.HeadersCallback;
import be.lorrifen.tools.dlcallback.ListDownloadProgessCallback;
import be.lorrifen.tools.dlcallback.PostProgressCallback;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Downloader extends AsyncTask<Void, Message, Void> {

	// Callback interface
	private DownloadCallback callback;
	/**
	 * Each of these is called after the general callback for its message type, so both may be set
	 * at once.
	 */
	private FileFinishedCallback fileFinishedCallback;
	private ErrorCallback errorCallback;
	private HeadersCallback headersCallback;
	private AllDownloadsFinishedCallback allDownloadsFinishedCallback;
	private FileProgressCallback fileProgressCallback;
	private ListDownloadProgessCallback listDownloadProgessCallback;
	private PostProgressCallback postProgressCallback;

	// Constants to define where to store the files
	public static final int DEST_CACHE = 0;
	public static final int DEST_SD = 1;
	public static final int DEST_INTERNAL = 2;
	public static final int DEST_CUSTOM_DIR = 3;

	/**
	 * Read once when a run starts, so changing it while the task runs has no effect on that run.
	 */
	private int destination = DEST_CACHE;
	private File customDir = null;

	/**
	 * When false, a destination file that already exists is reported as finished without any
	 * network request.
	 */
	private boolean downloadIfPresentInCache = true;

	private String subfolder = null;

	/**
	 * Size in bytes of the download read buffer, which is allocated once per run; uploads use
	 * their own 1024-byte buffer regardless.
	 */
	private int blockSize = 1024;

	private Context context;

	/**
	 * Set only after a transfer completes; a file skipped because it already exists does not
	 * update it.
	 */
	private File lastDownloaded = null;

	private boolean writeToLog = false;

	/**
	 * Connect timeout in seconds; doInBackground multiplies it by 1000, so the default 10 becomes
	 * 10000 ms.
	 */
	private int timeout = 10;

	// Set from the UI thread and read by the background thread.
	private volatile boolean stop = false;

	/**
	 * One entry per request taken from the queue, added before the transfer is tried, so indices
	 * follow queue order even for failed or skipped files.
	 */
	private List<File> downloaded = new ArrayList<File>();

	/**
	 * FIFO queue: entries are appended by getFile and postFile and always removed from index 0.
	 */
	private List<PendingFile> pendingFiles = new ArrayList<PendingFile>();

	public static final String TAG = "Applab.Downloader";

	/**
	 * Values of Message.what sent from doInBackground to onProgressUpdate; arg1 and arg2 or the
	 * Bundle carry the data for each type.
	 */
	public static final int MESSAGE_FILE_PROGRESS = 0;
	public static final int MESSAGE_LIST_PROGRESS = 1;
	public static final int MESSAGE_FINISHED = 2;
	public static final int MESSAGE_ERROR = 3;
	public static final int MESSAGE_FILE_COMPLETE = 4;
	public static final int MESSAGE_POST_PROGRESS = 5;
	public static final int MESSAGE_HEADERS_FOUND = 6;

	public Downloader(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Nothing is fetched until the task runs; the destination name is resolved against the folder
	 * chosen at run time.
	 */
	public void getFile(String url, String destinationFileName) {
		pendingFiles.add(new PendingFile(url, destinationFileName));
	}

	/**
	 * A non-empty args list makes the request a multipart POST.
	 */
	public void postFile(String url, String destinationFileName, List<NameValuePair> args) {
		PendingFile pf = new PendingFile(url, destinationFileName);
		pf.setPostArgs(args);
		pendingFiles.add(pf);
	}

	/**
	 * Adds one file part under field key; the file is stored by absolute path and read only when
	 * the request is sent.
	 */
	public void postFile(String url, String destinationFileName, List<NameValuePair> args, String key, File file) {
		PendingFile pf = new PendingFile(url, destinationFileName);
		pf.setPostArgs(args);
		pf.addPostFile(key, file);
		pendingFiles.add(pf);
	}

	public void setDestination(int destination) {
		this.destination = destination;
	}

	/**
	 * Also switches destination to DEST_CUSTOM_DIR; a null directory leads to the cache directory
	 * at run time.
	 */
	public void setCustomDestination(File customDir) {
		this.customDir = customDir;
		destination = DEST_CUSTOM_DIR;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public void setFileFinishedCallback(FileFinishedCallback callback) {
		this.fileFinishedCallback = callback;
	}

	public void setErrorCallback(ErrorCallback callback) {
		this.errorCallback = callback;
	}

	public void setHeadersCallback(HeadersCallback headersCallback) {
		this.headersCallback = headersCallback;
	}

	/**
	 * If true, then a file will be downloaded anyways even if it's present in
	 * the cache. Default: true.
	 * 
	 * @param downloadAnyway
	 *            boolean
	 */
	public void setDownloadIfPresentInCache(boolean downloadAnyway) {
		downloadIfPresentInCache = downloadAnyway;
	}

	/** Set a subfolder of the destination folder to download into */
	public void setDownloadSubfolder(String subfolder) {
		this.subfolder = subfolder;
	}

	/** Default BlockSize: 1 KB (=1024 bytes) */
	public void setBlockSize(int blockSize) {
		// Values below 1 are ignored and the previous size is kept.
		if (blockSize >= 1) {
			this.blockSize = blockSize;
		}
	}

	/**
	 * Returns the destination file of a download, in the order the downloads
	 * were taken from the queue.
	 * 
	 * @param downloadOrder
	 *            - first file downloaded is 0, 2nd file is 1, etc
	 * @return File
	 * @throws ArrayIndexOutOfBoundsException
	 *             : if there isn't a file with this downloadOrder
	 */
	public File getDownloadedFile(int downloadOrder) throws ArrayIndexOutOfBoundsException {
		return this.downloaded.get(downloadOrder);
	}

	public File getLastDownloaded() {
		return lastDownloaded;
	}

	public void setWriteToLog(boolean writeToLog) {
		this.writeToLog = writeToLog;
	}

	/**
	 * The writer of a multipart body. When logging, the multipart text is collected for the log
	 * as it is sent: toString() then gives it.
	 */
	static Writer multipartWriter(OutputStream output, String charset, boolean writeToLog) throws IOException {
		// Auto-flush on PrintWriter covers only println, printf and format, so the multipart code
		// relies on its explicit flush calls.
		final PrintWriter sent = new PrintWriter(new OutputStreamWriter(output, charset), true);
		if (!writeToLog)
			return sent;
		// The copy keeps every string in its own char buffer and forwards it to sent; append on a
		// CharArrayWriter goes through write(String,int,int), so both receive the same text.
		return new CharArrayWriter() {
			@Override
			public void write(String str, int off, int len) {
				super.write(str, off, len);
				sent.write(str, off, len);
			}

			@Override
			public void flush() {
				sent.flush();
			}
		};
	}

	public void setTimeout(int timeout) {
		// Values below 1 are ignored and the previous timeout is kept.
		if (timeout >= 1) {
			this.timeout = timeout;
		}
	}

	/**
	 * Pending files are reported as errors right away when the task is not running. A running
	 * task owns the queue: it notices the flag at its next field, block or file boundary and then
	 * reports the pending files itself.
	 */
	public void stop() {
		Log.d(TAG, "Downloader stopped");
		// The flag is never set back to false in this class, so a stopped instance that is
		// executed later clears its queue at the first check.
		if (getStatus() != Status.RUNNING) {
			clearQueue();
		}
		this.stop = true;
	}

	/**
	 * Takes entries from the front and publishes one MESSAGE_ERROR with its URL for each request
	 * that was never processed.
	 */
	private void clearQueue() {
		while (pendingFiles.size() > 0) {
			PendingFile pf = pendingFiles.get(0);
			pendingFiles.remove(0);
			Message msgError = new Message();
			msgError.what = Downloader.MESSAGE_ERROR;
			Bundle bErr = new Bundle();
			bErr.putString("url", pf.url);
			msgError.setData(bErr);
			this.publishProgress(msgError);
		}
	}

	/**
	 * Reports only the request currently in transfer; callers follow it with clearQueue for the
	 * rest.
	 */
	private void sendErrorMessage(String surl) {
		Message msgError = new Message();
		msgError.what = Downloader.MESSAGE_ERROR;
		Bundle bErr = new Bundle();
		bErr.putString("url", surl);
		msgError.setData(bErr);
		this.publishProgress(msgError);
	}

	/*
	 * Download a list synchronously on the calling thread.
	 */
	public Void executeUnthreaded(Void... values) {
		// Runs the same loop on the caller's thread; events are still passed through
		// publishProgress rather than called directly.
		return doInBackground(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		String charset = "UTF-8";
		// A fixed prefix plus the current time in hex; the one boundary is shared by every POST in
		// the run.
		String boundary = "LetsGODroid" + Long.toHexString(System.currentTimeMillis());
		String CRLF = "\r\n";

		byte[] buffer = new byte[this.blockSize];
		int bytesRead;
		File dest;
		File folder;
		// Fixed before the loop and sent as arg2 of each list-progress message: with three queued
		// files the messages read 1/3, 2/3 and 3/3.
		int listSize = pendingFiles.size();
		int listIdx = 0;
		int postIdx = 0;
		int postSize = 0;
		List<NameValuePair> postData = null;
		NameValuePair postFile = null;
		String surl;

		switch (this.destination) {
		case Downloader.DEST_CACHE:
			folder = this.context.getCacheDir();
			break;
		case Downloader.DEST_INTERNAL:
			folder = context.getFilesDir();
			break;
		case Downloader.DEST_SD:
			folder = FileUtilities.getSDpath();
			break;
		case Downloader.DEST_CUSTOM_DIR:
			if (this.customDir == null) {
				folder = context.getCacheDir();
			} else {
				folder = this.customDir;
			}
			break;
		default:
			folder = this.context.getCacheDir();
			break;
		}

		// The subfolder is created only when one is set; the mkdirs result is not checked, so a
		// failure shows up later as an IOException when the output file is opened.
		if (this.subfolder != null) {
			folder = new File(folder, this.subfolder);
			folder.mkdirs();
		}

		while (pendingFiles.size() > 0) {
			// Returning here skips MESSAGE_FINISHED, so onAllDownloadsFinished is not called after
			// a stop.
			if (this.stop) {
				this.clearQueue();
				return null;
			}
			PendingFile pf = pendingFiles.get(0);

			postData = null;
			postFile = null;
			surl = pf.getUrl();
			String downloadName = pf.getDestinationFileName();

			// A request counts as a POST when it has form fields or an attached file. Attached files
			// are written only inside that POST branch.
			if (pf.isPost()) {
				postData = pf.getPostArgs();
			}

			// Only the first attached file is sent, although a PendingFile can hold several.
			if (pf.hasPostFiles()) {
				postFile = pf.getPostFiles().get(0);
			}
			bytesRead = 0;

			// Removed before any network work, so a later exception does not leave the entry
			// queued.
			pendingFiles.remove(0);
			dest = new File(folder, downloadName);
			// Added whether the file is then skipped, fails or completes, keeping
			// getDownloadedFile indices in queue order.
			this.downloaded.add(dest);

			listIdx++;
			Message msgList = new Message();
			msgList.arg1 = listIdx;
			msgList.arg2 = listSize;
			msgList.what = Downloader.MESSAGE_LIST_PROGRESS;
			publishProgress(msgList);

			if (dest.exists() && !downloadIfPresentInCache) {
				Log.d(TAG, "File present in cache, aborted");
				Message msgAlreadyCached = new Message();
				Bundle b = new Bundle();
				b.putString("url", surl);
				b.putString("file", dest.getAbsolutePath());
				msgAlreadyCached.what = Downloader.MESSAGE_FILE_COMPLETE;
				msgAlreadyCached.setData(b);
				publishProgress(msgAlreadyCached);
			} else {
				try {
					URL url = new URL(surl);
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(this.timeout * 1000);
					FileOutputStream fos;
					File f;
					OutputStream output;
					InputStream input = null;

					if (pf.isPost()) {

						// postSize counts fields plus file bytes, matching how postIdx grows. For
						// a run's first POST with two fields and a 3000-byte file, postSize is
						// 3002 and progress reads 1/3002, 2/3002, then 1026/3002 after the first
						// 1024-byte block.
						postSize = postData.size();
						if (postFile != null) {
							f = new File(postFile.getValue());
							postSize += f.length();
						}

						// On HttpURLConnection, enabling output turns the request into a POST.
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						output = conn.getOutputStream();
						// File bytes bypass this writer and go straight to output, so each writer
						// block is flushed before raw bytes follow, keeping the parts in order.
						Writer writer = multipartWriter(output, charset, this.writeToLog);
						// Each field becomes one part: boundary line, disposition with the field
						// name, text content type, blank line, then the value.
						for (NameValuePair data : postData) {
							if (this.stop) {
								sendErrorMessage(surl);
								clearQueue();
								return null;
							}
							writer.append("--" + boundary).append(CRLF);
							writer.append("Content-Disposition: form-data; name=\"" + data.getName() + "\"").append(CRLF);
							writer.append("Content-Type: text/plain; charset=" + charset).append(CRLF); // Text file itself must be saved in this charset!
							writer.append(CRLF);
							writer.append(data.getValue()).append(CRLF).flush();
							postIdx++;
							Message msgPost = new Message();
							msgPost.arg1 = postIdx;
							msgPost.arg2 = postSize;
							msgPost.what = Downloader.MESSAGE_POST_PROGRESS;
							publishProgress(msgPost);
						}

						if (pf.hasPostFiles()) {
							if (this.stop) {
								sendErrorMessage(surl);
								clearQueue();
								return null;
							}
							writer.append("--" + boundary).append(CRLF); // add new param name
							// The filename is the path after the last '/', for example
							// "/sdcard/a/pic.jpg" gives "pic.jpg".
							writer.append(
									"Content-Disposition: form-data; name=\"" + postFile.getName() + "\"; filename=\"" + postFile.getValue()
											.substring(postFile.getValue().lastIndexOf('/') + 1) + "\"")
									.append(CRLF);
							// The content type is guessed from the file name's extension.
							writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(postFile.getValue()))
									.append(CRLF);
							writer.append("Content-Transfer-Encoding: binary").append(CRLF);
							writer.append(CRLF).flush(); // empty line to split headers from body
							input = null;
							try {
								input = new FileInputStream(new File(postFile.getValue()));
								byte[] uploadBuffer = new byte[1024];
								int read ;
								// Raw bytes go to output directly; postIdx grows by the byte count
								// of each block.
								while ((read = input.read(uploadBuffer)) > 0) {
									if (this.stop) {
										sendErrorMessage(surl);
										clearQueue();
										return null;
									}

									output.write(uploadBuffer, 0, read);
									postIdx += read;
									Message msgPost = new Message();
									msgPost.arg1 = postIdx;
									msgPost.arg2 = postSize;
									msgPost.what = Downloader.MESSAGE_POST_PROGRESS;
									publishProgress(msgPost);
								}
								output.flush(); // commit upload
							} finally {
								// Runs on every exit from the upload loop, including the return
								// after a stop.
								if (input != null) {
									try {
										input.close();
									} catch (IOException logOrIgnore) {
										logOrIgnore.printStackTrace();
									}
								}
							}

							// Ends the file part so the next boundary line starts on a new line.
							writer.append(CRLF).flush(); // CRLF is important!
						}
						
						// The trailing "--" on the boundary marks the end of the multipart body.
						writer.append("--" + boundary + "--").append(CRLF).flush();
						writer.close();
						// The logged text holds only what went through the writer; the raw file
						// bytes are not in it.
						if (this.writeToLog) {
							Log.d(TAG, writer.toString());
						}
					}

					// For a GET this is where the request is first sent, so connect timeouts and
					// HTTP error statuses surface here as exceptions.
					input = conn.getInputStream();

					if (this.headersCallback != null) {
						Message msgHeaders = new Message();
						msgHeaders.what = Downloader.MESSAGE_HEADERS_FOUND;
						Bundle b = new Bundle();
						b.putString("url", surl);

						// Copied into a HashMap so the headers can be stored in the Bundle with
						// putSerializable.
						HashMap<String, List<String>> serializableMap = new HashMap<>();
						for (String key : conn.getHeaderFields().keySet()) {
							serializableMap.put(key, conn.getHeaderFields().get(key));

						}
						
						b.putSerializable("headers", serializableMap);

						msgHeaders.setData(b);
						publishProgress(msgHeaders);
					}
					// Opened only after the response stream is available, so a failure before this
					// point leaves an existing file untouched.
					fos = new FileOutputStream(dest);
					// A transfer cut short by a stop or an error closes both streams and leaves no
					// partial file behind, so a later run never takes it for a cached download.
					boolean complete = false;
					try {
						int read;
						while ((read = input.read(buffer)) > 0) {
							// Returning here runs the finally below, which closes both streams and
							// deletes the partial file.
							if (this.stop) {
								sendErrorMessage(surl);
								this.clearQueue();
								return null;
							} else {
								bytesRead += read;
								Message msgFile = new Message();
								msgFile.arg1 = bytesRead;
								// arg2 is the response Content-Length, -1 when the server sends
								// none.
								msgFile.arg2 = conn.getContentLength();
								msgFile.what = Downloader.MESSAGE_FILE_PROGRESS;
								publishProgress(msgFile);
								fos.write(buffer, 0, read);
							}
						}
						fos.flush();
						complete = true;
					} finally {
						fos.close();
						input.close();
						if (!complete) {
							dest.delete();
						}
					}

					// Reached only after a complete transfer.
					this.lastDownloaded = dest;

					Message msgFileComplete = new Message();
					Bundle b = new Bundle();
					b.putString("url", surl);
					b.putString("file", dest.getAbsolutePath());
					msgFileComplete.what = Downloader.MESSAGE_FILE_COMPLETE;
					msgFileComplete.setData(b);
					publishProgress(msgFileComplete);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Message msgError = new Message();
					msgError.what = Downloader.MESSAGE_ERROR;
					Bundle b = new Bundle();
					b.putString("url", surl);
					msgError.setData(b);
					publishProgress(msgError);
				} catch (SocketTimeoutException e) {
					Message msgTimeout = new Message();
					msgTimeout.what = Downloader.MESSAGE_ERROR;
					Bundle bErr = new Bundle();
					bErr.putString("url", surl);
					msgTimeout.setData(bErr);
					this.publishProgress(msgTimeout);
					this.clearQueue();
				} catch (IOException e) {
					Message msgError = new Message();
					msgError.what = Downloader.MESSAGE_ERROR;
					Bundle b = new Bundle();
					b.putString("url", surl);
					msgError.setData(b);
					publishProgress(msgError);
				}

			}

		}
		// Sent once the queue is empty, including after a timeout cleared it, but not after a
		// stop.
		Message msgFinished = new Message();
		msgFinished.what = Downloader.MESSAGE_FINISHED;
		publishProgress(msgFinished);
		return null;
	}

	@Override
	protected void onProgressUpdate(Message... values) {
		super.onProgressUpdate(values);
		Message msg = values[0];
		switch (msg.what) {
		case Downloader.MESSAGE_ERROR:
			if (this.callback != null) {
				callback.onError(msg.getData().getString("url"));
			}
			if (this.errorCallback != null) {
				errorCallback.onError(msg.getData().getString("url"));
			}
			break;
		case Downloader.MESSAGE_FILE_COMPLETE:
			Bundle b = msg.getData();
			if (this.callback != null) {
				callback.onFileFinished(b.getString("url"), new File(b.getString("file")));
			}
			if (this.fileFinishedCallback != null) {
				fileFinishedCallback.onFileFinished(b.getString("url"), new File(b.getString("file")));
			}
			break;
		case Downloader.MESSAGE_FINISHED:
			if (this.callback != null) {
				callback.onAllDownloadsFinished();
			}
			if (this.allDownloadsFinishedCallback != null) {
				allDownloadsFinishedCallback.onAllDownloadsFinished();
			}
			break;
		case Downloader.MESSAGE_FILE_PROGRESS:
			if (this.callback != null) {
				callback.onFileDownloadProgress(msg.arg1, msg.arg2);
			}
			if (this.fileProgressCallback != null) {
				fileProgressCallback.onFileDownloadProgress(msg.arg1, msg.arg2);
			}
			break;
		case Downloader.MESSAGE_LIST_PROGRESS:
			if (this.callback != null) {
				callback.onListDownloadProgress(msg.arg1, msg.arg2);
			}
			if (this.listDownloadProgessCallback != null) {
				listDownloadProgessCallback.onListDownloadProgress(msg.arg1, msg.arg2);
			}

			break;
		case Downloader.MESSAGE_POST_PROGRESS:
			if (this.callback != null) {
				callback.onPostProgress(msg.arg1, msg.arg2);
			}

			if (this.postProgressCallback != null) {
				postProgressCallback.onPostProgress(msg.arg1, msg.arg2);
			}

			break;
		case Downloader.MESSAGE_HEADERS_FOUND:
			if (this.headersCallback != null) {
				// The cast matches the HashMap stored under "headers" in doInBackground.
				this.headersCallback.onHeadersReceived(msg.getData().getString("url"), (Map<String, List<String>>) msg.getData().getSerializable("headers"));
			}
			break;
		}
	}

	public void setAllDownloadsFinishedCallback(AllDownloadsFinishedCallback allDownloadsFinishedCallback) {
		this.allDownloadsFinishedCallback = allDownloadsFinishedCallback;
	}

	public void setFileProgressCallback(FileProgressCallback fileProgressCallback) {
		this.fileProgressCallback = fileProgressCallback;
	}

	public void setListDownloadProgessCallback(ListDownloadProgessCallback listDownloadProgessCallback) {
		this.listDownloadProgessCallback = listDownloadProgessCallback;
	}

	public void setPostProgressCallback(PostProgressCallback postProgressCallback) {
		this.postProgressCallback = postProgressCallback;
	}

	/**
	 * One queued request: URL, destination name, form fields, and file parts stored as name and
	 * absolute path pairs.
	 */
	private class PendingFile {

		private String url;
		private String dest;
		private List<NameValuePair> postArgs;
		private List<NameValuePair> postFiles;

		public PendingFile(String url, String destination) {
			this.url = url;
			this.dest = destination;
			this.postArgs = new ArrayList<>();
			this.postFiles = new ArrayList<>();
		}

		public void setPostArgs(List<NameValuePair> nvPairs) {
			this.postArgs = nvPairs;
		}

		public void addPostArg(NameValuePair nvp) {
			this.postArgs.add(nvp);
		}

		public void addPostFile(String field, File file) {
			this.postFiles.add(new BasicNameValuePair(field, file.getAbsolutePath()));
		}

		public boolean isPost() {
			// A request is sent as POST when it has any form fields or any file parts; otherwise
			// it is a plain GET.
			return this.postArgs.size() > 0 || this.postFiles.size() > 0;
		}

		public boolean hasPostFiles() {
			return this.postFiles.size() > 0;
		}

		public String getUrl() {
			return url;
		}

		public String getDestinationFileName() {
			return dest;
		}

		public List<NameValuePair> getPostArgs() {
			return postArgs;
		}

		public List<NameValuePair> getPostFiles() {
			return postFiles;
		}

	}

}
