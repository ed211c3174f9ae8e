/*
 * Serves the files and folders under the device's external storage over HTTP, and accepts uploads
 * and new folders from the pages it serves. For each request, handle clears the per-request flags
 * and messages. getEntityFromUri then maps the URI to a storage path, stores it in filePath and
 * picks the response body: a directory listing, the file itself, or a page without a listing. A
 * POST body is then parsed by processPostMethod, which creates a folder or writes an uploaded file
 * under filePath and leaves a status message in the message fields. The listing HTML is built only
 * when the response entity is written, so it shows the folder or file just created and those
 * messages, and isInsideStorage keeps every listed, served, created or uploaded path under the
 * storage root.
 */
package com.zendatia.BUZZPlayer;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zendatia.BUZZPlayer.baseUI.CommonUtility;
import com.zendatia.BUZZPlayer.settings.SettingsAppearanceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class HomePageHandler implements HttpRequestHandler {
	/**
	 * Resolved once when the class loads. Every request path is appended to it, and every listing
	 * path is made relative by cutting off its length plus one separator.
	 */
	private static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory() + "";
    public static final int MODE_WORLD_READABLE = 1;

	private Context context = null;
	/**
	 * Status text set while a POST is processed and HTML-encoded into the %CREATEMSG% slot of the
	 * page; handle clears it at the start of each request.
	 */
	public String CreateFolderMsg = "";
	/**
	 * Status text from an upload attempt, shown in the %UPMSG% slot and cleared at the start of
	 * each request, like the folder message.
	 */
	public String uploadFileMsg = "";
	
	/**
	 * Set by getEntityFromUri only for the root URI; when true the listing page includes the
	 * create-directory form.
	 */
	boolean isCreateFolder = false;
	/**
	 * Set for any URI that resolves to a directory inside storage; adds the upload form to that
	 * directory's listing.
	 */
	boolean isUpLoadFile = false;
	/**
	 * Decides whether the listing gets a '..' row; getEntityFromUri sets it on every request
	 * before any listing is built, so its initial value is never read.
	 */
	boolean isRoot = true;

	/**
	 * Raw request URI, kept for the %PATH% text of the listing.
	 */
	public String uriString;
	/**
	 * Storage path the URI maps to, set by getEntityFromUri; processPostMethod uses it as the
	 * directory that folders and uploads go into, so it must be set first.
	 */
	public String filePath;
	public String folderName;
	/**
	 * Written into every link of the listing, because the links are absolute URLs built from the
	 * device's local IP address.
	 */
	int serverPort = 0;
	
	public HomePageHandler(Context context,int serverport) {
		this.context = context;
		this.serverPort = serverport;
	}
	
	/**
	 * getEntityFromUri must run before processPostMethod because it sets filePath; for a directory
	 * it returns an entity whose HTML is produced only when the response is written, which happens
	 * after the POST has been handled.
	 */
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException {
		uriString = request.getRequestLine().getUri();
		// These fields stay on the handler between requests, so each request clears them first;
		// isRoot is left to getEntityFromUri.
		isCreateFolder = false;
		isUpLoadFile = false;
		
		CreateFolderMsg = "";
		uploadFileMsg= "";
		HttpEntity entity;
		entity = getEntityFromUri(uriString, response);
		// Only POST requests that carry a body are parsed; any other request just receives the
		// entity chosen above.
		if(request.getRequestLine().getMethod().equalsIgnoreCase("post")
				&&request instanceof HttpEntityEnclosingRequest)
		{
			HttpEntity  en = ((HttpEntityEnclosingRequest) request).getEntity();
			InputStream is = en.getContent();
			processPostMethod(is,request);
		}
		
		response.setEntity(entity);
	}
	
	/**
	 * Parses one multipart/form-data part from the body: the create-directory form sends a field
	 * named txtName, and the upload form sends a file part with a filename. Only the first read,
	 * at most 1024 bytes, is searched for the part header, so the boundary line and part headers
	 * must fit in it. Outcomes go into CreateFolderMsg or uploadFileMsg; failures are logged
	 * rather than thrown, and the finally block closes the stream on every path, early returns
	 * included.
	 */
	public void processPostMethod(InputStream is,HttpRequest request)
	{
		if(is != null)
		{
			// The header scan and the upload copy loop both use this buffer; its size of 1024 is
			// also the margin used later to decide when to start looking for the closing boundary.
			byte[] buffer = new byte[1024];
			String[] list = null,paraName = null;
			char[] newline ={0x0D, 0x0A} ; 
			try{
				Log.i("BUZZPlayer", "processPostMethod");
				
				// The first read holds the part header and, for an upload, the start of the file
				// data that follows it.
				int count = is.read(buffer);
				Log.d("BUZZPlayer", "read size :" + Integer.toString(count));

				// the part header ends at the first empty line
				int headerlen = 0;
				// headerlen becomes the offset of the first CR LF CR LF, so the part data starts
				// at headerlen + 4. If no blank line is found, headerlen stays 0, the header
				// string is empty and the method returns at the list-length check.
				for(int startHdr = 0;startHdr < buffer.length - 4;startHdr++)
				{
					if( buffer[startHdr] == 0X0D &&
						buffer[startHdr+1] == 0X0A &&
						buffer[startHdr+2] == 0X0D &&
						buffer[startHdr+3] == 0X0A )
					{
						headerlen = startHdr;
						break;
					}
				}
				Log.d("BUZZPlayer", "header length :" + headerlen);

				String buff =  new String(buffer,0,headerlen);
				Log.d("BUZZPlayer", "size of buffer :" + Integer.toString(buff.length()));
				Log.d("BUZZPlayer-read DATA", buff);
				
				// list[0] is the boundary line and list[1] is the Content-Disposition line, for
				// example 'Content-Disposition: form-data; name="txtName"'.
				list = buff.split("\r\n");
				if(list.length < 2)
				{
					Log.d("BUZZPlayer-read DATA", "list.length < 2");
					return ;
				}
				Log.d("BUZZPlayer-list[1]", list[1]);
				
				// Splitting that example on ';' gives paraName[1] = ' name="txtName"'; a file part
				// also has paraName[2] = ' filename="song.mp3"'.
				paraName = list[1].split(";");
				if(paraName.length < 2 )
				{
					Log.d("BUZZPlayer-read DATA", "paraName.length < 3");
					return ;
				}
				if(paraName[1].contains("txtName"))
				{
					int txtLen = 0;
					// The text value runs from headerlen + 4 up to the first CR or LF. If none is
					// found before the last two bytes of the buffer, txtLen stays 0 and the name
					// is treated as empty.
					for (int i = headerlen+4; i< buffer.length - 2; i++ )
					{
						if( buffer[i] == 0X0D || buffer[i] == 0X0A )
						{
							txtLen = i - (headerlen + 4);
							break;
						}
					}
					String txt = new String(buffer,headerlen+4,txtLen);
					if(txt.equals(""))
					{
						CreateFolderMsg = CommonUtility.getLocalizedString(R.string.CreateNewFolderInvalidNameMess);
					}
					else
					{
						File NewFile;

						// The trimmed name is appended with no separator, so this relies on
						// filePath ending in '/', as it does for the root URI where the form is
						// shown: 'Music' becomes <storage>/Music.
						String folderName = filePath + txt.trim();
						NewFile = new File(folderName);
						// Checked before exists and mkdir, so a name with '..' that resolves
						// outside storage gets the failure message and nothing is created.
						if(!isInsideStorage(NewFile))
						{
							Log.d("BuzzPlayer","Create folder : " + folderName + " failed!");
							CreateFolderMsg = String.format(CommonUtility.getLocalizedString(R.string.CreateFolderFailse), folderName);
						}
						else if(!NewFile.exists())
						{
							// mkdir creates a single level, so a name such as 'a/b' fails unless
							// 'a' already exists.
							if(!NewFile.mkdir())
							{
								Log.d("BuzzPlayer","Create folder : " + folderName + " failed!");
								CreateFolderMsg = String.format(CommonUtility.getLocalizedString(R.string.CreateFolderFailse), folderName);
							}
							else
							{
								Log.d("BuzzPlauer","Create folder :" + folderName + "sucessed!");
							}
						}
						else
						{
							Log.d("BuzzPlayer","Folder existed!");
							CreateFolderMsg = String.format(CommonUtility.getLocalizedString(R.string.FolderExisted), folderName);
						}
					}
				}
				else
				{
					// Any other part is taken as a file part. A header line with only two
					// ';'-separated pieces gives an empty string here, and then nothing is written
					// and no message is set.
					String stringName = paraName.length > 2 ? paraName[2] : "";
					Log.d("BuzzPlayer",stringName);
					if(stringName.contains("filename"))
					{
						// ' filename="song.mp3"' splits on '=' into the key and '"song.mp3"';
						// trimming and then dropping the first and last characters removes the
						// quotes, leaving 'song.mp3', or '' when no file was chosen.
						String[] fileNames = stringName.split("=");
						fileNames[1] = fileNames[1].trim();
						fileNames[1] = fileNames[1].substring(1,fileNames[1].length() - 1);
						if(fileNames[1].equals(""))
						{
							uploadFileMsg = CommonUtility.getLocalizedString(R.string.YouMustSelect);
						}
						else
						{
							// Unlike the folder path, a '/' is added here, so the upload lands
							// inside filePath whether or not filePath ends with a separator.
							String fileName = filePath +"/"+fileNames[1];
							
							// Content-Length is the size of the whole request body, including the
							// part header and the closing boundary; h_length stays 0 when the
							// header is absent.
							Header[] headers = request.getAllHeaders();
							long h_length =0;
							
							for(Header h:headers)
							{
								String h_name = h.getName();
								if(h_name.contains("Content-Length"))
								{
									h_length = Long.parseLong(h.getValue());
									Log.d("BUZZPlayer","Content-Length =:" + h_length);
								}
							}
							try{
								Log.d("BUZZPlayer","Will create file at path:" + fileName);
								File f = new File(fileName);
								// Thrown to the catch below so that a name resolving outside
								// storage is only logged, before any file is opened.
								if(!isInsideStorage(f))
								{
									throw new IOException("Invalid file name: " + fileNames[1]);
								}
								// An existing file is not overwritten; only the message is set,
								// and the rest of the body is not read.
								if(f.exists())
								{
									Log.d("BUZZPlayer","File upload has existed!");
									uploadFileMsg = String.format(CommonUtility.getLocalizedString(R.string.FileUploadExisted), fileNames[1]);
								}
								else
								{
									Log.d("BUZZPlayer","BEGIN WRITING THE FILE!");
								FileOutputStream out = new FileOutputStream(f);
								try
								{
								
								// the bytes read after the part header go through the same end search as the reads after them
								long size_read = headerlen + 4;
								// size_read counts body bytes used so far, starting with the
								// boundary line and part header. len is the number of file bytes
								// the first read already holds; they are moved to the front of the
								// buffer so the loop handles them like any later read.
								int len = count - headerlen - 4;
								System.arraycopy(buffer, headerlen+4, buffer, 0, len);
								// find records that the closing boundary was seen; kept is the
								// number of bytes at the front of the buffer carried over from the
								// previous pass and not yet written.
								boolean find = false;
								int kept = 0;
								do
								{
									// Only the newly read bytes are added to size_read; adding
									// kept afterwards makes len the number of valid bytes now in
									// the buffer.
									size_read += len;
									len += kept;
									// While more than one buffer of body remains, this chunk
									// cannot hold the closing boundary, so it is written whole.
									// With Content-Length 5000, headerlen 120 and full 1024-byte
									// reads, size_read reaches 1024, 2048 and 3072, all below
									// 3976, and scanning starts at 4096. With no Content-Length
									// the limit is -1024, so every chunk is scanned.
									if(size_read < (h_length - 1024))
									{
										out.write(buffer, 0, len);
									}
									else
									{
										// near the end of the body: stop at the closing boundary
											int lastLength = len;
										// Looks for CR LF followed by four hyphens. That is the CR
										// LF and '--' that open a multipart delimiter, plus the
										// first two characters of the boundary, so a match needs a
										// boundary that itself starts with '--'; stopping at len -
										// 5 keeps all six bytes inside the buffer.
										for(int i = 0; i< len - 5; i++)
										{
											if( buffer[i] == 0X0D && 
												buffer[i+1] == 0X0A &&
												buffer[i+2] == 0x2D &&
												buffer[i+3] == 0x2D &&
												buffer[i+4] == 0x2D &&
												buffer[i+5] == 0x2D )
											{
												find = true;
												lastLength = i;
												break;
											}
										}
										// Five bytes are held back because that is one fewer than
										// the six-byte pattern, so a pattern cut off at the end of
										// the buffer is retried whole on the next pass; Math.max
										// keeps lastLength at 0 when fewer than five bytes are
										// present.
										if(!find)
										{
											// hold back a tail that may begin a boundary split across reads
											lastLength = Math.max(0, len - 5);
										}
										// When the boundary is found, lastLength is its offset, so
										// only the data before its CR LF is written and the
										// boundary bytes are dropped.
										out.write(buffer,0, lastLength);
										// The unwritten tail moves to the front of the buffer, and
										// the next read fills the space after it.
										kept = len - lastLength;
										System.arraycopy(buffer, lastLength, buffer, 0, kept);
									}
								}
								while(!find && (len = is.read(buffer, kept, buffer.length - kept))>0);
								// Reached when the stream ends without a boundary; the held-back
								// tail is file data, so it is written out.
								if(!find)
									out.write(buffer, 0, kept);
								}
								catch (IOException ex)
								{
									// On a read or write failure the partial file is closed and
									// deleted, then the exception passes to the outer catch, which
									// logs it.
									out.close();
									f.delete();
									throw ex;
								}
								out.close();
								is.close();

								Log.d("BUZZPlayer","upload file ok with file size :" + Long.toString(f.length()));
								}
							} catch (IOException e) {
								Log.d("BUZZPlayer",e.toString());
							}
						}
					}
				}
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}					
			}
		}
	}
	
	/**
	 * Compares canonical paths, which resolve '..' and symbolic links, so a path such as
	 * 'Music/../../x' is judged by where it really points. Adding the separator stops a sibling
	 * that only shares the prefix, such as base + 'x', from passing. An IOException during
	 * resolution counts as outside.
	 */
	private static boolean isInsideStorage(File f)
	{
		try {
			String base = new File(EXTERNAL_STORAGE_PATH).getCanonicalPath();
			String target = f.getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Returns null unless file is a directory; otherwise returns one string per visible entry,
	 * ordered by the appearance settings. Each string holds the storage-relative path, the size
	 * and the modified date separated by blank lines, the format getDirListingHTML splits on.
	 */
	private ArrayList<String> getDirListing(final File file)
	{
		if(file != null && file.isDirectory())
		{
			ArrayList<String> fileList = null;
			final File[] files = file.listFiles();
			ArrayList<File> fileArrayList = new ArrayList<File>();
			if(files != null)
			{
				for (File f : files)
				{
					// Entries whose names begin with '.' are left out of the listing.
					boolean filterPass = f.getName().startsWith(".")?false:true;
					if (filterPass)
						fileArrayList.add(f);
				}
			}
	        // The settings are read once per listing and captured by the comparator. A mode
	        // outside 0 to 3 makes every comparison 0, and since Collections.sort is stable, the
	        // listFiles order is then kept.
	        final int mode = SettingsAppearanceFragment.getCheckSortTypePreference();
	        final int sortAscending = SettingsAppearanceFragment.getCheckAscendingPreference()?1:0;
	        final int sortFoldersFirst = SettingsAppearanceFragment.getCheckFolderFirstTopPreference()?1:0; //check sortFoldersFirst
	        
			Collections.sort(fileArrayList,
			/*
			 *     Sort Mode : * 0= sort by name
			 * 			       1= sort by date
			 *                 2= sort by extension
			 *			       3= sort by size
			 */
	                new Comparator<File>() {
	                    public int compare(File s1, File s2) {
	                        
	            int returnValue = 0;            
	            if(mode == 0)
	            {
	                //Sort based on file/folder Name
	                
	                // #1 Sort a string.
	                String strObject1 = s1.getName().toLowerCase();                     
	                String strObject2 = s2.getName().toLowerCase();                     
				    
				    // Directories rank 2 and files 1, so iType2 - iType1 is -1 when only s1 is a
				    // directory, which puts s1 first. The folders-first branches use this in both
				    // ascending and descending order.
				    int iType1 = (s1.isDirectory()) ? 2 : 1;
				    int iType2 = (s2.isDirectory()) ? 2 : 1;
				                         
	                //#2 Sort the "." folder at the top always
	                if (strObject1 == ".")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == ".")
	                {
	                    returnValue = 1;
	                }
	                
	                //#3 Sort ".." folder at the top always
	                else if (strObject1 == "..")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == "..")
	                {
	                    returnValue = 1;
	                }
	                                   
	                //#4 If same then do ascending or descending                        
	                else if (sortAscending == 1)
	                {
	                	if(sortFoldersFirst == 1)
	                	{
		                    if (iType1 == iType2) //then sort as ascending
		                    {
		                        returnValue = strObject1.compareTo(strObject2);
		                    }
		                    else //if the iType1 is folder set it to top of the list always
		                    {
		                        returnValue = iType2 - iType1;
		                    }
	                	}
	                	else
	                		returnValue = strObject1.compareTo(strObject2);
	                }
	                else
	                {
	                	if(sortFoldersFirst == 1)
	                	{
		                    if (iType1 == iType2) //then sort as descending
		                    {
		                        returnValue = strObject2.compareTo(strObject1);
		                    }
		                    else //if the iType1 is folder set it to top of the list always
		                    {
		                        returnValue = iType2 - iType1;
		                    }
	                	}
	                	else
	                		returnValue = strObject2.compareTo(strObject1);
	                }
	            }
	            else if(mode == 1)
	            {
	                //Sort based on file/folder Last Modified Date
	                
	                // #1 Sort a string.
	                String strObject1 = s1.getName().toLowerCase();                     
	                String strObject2 = s2.getName().toLowerCase();                     
				    
				    int iType1 = (s1.isDirectory()) ? 2 : 1;
				    int iType2 = (s2.isDirectory()) ? 2 : 1;                      
				                      
				    // End Sort a string.   
				    
	                // #2 Sort a date.
				    
	                Date dtObject1 = new Date(s1.lastModified());
	                Date dtObject2 = new Date(s2.lastModified());
	                    
	                //#3 Sort the "." folder at the top always
	                if (strObject1 == ".")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == ".")
	                {
	                    returnValue = 1;
	                }
	                
	                //#4 Sort ".." folder at the top always
	                else if (strObject1 == "..")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == "..")
	                {
	                    returnValue = 1;
	                }
	                                   
	                //#5 If same then do ascending or descending                        
	                else if (sortAscending == 1)
	                {
	                	
	                	if(sortFoldersFirst == 1)
	                	{
	                    	if (iType1 == iType2) //then sort as Ascending
	                    	{
	                    		returnValue = dtObject1.compareTo(dtObject2);
	                    	}
	                    	else //if the iType1 is folder set it to top of the list always
	                    	{
	                    		returnValue = iType2 - iType1;
	                    	}
	                	}
	                	else
	                		returnValue = dtObject1.compareTo(dtObject2);
	                }
	                else
	                {
	                	if(sortFoldersFirst == 1)
	                	{
	                    	if (iType1 == iType2) //then sort as descending
	                    	{
	                    	   returnValue = dtObject2.compareTo(dtObject1); //then sort as Descending
	                    	}
	                    	else //if the iType1 is folder set it to top of the list always
	                    	{
	                    		returnValue = iType2 - iType1;
	                    	}
	                	}
	                	else
	                		returnValue = dtObject2.compareTo(dtObject1);
	                }
	            }
	            else if(mode == 2)
	            {
	                //Sort based on Extension
	                
	                // #1 Sort a string.
	                String strObject1 = s1.getName().toLowerCase();                     
	                String strObject2 = s2.getName().toLowerCase();                     
				    
				    int iType1 = (s1.isDirectory()) ? 2 : 1;
				    int iType2 = (s2.isDirectory()) ? 2 : 1;                      
				                      
				    //# End Sort a string.   

	                //# Sort Extension
	                String strExtension1 = "";                      
	                String strExtension2 = "";                      
	                
	                // #2 Extract File Extension
	                int iDotIndex1 = strObject1.lastIndexOf(".");
	                // lastIndexOf must be above 0, so a name with no dot, or whose only dot is its
	                // first character, gets an empty extension, which sorts first when ascending.
	                // 'a.tar.gz' yields '.gz', and equal extensions compare as 0 and keep their
	                // listFiles order.
	                if (iDotIndex1 > 0) {
	                    strExtension1 = strObject1.substring(iDotIndex1, strObject1.length());
	                }

	                // #2 Extract File Extension
	                int iDotIndex2 = strObject2.lastIndexOf(".");
	                if (iDotIndex2 > 0) {
	                    strExtension2 = strObject2.substring(iDotIndex2, strObject2.length());
	                }                                                                                
	                
	                //#3 Sort the "." folder at the top always
	                if (strObject1 == ".")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == ".")
	                {
	                    returnValue = 1;
	                }
	                
	                //#4 Sort ".." folder at the top always
	                else if (strObject1 == "..")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == "..")
	                {
	                    returnValue = 1;
	                }
	                                   
	                //#5 If same then do ascending or descending                        
	                else if (sortAscending == 1)
	                {
	                	if(sortFoldersFirst == 1)
	                	{
		                    if (iType1 == iType2) //then sort as Ascending
		                    {
		                        returnValue = strExtension1.compareTo(strExtension2);
		                    }
		                    else //if the iType1 is folder set it to top of the list always
		                    {
		                        returnValue = iType2 - iType1;
		                    }
	                	}
	                	else
	                	{
	                		returnValue = strExtension1.compareTo(strExtension2);
	                	}
	                }
	                else
	                {
	                	if(sortFoldersFirst == 1)
	                	{
		                    if (iType1 == iType2) //then sort as descending
		                    {                                
		                        returnValue = strExtension2.compareTo(strExtension1); //Sort Descending if extenstions are of same type
		                    }
		                    else //if the iType1 is folder set it to top of the list always
		                    {
		                        returnValue = iType2 - iType1;
		                    }
	                	}
	                	else
	                	{
                			returnValue = strExtension2.compareTo(strExtension1);
	                	}
	                }
	            }
	            else if(mode == 3)
	            {
	                //Sort based on Size
	                
	                // #1 Sort a string
	                String strObject1 = s1.getName().toLowerCase();                     
	                String strObject2 = s2.getName().toLowerCase();                     
				    
				    int iType1 = (s1.isDirectory()) ? 2 : 1;
				    int iType2 = (s2.isDirectory()) ? 2 : 1;                      
				                      
				    //# End Sort a string.   

				    float fObject1 = s1.length();                        
				    // Sizes are compared as floats, so two lengths above 16 MiB that differ by
				    // only a few bytes can round to the same value and compare as equal.
				    float fObject2 = s2.length();
				                        
				    
	                //#2 Sort the "." folder at the top always
	                if (strObject1 == ".")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == ".")
	                {
	                    returnValue = 1;
	                }
	                
	                //#3 Sort ".." folder at the top always
	                else if (strObject1 == "..")
	                {
	                    returnValue = -1;
	                }
	                else if (strObject2 == "..")
	                {
	                    returnValue = 1;
	                }
	                                    
	                //#4 Sort file size        
	                else if (sortAscending == 1)
	                {
	                	if(sortFoldersFirst == 1)
	                	{
		                    if (iType1 == iType2) //then sort as ascending
		                    {
		                        returnValue = (fObject1 == fObject2) ? 0 : ((fObject1 > fObject2) ? 1 : -1);
		                    }
		                    else //if the iType1 is folder set it to top of the list always
		                    {
		                        returnValue = iType2 - iType1;
		                    }
	                	}
	                	else
	                	{
	                		returnValue = (fObject1 == fObject2) ? 0 : ((fObject1 > fObject2) ? 1 : -1);
	                	}
	                }
	                else
	                {
	                	if(sortFoldersFirst == 1)
	                	{
		                    if (iType1 == iType2) //then sort as Descending
		                    {
		                        returnValue = (fObject2 == fObject1) ? 0 : ((fObject1 > fObject2) ? -1 : 1);
		                    }
		                    else //if the iType1 is folder set it to top of the list always
		                    {
		                        returnValue = iType2 - iType1;
		                    }
	                	}
	                	else
	                	{
	                		returnValue = (fObject1 == fObject2) ? 0 : ((fObject1 > fObject2) ? -1 : 1);
	                	}
	                }
	            }
	            
	            return returnValue;
	                    }
	                });


	    		// Filled only after sorting, so the strings follow the sorted order.
	    		fileList = new ArrayList<String>();
	            DateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
	            // An exception while building an entry ends the loop silently, and the entries
	            // made so far are returned.
	            try {
	                for (final File f : fileArrayList) {
	                	// Cutting the storage prefix and its '/' turns '<storage>/Music/a.mp3'
	                	// into 'Music/a.mp3'. The quote encoding below exists because the
	                	// listing's href is quoted with single quotes; getEntityFromUri turns %27
	                	// back into a quote.
	                	String path = f.getAbsolutePath().substring(EXTERNAL_STORAGE_PATH.length()+1);
	                    //fix for filenames with special characters in them.
	                    path = path.replaceAll("'", "%27");
	                    String size = CommonUtility.stringFromFileSize(f.length());
	                    String date = formatter.format(new Date(f.lastModified()));
	                    // Directories get a trailing '/' and a blank size so every entry keeps the
	                    // same three fields.
	                    if (!f.isDirectory()) {
	                        fileList.add(path + "\n\n" + size + "\n\n" + date);
	                    } else {
	                        fileList.add(path + "/\n\n" + " " + "\n\n" + date);
	                    }
	                }
	            } catch (Exception e) {
	            }
	            
	            return fileList;
	    	}
			
	    	return null;
		}
	
	/**
	 * Called from the listing entity's writeTo, so it runs after any POST has been processed and
	 * reads the messages and form flags as that request left them. Builds table rows from
	 * getDirListing and fills the placeholders of createHtmlPage.
	 */
	private String getDirListingHTML(final File file)
	{
		// getEntityFromUri builds this entity only for a directory, the case in which
		// getDirListing returns a list.
		ArrayList<String> fileList = getDirListing(file);
        String htmltemplate = createHtmlPage();
        String html = "";
        String form_upload = "";
        String form_Create = "";
        
        if(!isRoot)
        {
        	File parent = file.getParentFile();
        	if(parent!=null)
        	{
        		DateFormat dateformat = DateFormat.getDateInstance();
        		
        		html += "<tr>";
        		// The parent link removes the storage prefix but keeps the leading '/', so a
        		// parent that is the storage root gives an empty path and links to '/'.
        		html += "<td><a href='http://" + CommonUtility.getLocalIpAddress() + ":" + serverPort + "/" + parent.getAbsolutePath().substring(EXTERNAL_STORAGE_PATH.length()) + "'>" + ".."+ "</a><br></td>";
                html += "<td>" + " " + "</td>";
                html += "<td>" + dateformat.format(new Date(parent.lastModified())) + "</td>";
        		html += "</tr>";
        	}
        }
        
        for(String fileName : fileList)
        {
        	// fileinfo holds the path, size and date, in that order.
        	String[] fileinfo = fileName.split("\n\n");
        	
        	// show only the last path segment as the link text
			String name = fileinfo[0];
			// 'Music/a.mp3' shows as 'a.mp3'. For a path ending in '/', the earlier slash is
			// searched for in the name minus its last two characters, so 'Music/Sub/' shows as
			// 'Sub/'. A top-level 'Music/' has no earlier slash and is shown whole, as is a
			// top-level file, which has no slash at all.
			int pos = name.lastIndexOf("/");
			if(pos > 0 && pos < name.length() - 1)
				name = name.substring(pos+1);
			else if(pos == name.length() - 1)
			{
				String tmpName = name.substring(0, pos-1);
				int pos2 = tmpName.lastIndexOf("/");
				if(pos2 > 0)
					name = name.substring(pos2+1);
			}
			
        	html += "<tr>";
            // The href uses the raw relative path, with quotes already encoded as %27; only the
            // link text is HTML-encoded.
            html += "<td><a href='http://" + CommonUtility.getLocalIpAddress()  + ":" + serverPort + "/" + fileinfo[0] + "'>" + TextUtils.htmlEncode(name) + "</a><br></td>";
            html += "<td>" + fileinfo[1] + "</td>";
            html += "<td>" + fileinfo[2] + "</td>";
        	html += "</tr>";
        }

        // The upload form appears on every directory page and the create-folder form only on the
        // root page; both post back to the same URL through an empty action.
        if(isUpLoadFile)
        {
	        form_upload = "<hr> <form action=\"\" method=\"post\" enctype=\"multipart/form-data\" name=\"form1\" id=\"form1\">";
	        form_upload += "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
	        form_upload += "<tr>";
	        form_upload += "<td> Upload File: </td>";
	        form_upload += "<td> <input type=\"file\" name=\"file\" id=\"file\" /> </td>";
	        form_upload += "<td> <input type=\"submit\" name=\"button\" id=\"button\" value=\"Submit\"/> </td>";
	        form_upload += "</tr>";
	        form_upload += "</table>";
	        form_upload += "</form>";
        }

        if(isCreateFolder)
        {
        	form_Create = 	" <hr> <form action=\"\" method=\"post\" enctype=\"multipart/form-data\" name=\"form2\" id=\"form2\">";
	        	form_Create +="<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
	        	form_Create +="<tr>";
	        	form_Create +="<td> Create Directory: </td>";
	        	form_Create +="<td> <input type=\"text\" name=\"txtName\" size=\"20\" /> </td>";
	        	form_Create +="<td> <input type=\"submit\" name=\"button1\" id=\"button1\" value=\"Create\"/> </td>";
	        	form_Create +="</tr>";
	        	form_Create +="</table>";
        	form_Create +="</form>";
        }
        
        // %FOLDERLIST% is filled first with the rows built above. The messages are HTML-encoded
        // because they can contain folder or file names taken from the request.
        html = htmltemplate.replace("%FOLDERLIST%", html);
        html = html.replace("%SERVER_NAME%", CommonUtility.getLocalIpAddress());
        
        html = html.replace("%FORM_UP%", form_upload);
        html = html.replace("%FORM_CREATE%", form_Create);
        html = html.replace("%UPMSG%", TextUtils.htmlEncode(uploadFileMsg));
        html = html.replace("%CREATEMSG%", TextUtils.htmlEncode(CreateFolderMsg));
        // %PATH% shows the URI with %20 turned back into spaces, or the device's address for the
        // root.
        if(uriString.equalsIgnoreCase("/"))
        	html = html.replace("%PATH%", CommonUtility.getLocalIpAddress() + "'s root");
        else
        	html = html.replace("%PATH%", uriString.replaceAll("%20", " ") + " sub");
        
        return html;
	}
		
	/**
	 * Maps the URI onto storage, records filePath and the root and form flags, and picks the body:
	 * a listing built when it is written for a directory, the file itself for an existing file,
	 * and a plain page otherwise.
	 */
	private HttpEntity getEntityFromUri(String uri,HttpResponse response)
	{
		String contentType = "text/html";
		String filepath =EXTERNAL_STORAGE_PATH;
		HttpEntity entity = null;
		
		// The root keeps a trailing '/' in filePath, which folder creation depends on, and only
		// the root offers the create form.
		if(uri.equalsIgnoreCase("/"))
		{
			filepath = EXTERNAL_STORAGE_PATH + "/";
			isCreateFolder = true;
			isRoot = true;
		}
		else
		{
			// Only %20 and %27 are turned back into a space and a quote; any other percent-escape
			// stays as literal text in the path.
			filepath = EXTERNAL_STORAGE_PATH + uri.replaceAll("%20", " ").replaceAll("%27", "'");
			isRoot = false;
		}
		filePath = filepath;
		File file = new File(filepath);
				
		// Checked once and used by both branches, so a path that leaves storage through '..' gets
		// neither a listing nor the file.
		boolean insideStorage = isInsideStorage(file);
		if(insideStorage && file.isDirectory())
		{
			isUpLoadFile = true;
			// writeTo regenerates the HTML each time the entity is written, from the directory's
			// state at that moment.
			entity = new EntityTemplate(new ContentProducer(){
			public void writeTo(final OutputStream outstream)throws IOException {
			
				// Written as UTF-8, matching the charset in the page's meta tag; the flush is
				// needed because the writer is never closed and would otherwise keep buffered
				// characters.
				OutputStreamWriter writer = new OutputStreamWriter(outstream,"UTF-8");
				String resp = getDirListingHTML(file);
				writer.write(resp);
				writer.flush();
			}
			});
			((EntityTemplate)entity).setContentType(contentType);
		}
		else
		{
			if(insideStorage && file.exists())
			{
				// The type is guessed from the file name's extension and also set as the response
				// header.
				contentType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
				entity = new FileEntity(file,contentType);
				response.setHeader("Content-Type",contentType);
			}
			else
			{
				try {
					
					//===============然后给出文件不存在的场面
					String html = createHtmlPage();
					html = html.replace("%SERVER_NAME%", CommonUtility.getLocalIpAddress());
					entity = new StringEntity(html);
					response.setHeader("Content-Type","text/html");					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return entity;
	}

	/**
	 * Returns the page template with tokens that getDirListingHTML and getEntityFromUri replace
	 * using String.replace, which changes every occurrence, so %SERVER_NAME% is filled in both the
	 * title and the heading. A token that is never replaced stays in the page as text.
	 */
	private String createHtmlPage() {
		
		String html = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>"; 
				html+="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\"" + 
					"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
				html+="<html xmlns=\"http://www.w3.org/1999/xhtml\">";
				html+="<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
				html+="\t\t<title>Files from %SERVER_NAME%</title>";
				html+="\t\t<style>html {background-color:#eeeeee} ";
				html+="\t\t\tbody { background-color:#FFFFFF; font-family:Tahoma,Arial,Helvetica,sans-serif; font-size:18x; margin-left:15%; margin-right:15%; border:3px groove #006600; padding:15px; }";
				html+="\t\t</style>";
				html+="</head>";
				html+="<body>";
				html+="\t<h1>Files from %SERVER_NAME%</h1>";
				html+="\t<bq>The following files are hosted live from %PATH% folder.</bq>";
				html+="<p>";
				html+="\t<table>";
				html+="\t\t<tr><td width = 450>NAME</td><td width = 150>SIZE</td><td>DATE MODIFIED</td></tr>";
				html+="\t\t<tr> %FOLDERLIST%</tr>";
				html+="\t</table>";
				html+="</p>";
				html+="%FORM_UP%";
				html+="%UPMSG%";
				html+="%FORM_CREATE%";
				html+="%CREATEMSG%";
				html+="</body>";
				html+="</html>";

		return html;
	}
}
