/*
 * Handles HTML form POSTs made to a folder URL, either creating a subfolder or uploading a file,
 * and then answers with that folder's HTML listing carrying a status message. The first read of up
 * to 1024 bytes is searched for the end of the multipart part header. The second header line's
 * fields pick the action: a txtName field creates a folder, and a filename field uploads a file.
 * An upload streams the rest of the body into a new file, searching near the end for CR LF
 * followed by four dashes to stop before the closing boundary. Targets must resolve inside the
 * repository root, and an existing file or folder is never replaced.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;
import android.util.Log;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;
import com.zendatia.webdavserver.common.util.MimeTypes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Handler for POST request.
 * 
 */
public class HandlerPost extends HandlerBase {
	HandlerPost(Context context, S3Repository repository) {
		super(context, repository);
	}
	/**
	 * @param request
	 *            HttpRequest
	 * @param response
	 *            HttpResponse
	 * 
	 */
	@Override
	public void process(HttpRequest request, HttpResponse response)
			throws IOException {
		// The request stream is passed through unchanged. With a null stream no response body is
		// set.
		InputStream is =request.getInputStream();
		processPostMethod(is,request,response);
	}
	/**
	 * Process POST method.
	 * 
	 * @param is
	 *            InputStream
	 * @param request
	 *            HttpRequest
	 * @param response
	 *            HttpResponse
	 */
	public void processPostMethod(InputStream is, HttpRequest request,
			HttpResponse response) {
		if (is != null) {
			S3UrlName href = request.getUrl();
			byte[] buffer = new byte[1024];
			char[] newline = { 13, 10 };

			String CreateFolderMsg = "";
			String uploadFileMsg = "";
			String filePath = null;
			File rootDir = null;
			try {
				// If the root cannot be resolved, the method returns without sending a listing.
				rootDir = _repository.rootDirectory();
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			String resourcePath = href.getUri();
			filePath = rootDir.getAbsolutePath();
			if (resourcePath.startsWith("/")) {
				filePath += resourcePath;
			} else {
				filePath += "/" + resourcePath;
			}
			// The trailing slash lets a folder or file name be appended directly.
			filePath += "/";
			try {
				Log.i("BUZZPlayer", "processPostMethod");
				// Only this first read of up to 1024 bytes is searched for the part header, so the
				// header must fit inside it.
				int n = is.read(buffer);
				Log.d("BUZZPlayer", "read size :" + Integer.toString(n));
				// find the content header,the end pos of the content header
				// ,use the pos to get the value of the parameter
				int headerlen = 0;
				// Looks for CR LF CR LF. headerlen is the index of its first CR, so the part data
				// starts at headerlen + 4. If no match is found, headerlen stays 0 and buff is
				// empty.
				for (int loop = 0; loop < buffer.length - 4; loop++) {
					if (buffer[loop] == 13 && buffer[loop + 1] == 10
							&& buffer[loop + 2] == 13 && buffer[loop + 3] == 10) {
						headerlen = loop;
						break;
					}
				}
				Log.d("BUZZPlayer", "header length :" + headerlen);

				String buff = new String(buffer, 0, headerlen);
				Log.d("BUZZPlayer", "size of buffer :"
						+ Integer.toString(buff.length()));
				Log.d("BUZZPlayer-read DATA", buff);

				// list[0] is the boundary line and list[1] the Content-Disposition line. For
				// example, `Content-Disposition: form-data; name="file"; filename="a.txt"` splits
				// on ";" into three fields.
				String[] list = buff.split("\r\n");
				if (list.length < 2) {
					Log.d("BUZZPlayer-read DATA", "list.length < 2");
					return;
				}
				Log.d("BUZZPlayer-list[1]", list[1]);
				String[] paraName = list[1].split(";");
				if (paraName.length < 2) {
					Log.d("BUZZPlayer-read DATA", "paraName.length < 3");
					return;
				}
				// A field named txtName carries the name of the folder to create.
				if (paraName[1].contains("txtName")) {
					// this is to create a new folder
					int start = 0;
					// start ends up as the length of the field value, counted up to its first CR
					// or LF. For example, "docs\r\n" gives 4. If neither byte is found, start
					// stays 0 and the name is empty.
					for (int loop = headerlen + 4; loop < buffer.length - 2; loop++) {
						if (buffer[loop] == 13 || buffer[loop] == 10) {
							start = loop - (headerlen + 4);
							break;
						}
					}
					String buff1 = new String(buffer, headerlen + 4, start);
					if (buff1.equals("")) {
						CreateFolderMsg = "Name of directory to create is empty, please enter againt!";
					} else {
						String folderName = filePath + buff1.trim();
						File file = new File(folderName);
						// Canonical paths resolve "..", so a name such as "../x" that escapes the
						// root is refused.
						if (!isInsideDirectory(rootDir, file)) {
							Log.d("BuzzPlayer", "Create folder : "
									+ folderName + " failed!");
							CreateFolderMsg = "Create folder : "
									+ folderName + " failed!";
						} else if (!file.exists()) {
							// mkdir creates a single level only. A name whose intermediate folders
							// do not exist fails and is reported.
							if (!file.mkdir()) {
								Log
										.d("BuzzPlayer", "Create folder : "
												+ folderName + " failed!");
								CreateFolderMsg = "Create folder : "
										+ folderName + " failed!";
							} else {
								Log.d("BuzzPlauer", "Create folder :"
										+ folderName + "sucessed!");
							}
						} else {
							Log.d("BuzzPlayer", "Folder existed!");
							CreateFolderMsg = "Folder " + folderName
									+ "has already existed!";
						}
					}
				} else { // this is to upload files to the webdavserver
					// The third field is expected to look like ` filename="a.txt"`. Splitting on
					// "=" and trimming gives `"a.txt"`, and the substring then drops the two quote
					// characters.
					String stringName = paraName.length > 2 ? paraName[2] : "";
					Log.d("BuzzPlayer", stringName);
					if (stringName.contains("filename")) {
						String[] fileNames = stringName.split("=");
						fileNames[1] = fileNames[1].trim();
						fileNames[1] = fileNames[1].substring(1, fileNames[1]
								.length() - 1);
						if (fileNames[1].equals("")) {
							uploadFileMsg = "You must select a file to upload!";
						} else {// an existing file is kept and only reported
							// filePath already ends with "/", so this adds a second separator
							// before the name.
							String fileName = filePath + "/" + fileNames[1];
							String contentLength = request.getHttpHeader(
									"Content-Length");
							// The Content-Length of the whole request is the total the write loop
							// measures against. A missing or non-numeric header throws
							// NumberFormatException out of this method.
							long h_length = Long.parseLong(contentLength);
							Log
									.d("BUZZPlayer", "Content-Length =:"
											+ h_length);
							try {
								// upload the file.by read stream;
								Log.d("BUZZPlayer", "Will create file at path:"
										+ fileName);
								File f = new File(fileName);
								if (!isInsideDirectory(rootDir, f)) {
									Log.d("BUZZPlayer", "File upload path is outside the root directory!");
									uploadFileMsg = "File upload \"" + fileNames[1] +"\" failed!";
								} else if (f.exists()) {
									Log.d("BUZZPlayer", "File upload has existed!");
									uploadFileMsg = "File upload \"" + fileNames[1] +"\"has existed!";
								} else {
									Log.d("BUZZPlayer", "BEGIN WRITING THE FILE!");
									FileOutputStream out = new FileOutputStream(f);
									boolean written = false;
									try {
									// the bytes read after the part header go through the same end search as the reads after them
									long size_read = headerlen + 4;
									int len = n - headerlen - 4;
									System.arraycopy(buffer, headerlen + 4, buffer, 0, len);
									boolean find = false;
									int kept = 0;
									do {
										if(find == true)
											break;
										size_read += len;
										// Bytes held back from the previous pass sit in front of
										// the new read. They join len here, while size_read counts
										// only newly read bytes.
										len += kept;
										// While more than 1024 bytes of the declared length
										// remain, whole chunks are written without searching. With
										// a Content-Length of 10000, direct writes continue until
										// size_read reaches 8976.
										if (size_read < h_length - 1024) {// not the
											// last
											// data,
											// write all
											out.write(buffer, 0, len);
										} else { // last read
											// search for the ending part
											// the header of the last part is
											// "0d-0a-2d-2d-2d-2d" (6 bytes)
											int lastlen = len;
											// The match marks where the closing delimiter begins.
											// Writing only up to lastlen also leaves out the CR LF
											// before the boundary.
											for (int loop = 0; loop < len - 5; loop++) {
												if (buffer[loop] == 13
														&& buffer[loop + 1] == 10
														&& buffer[loop + 2] == 45
														&& buffer[loop + 3] == 45
														&& buffer[loop + 4] == 45
														&& buffer[loop + 5] == 45) {
													lastlen = loop;
													find = true;
													break;
												}
											}
											if (!find) {
												// hold back a tail that may begin a boundary split across reads
												lastlen = Math.max(0, len - 5);
											}
											out.write(buffer, 0, lastlen);
											kept = len - lastlen;
											// The held-back tail moves to the front of the buffer,
											// and the next read fills in after it.
											System.arraycopy(buffer, lastlen, buffer, 0, kept);
										}
									} while (!find && (len = is.read(buffer, kept, buffer.length - kept)) > 0);
									// If the stream ends without a delimiter, the held-back bytes
									// are written so no data is dropped.
									if (!find)
										out.write(buffer, 0, kept);
									// written becomes true only after every write succeeds. An
									// exception before that makes the finally block delete the
									// partly written file.
									written = true;
									} finally {
										out.close();
										if (!written) {
											f.delete();
										}
									}
									Log.d("BUZZPlayer", "upload file ok with file size :"+Long.toString(f.length()));
								}
								
							} catch (IOException e) {
								Log.d("BUZZPlayer", e.toString());
								uploadFileMsg = "File upload \"" + fileNames[1] +"\" failed!";
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This is also reached after a caught IOException. The early returns above skip it and
			// leave the response without a body.
			setDirectoryListingRespond(href, response,uploadFileMsg,CreateFolderMsg);
		}
	}

	/**
	 * Canonical paths resolve ".." and links. Adding the separator to the prefix keeps a sibling
	 * such as "/data/root2" from counting as inside "/data/root", and the equality test accepts
	 * the root itself.
	 */
	private static boolean isInsideDirectory(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Builds the folder path the same way as above, renders the listing through
	 * HandlerGet.getDirListingHTML with both messages, and sends it as HTML.
	 */
	private void setDirectoryListingRespond(S3UrlName href,
			HttpResponse response, String uploadFileMsg,
			String CreateFolderMsg) {
		try {
			File rootDir = _repository.rootDirectory();
			String resourcePath = href.getUri();
			String filePath = rootDir.getAbsolutePath();
			if (resourcePath.startsWith("/")) {
				filePath += resourcePath;
			} else {
				filePath += "/" + resourcePath;
			}
			File currentFile = new File(filePath);
			String htmlFile = HandlerGet.getDirListingHTML(_context,currentFile,href.getUri(),uploadFileMsg,CreateFolderMsg);
			// Content-Length is the UTF-8 byte count, not the character count, so it stays correct
			// when names contain non-ASCII characters.
			byte[] respondbuff = htmlFile.getBytes("UTF-8");
			String fileext = "html";
			String strMime = MimeTypes.ext2mimeType(fileext);
			response.setContentType(strMime);
			response.setResponseHeader("Content-Length", String
					.valueOf(respondbuff.length));
			InputStream respondStream = new ByteArrayInputStream(respondbuff);
			response.setContentStream(respondStream);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
