/*
 * Answers GET requests against a repository: a folder becomes a generated HTML listing page and a
 * file is streamed whole or as one byte range. process checks, in order, that the repository is
 * available, that the object exists and whether it is a folder. Before listing, it maps the URI
 * onto the repository root and refuses any path that resolves outside it. For folders,
 * getDirListingHTML calls getDirListing, which drops hidden entries, sorts by the
 * appearance-settings preferences and packs each entry into a "name\n\nsize\n\ndate" string that
 * the HTML builder splits again into the template from createHtmlPage. For files, setHeaders
 * writes whole-resource headers first, and the range branch then overwrites status, length and
 * range headers.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;
import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3Resource;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;
import com.zendatia.webdavserver.common.util.MimeTypes;
import com.zendatia.webdavserver.common.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

// GET Method
public class HandlerGet extends HandlerBase{

	/**
	 * Hands context and repository to HandlerBase, which exposes them below as _context and
	 * _repository.
	 */
	HandlerGet(Context context,S3Repository repository) {
		super(context,repository);
	}

	//复写父类判断
	public void process(HttpRequest request, HttpResponse response) throws IOException {
		// Every check uses this URL: an unavailable repository gives 403, a missing object 404,
		// and otherwise the folder or file branch builds the body.
		S3UrlName href=request.getUrl();
		if(_repository.isAvailable()){		//仓库可以访问
			if(_repository.objectExists(href)){			//文件存在
				if(_repository.isFolder(href)) {		//是文件夹，则显示列表
		            // generate a table with all document name and size
					File RealRoot = _repository.rootDirectory();
					// The URI is joined to the root's absolute path with exactly one slash between
					// them, e.g. root /sdcard and URI docs give /sdcard/docs.
					String uri_name = href.getUri();
					String RootPath = RealRoot.getAbsolutePath();
					String realName = "";
					// A root of "/" would double the slash if prefixed, so only a leading slash is
					// ensured on the URI.
					if(RootPath.equalsIgnoreCase("/")){
						if(uri_name.startsWith("/"))
							realName = uri_name;
						else
							realName = "/"+uri_name;
					}
					else{
						if(uri_name.startsWith("/"))
							realName = RootPath + uri_name;
						else
							realName =  RootPath + "/"+uri_name;
					}

					File dirFile = new File(realName);
					// Canonical paths resolve ".." segments and symlinks, so a URI that climbs
					// above the root is answered 403 before any directory is read.
					if (!isWithinDirectory(RealRoot, dirFile)) {
						response.setResponseStatus(403);
						return;
					}
					// Empty upload and create-folder messages leave those spots blank on the page.
					String html = getDirListingHTML(_context,dirFile,href.getUri(), "", "");
		            // send the html page (dir listing) back to the client
					byte[] stringBuf = html.getBytes("UTF-8");
		            response.setContentType(MimeTypes.ext2mimeType("html"));
		            // Content-Length counts encoded UTF-8 bytes, not characters, so it is taken
		            // from the byte array.
		            response.setResponseHeader("Content-Length", String.valueOf(stringBuf.length));
		            ByteArrayInputStream bstream = new ByteArrayInputStream(stringBuf);
	                response.setContentStream(bstream);

				}
				else {								//是文件读它吧
		            // the resource maybe too large, so use a stream
		            // and not a byte[]
		            S3Resource resource = _repository.getResource(href);
		            // set the response headers
		            setHeaders(resource, response);

		            // Write the content of the resource
		            String httpRange = request.getHttpHeader("Range");

		            // With no Range header the whole stream is sent under the status and headers
		            // from setHeaders.
		            if (httpRange == null)
		            {
		                response.setContentStream(resource.getContent());
		            }
		            else
		            {
		                // Both bounds are inclusive byte offsets; a Range value without the bytes=
		                // prefix changes no headers and sets no content stream here.
		                long starPos=0L,endPos=0L;
		                // parsing the range request string
		                if (httpRange.startsWith("bytes="))
		                {
		                    String strRange = httpRange.substring("bytes=".length());
		                    try {
		                    // Suffix form "-N" asks for the last N bytes, e.g. "-100" on 1000
		                    // bytes gives 900-999, and N larger than the length clamps the start
		                    // to 0.
		                    if(strRange.startsWith("-")){
		                    	starPos = 0;
		                    	long endLen =  Long.parseLong(strRange.substring(1));		//后endLen个字节
		                    	endPos = resource.getLength()-1;
		                    	starPos = Math.max(0, endPos - endLen + 1);
		                    }
		                    else if(strRange.endsWith("-")){
		                    	// Open-ended form "N-" runs to the last byte, e.g. "500-" on 1000
		                    	// bytes gives 500-999.
		                    	endPos = resource.getLength()-1;
		                    	strRange = strRange.substring(0, strRange.length()-1);
		                    	starPos = Long.parseLong(strRange);
		                    }
		                    else{
		                    	// Form "A-B" needs a digit before the hyphen (pos > 0); a value
		                    	// with no hyphen leaves both bounds at 0 and serves only the first
		                    	// byte.
		                    	int pos = strRange.indexOf("-");
		                    	if (pos > 0)
		                        {
		                            String startPosStr = strRange.substring(0, pos);
		                            String endPosStr = strRange.substring(pos + 1);
		                            starPos = Long.parseLong(startPosStr);
		                            endPos = Long.parseLong(endPosStr);
		                        }
		                    }
		                    } catch (NumberFormatException e) {
		                        // Any unparsable number, including a comma-separated list such as
		                        // 0-1,5-6, falls back to the whole content under the status
		                        // already set.
		                        response.setContentStream(resource.getContent());
		                        return;
		                    }
		                    // An end past the resource is clipped to the last byte, so 0-5000 on
		                    // 1000 bytes serves 0-999.
		                    if (endPos > resource.getLength() - 1)
		                        endPos = resource.getLength() - 1;
		                    // A start beyond the clipped end, e.g. "1200-" on 1000 bytes (1200 >
		                    // 999), cannot be satisfied and gets 416 with an empty body.
		                    if (starPos > endPos) {
		                        response.setResponseStatus(416);
		                        response.setResponseHeader("Content-Range", "bytes */" + resource.getLength());
		                        response.setResponseHeader("Content-Length", "0");
		                        return;
		                    }
		                    response.setResponseStatus(206);
		                    // Replaces the whole-resource length from setHeaders; bounds are
		                    // inclusive, so 900-999 is 100 bytes.
		                    response.setResponseHeader("Content-Length", String.valueOf(endPos - starPos + 1));

		                    String strRespondRange = String.format("bytes %d-%d/%d", starPos, endPos,resource.getLength());
		                    response.setResponseHeader("Content-Range", strRespondRange);
		                    // The cast relies on the resource content being a FileInputStream;
		                    // skip places the stream at the first requested byte.
		                    FileInputStream fileInputStream = (FileInputStream) resource.getContent();
		                    fileInputStream.skip(starPos);
		                    response.setContentStream(fileInputStream);
		                }
		            }
				}
			}
			else{			//文件不存在
		        response.setResponseStatus(404);
			}
		}
		else{		//不可以访问
	        response.setResponseStatus(403);
		}
	}

	/**
	 * Equal paths count as inside; otherwise a separator is appended to the base before the prefix
	 * test, so /data/root2 is not taken as inside /data/root.
	 */
	private static boolean isWithinDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath))
			return true;
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * Headers describe the whole resource; Accept-Ranges tells clients the range branch of process
	 * is available.
	 */
	protected void setHeaders(S3Resource resource, HttpResponse response)
        throws IOException {
        // returns Last-Modified header

        response.setResponseHeader("last-modified",
                                   Util.getHttpDate(resource.getLastModified()));
        // returns Content-Length header

        response.setResponseHeader("Content-Length",
                                   String.valueOf(resource.getLength()));
        response.setResponseHeader("Accept-Ranges","bytes");
        //		returns Content-Type header
        response.setContentType(resource.getContentType());
    }

	/**
	 * Returns null when either is null or not a directory. Otherwise returns a list, possibly
	 * empty, of "name\n\nsize\n\ndate" strings, where name is the path with EXTERNAL_STORAGE_PATH
	 * and its separator removed and folders end in a slash.
	 */
	public static ArrayList<String> getDirListing(Context context,File either , String EXTERNAL_STORAGE_PATH) {
		ArrayList<String> lsFiles = null;

		if (either != null && either.isDirectory()) {
			lsFiles = new ArrayList<String>();
			File[] files = either.listFiles();
			ArrayList<File> lsFileArrayList = new ArrayList<File>();
			// listFiles yields null on an I/O error, leaving an empty list; names starting with a
			// dot are left out.
			if (files != null) {
				for (File file : files) {
					// skip hidden files
					boolean b = file.getName().startsWith(".") ? false : true;
					if (b) {
						lsFileArrayList.add(file);
					}
				}
			}

			// Preferences are read once when the comparator is built, so one sort uses a single
			// mode, direction and folder placement.
			Collections.sort(lsFileArrayList, new Comparator<File>() {
				// iType is 2 for a folder and 1 for a file; these fields are overwritten on every
				// compare call.
				int sortMode,iType1 = 0,iType2= 0;
				Boolean ascending,foldersFirst;
				{
					sortMode = SettingsAppearanceFragment.getCheckSortTypePreference();
					ascending = SettingsAppearanceFragment.getCheckAscendingPreference();
					foldersFirst = SettingsAppearanceFragment.getCheckFolderFirstTopPreference();

				}
				public int compare(File s1,File s2)
				{
					int returnValue = 0;
					// Name mode compares lowercased names, so case does not affect the order.
					if (sortMode == 0){//SortType.Name:
					String strObject1 = s1.getName().toLowerCase();
					String strObject2 = s2.getName().toLowerCase();
					iType1 = (s1.isDirectory() ? 2 : 1);
					iType2 = (s2.isDirectory() ? 2 : 1);


					if (strObject1 == "." )
						returnValue = -1;
					else if (strObject2 == ".")
						returnValue = 1;
					else if (strObject1 == "..")
						returnValue  = -1;
					else if (strObject2 == "..")
						returnValue  = 1;
					else if (ascending)
					{
						// With foldersFirst, iType2 - iType1 is -1 when s1 is a folder and s2 a
						// file, so folders lead in both directions and only same-kind entries
						// follow the chosen direction.
						if (foldersFirst)
						{
							if (iType1 == iType2)
								returnValue  = strObject1.compareTo(strObject2);
							else
								returnValue  = iType2 - iType1;
						}
						else
							returnValue  = strObject1.compareTo(strObject2);
					}
					else
						if (foldersFirst)
						{
							if (iType1 == iType2)
								returnValue  = strObject2.compareTo(strObject1);
							else
								returnValue  = iType2 - iType1;
						}
						else
							returnValue  = strObject2.compareTo(strObject1);

				}
				else if (sortMode == 1){ //SortType.Modified:
				String strObject1 = s1.getName().toLowerCase();
				String strObject2 = s2.getName().toLowerCase();
				iType1 = (s1.isDirectory() ? 2 : 1);
				iType2 = (s2.isDirectory() ? 2 : 1);
				// Modified mode compares last-modified times to the millisecond.
				Date dtObject1 = new Date(s1.lastModified());
				Date dtObject2 = new Date(s2.lastModified());

				if (strObject1 == "." )
					returnValue = -1;
				else if (strObject2 == ".")
					returnValue = 1;
				else if (strObject1 == "..")
					returnValue  = -1;
				else if (strObject2 == "..")
					returnValue  = 1;
				else
					if (ascending)
					{
						if (foldersFirst)
						{
							if (iType1 == iType2)
								returnValue  = dtObject1.compareTo(dtObject2);
							else
								returnValue  = iType2 - iType1;
						}
						else
							returnValue  = dtObject1.compareTo(dtObject2);
					}
					else {
						if (foldersFirst)
						{
							if (iType1 == iType2)
								returnValue  = dtObject2.compareTo(dtObject1);
							else
								returnValue  = iType2 - iType1;
						}
						else
							returnValue  = dtObject2.compareTo(dtObject1);
					}
				}

				else if (sortMode == 2){ //SortType.Type:
					String strObject1 = s1.getName().toLowerCase();
					String strObject2 = s2.getName().toLowerCase();
					iType1 = (s1.isDirectory() ? 2 : 1);
					iType2 = (s2.isDirectory() ? 2 : 1);
					// An extension includes its dot; a name with no dot, or whose only dot is at
					// index 0, gets an empty extension, which sorts first ascending.
					String strExtension1 = "";
					String strExtension2 = "";
					String name = "";

					name = strObject1;
					int iDotIndex = name.lastIndexOf(".");
					if (iDotIndex > 0)
						strExtension1 = name.substring(iDotIndex,name.length());

					name = strObject2;
					iDotIndex = name.lastIndexOf(".");
					if (iDotIndex > 0)
						strExtension2 = name.substring(iDotIndex,name.length());

					if (strObject1 == "." )
						returnValue = -1;
					else if (strObject2 == ".")
						returnValue = 1;
					else if (strObject1 == "..")
						returnValue  = -1;
					else if (strObject2 == "..")
						returnValue  = 1;
					else
						if (ascending)
						{
							if (foldersFirst)
							{
								if (iType1 == iType2)
									returnValue  = strExtension1.compareTo(strExtension2);
								else
									returnValue  = iType2 - iType1;
							}
							else
								returnValue  = strExtension1.compareTo(strExtension2);
						}
						else {
							if (foldersFirst)
							{
								if (iType1 == iType2)
									returnValue  = strExtension2.compareTo(strExtension1);
								else
									returnValue  = iType2 - iType1;
							}
							else
								returnValue  = strExtension2.compareTo(strExtension1);
						}

					}

				else if (sortMode == 3){//SortType.Size:
					String strObject1 = s1.getName().toLowerCase();
					String strObject2 = s2.getName().toLowerCase();
					iType1 = (s1.isDirectory() ? 2 : 1);
					iType2 = (s2.isDirectory() ? 2 : 1);

					// Size mode compares lengths as floats with an explicit three-way test instead
					// of subtraction.
					float fObject1 = s1.length();
					float fObject2 = s2.length();

					if (strObject1 == "." )
						returnValue = -1;
					else if (strObject2 == ".")
						returnValue = 1;
					else if (strObject1 == "..")
						returnValue  = -1;
					else if (strObject2 == "..")
						returnValue  = 1;
					else
					if (ascending)
					{
						if (foldersFirst)
						{
							if (iType1 == iType2)
								returnValue  = (fObject1 == fObject2 ? 0 : (fObject1 > fObject2 ? 1 : -1));
							else
								returnValue  = iType2 - iType1;
						}
						else
							returnValue  = (fObject1 == fObject2 ? 0 : (fObject1 > fObject2 ? 1 : -1));
					}
					else{
						if (foldersFirst)
						{
							if (iType1 == iType2)
								returnValue  = (fObject2 == fObject1 ? 0 : (fObject1 > fObject2 ? -1 : 1));
							else
								returnValue  = iType2 - iType1;
						}
						else
							returnValue  = (fObject1 == fObject2 ? 0 : (fObject1 > fObject2 ? -1 : 1));
					}

				}
				// A sortMode outside 0-3 returns 0 for every pair, and since Collections.sort is
				// stable, the listFiles order is kept.
				return returnValue;
				}
			});
			// Two-digit year and a 12-hour clock with an AM/PM marker.
			DateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
			try {
				for (File file : lsFileArrayList) {
			        String realName;
			        // For a "/" root only the leading slash is dropped, e.g.
			        // /storage/emulated/0/Music/a.mp3 under /storage/emulated/0 becomes
			        // Music/a.mp3.
			        if(EXTERNAL_STORAGE_PATH.equalsIgnoreCase("/"))
			        	realName = file.getAbsolutePath().substring(1);
			        else
			        	realName = file.getAbsolutePath().substring(
			        		EXTERNAL_STORAGE_PATH.length() + 1);

			        // Apostrophes are percent-encoded because this path ends up inside a
			        // single-quoted href attribute.
			        realName = realName.replaceAll("'", "%27");
			        String size = CommonUtility.stringFromFileSize(file.length());
			        String strDate =  formatter.format(new Date(file.lastModified()));

					if (file.isDirectory() == false) {
						// The "\n\n" separator is split again in getDirListingHTML; folders get a
						// single space in place of a size.
						lsFiles.add(realName + "\n\n" + size + "\n\n"	+ strDate);
					} else {
						// if directory ,adding "/" character
						lsFiles.add( realName + "/\n\n" + " " + "\n\n" + strDate);
					}
				}
			} catch (Exception e) {
				// An exception ends the loop, and the entries added so far are still returned.
				e.printStackTrace();
			}
		}
		return lsFiles;
	}

    /**
     * Links point at the device IP on port 8080, with paths taken relative to the external storage
     * directory rather than the repository root.
     */
    public static String getDirListingHTML(Context context,File dirFile,String uriString,String uploadFileMsg,String CreateFolderMsg) {

    	File rootFile = Environment.getExternalStorageDirectory();
    	String rootPath = rootFile.getAbsolutePath();
    	ArrayList<String> lsFileList = getDirListing(context,dirFile, rootPath);

    	String htmltemplate = createHtmlPage();

    	String html = "";
		String ipAddress = CommonUtility.getLocalIpAddress();

		// Only folders below the storage root get a ".." row linking to the parent's path relative
		// to that root.
		Boolean isRoot = dirFile.equals(rootFile);	//dirFile是否是根
        int serverPort = 8080;

		if(isRoot == false){
			File parentFile = dirFile.getParentFile();
			if(parentFile != null){
				// The parent's date uses the locale's default date format, unlike the fixed format
				// of the entry rows.
				DateFormat dateformat =  DateFormat.getDateInstance();

				html += "<tr>";

				String addressString = "http://"+ipAddress+":"+serverPort+"/" +parentFile.getAbsolutePath().substring(
						rootPath.length());
				html += "<td>" + "<a href='"+addressString+"'>" + ".." + "</a><br></td>";
				html += "<td>" + " " + "</td>";
				html += "<td>" + dateformat.format(new Date(parentFile.lastModified())) + "</td>";
				html += "</tr>";

			}
		}

		for (String strFile : lsFileList) {
			// Index 0 is the relative path, 1 the size and 2 the date, as packed by getDirListing.
			String[] file_info = strFile.split("\n\n");
			String name = file_info[0];

			try{
				// The display name is the last path segment, e.g. Music/a.mp3 gives a.mp3 and
				// Music/Rock/ gives Rock/, while a top-level folder such as Music/ has no earlier
				// slash and stays as is.
				int pos = name.lastIndexOf("/");
				if(pos > 0 && pos < (name.length()-1))
					name = name.substring(pos+1);
				else if(pos == (name.length()-1) && pos > 0 ){
					String tmpName = name.substring(0, pos-1);
					pos = tmpName.lastIndexOf("/");
					if(pos > 0)
						name = name.substring(pos+1);
				}
			}
			catch(Exception ex){ex.printStackTrace();}

			// escape markup in the displayed name
			name = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

			html += "<tr>";
			// The href keeps the full relative path, while the link text is the escaped short
			// name.
			html += "<td>" + "<a href='"+"http://"+ipAddress+ ":" +serverPort +"/"+file_info[0]+"'>"+ name + "</a><br>"+ "</td>";
			html += "<td>" + file_info[1] + "</td>";
			html += "<td>" + file_info[2] + "</td>";
			html += "</tr>";
		}

		//上传文件标志
		String form_upload ="";
		// Both forms post multipart data to the current URL (empty action) and are told apart by
		// their field names, file versus txtName.
		form_upload += "<hr> <form action=\"\" method=\"post\" enctype=\"multipart/form-data\" name=\"form1\" id=\"form1\">";
		form_upload += "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		form_upload += "<tr>";
		form_upload += "<td> Upload File: </td>";
		form_upload += "<td> <input type=\"file\" name=\"file\" id=\"file\" /> </td>";
		form_upload += "<td> <input type=\"submit\" name=\"button\" id=\"button\" value=\"Submit\"/> </td>";
		form_upload += "</tr>";
		form_upload += "</table>";
		form_upload += "</form>";

		//新建文件夹构造
		String form_Create = "";
		form_Create += " <hr> <form action=\"\" method=\"post\" enctype=\"multipart/form-data\" name=\"form2\" id=\"form2\">";
		form_Create += "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		form_Create += "<tr>";
		form_Create += "<td> Create Directory: </td>";
		form_Create += "<td> <input type=\"text\" name=\"txtName\" size=\"20\" /> </td>";
		form_Create += "<td> <input type=\"submit\" name=\"button1\" id=\"button1\" value=\"Create\"/> </td>";
		form_Create += "</tr>";
		form_Create += "</table>";
		form_Create += "</form>";

		// String.replace fills every occurrence, so %SERVER_NAME% is set in both the title and the
		// heading; the status messages are HTML-encoded before insertion.
		html = htmltemplate.replace("%FOLDERLIST%", html);		//文件夹列表
		html = html.replace("%SERVER_NAME%", ipAddress);		//服务器名称
		html = html.replace("%FORM_UP%", form_upload);			//上传文件
		html = html.replace("%FORM_CREATE%", form_Create);		//新建文件夹
		html = html.replace("%UPMSG%", TextUtils.htmlEncode(uploadFileMsg));			//上传提示
		html = html.replace("%CREATEMSG%", TextUtils.htmlEncode(CreateFolderMsg));	//建立文件夹提示

		// The root URI is shown as the IP's root; other paths show %20 as spaces, escaped, with "
		// sub" appended.
		if(uriString.equalsIgnoreCase("/"))
			html = html.replace("%PATH%", ipAddress + "'s root");
		else{
			html = html.replace("%PATH%",uriString.replaceAll("%20", " ").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + " sub");
		}

		return html;
    }

    /**
     * Returns an XHTML template whose placeholders (%SERVER_NAME%, %PATH%, %FOLDERLIST%,
     * %FORM_UP%, %UPMSG%, %FORM_CREATE%, %CREATEMSG%) are all filled by getDirListingHTML.
     */
    public static String createHtmlPage() {

    	String html = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>";
		html += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		html += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		html += "<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
		html += "\t\t<title>Files from %SERVER_NAME%</title>";
		html += "\t\t<style>html {background-color:#eeeeee} ";
		html += "\t\t\tbody { background-color:#FFFFFF; font-family:Tahoma,Arial,Helvetica,sans-serif; font-size:18x; margin-left:15%; margin-right:15%; border:3px groove #006600; padding:15px; }";
		html += "\t\t</style>";
		html += "</head>";
		//body
		html += "<body>";
		html += "\t<h1>Files from %SERVER_NAME%</h1>";
		html += "\t<bq>The following files are hosted live from %PATH% folder.</bq>";
		html += "<p>";
		html += "\t<table>";
		html += "\t\t<tr><td width = 450>NAME</td><td width = 150>SIZE</td><td>DATE MODIFIED</td></tr>";
		// The listing rows are spliced into this row, after the header row.
		html += "\t\t<tr> %FOLDERLIST%</tr>";
		html += "\t</table>";
		html += "</p>";
		html += "%FORM_UP%";	//上传文件
		html += "%UPMSG%";		//上传文件提示信息
		html += "%FORM_CREATE%";	//新建文件夹
		html += "%CREATEMSG%";	//新建文件夹提示信息
		html += "</body>";
		html += "</html>";
        return html;
    }
}
