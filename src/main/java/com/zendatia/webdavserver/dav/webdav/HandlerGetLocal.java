/*
 * Serves GET requests from the repository's local files and supports a single byte range. Each
 * request URL is joined to the repository root to build an absolute path. An object the repository
 * holds is served unless it is a folder. An object it does not hold is still served when the
 * streaming server reports that the media player is waiting for that path to be transcoded. A
 * Range header of the form bytes=a-b, bytes=a- or bytes=-n gives a 206 answer, with the content
 * stream skipped forward to the first requested byte.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3Resource;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;
import com.zendatia.webdavserver.common.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Handler for GET request.
 * 
 */

public class HandlerGetLocal extends HandlerBase
{
	/**
	 * Set once by the constructor and asked in process whether a path the repository does not yet
	 * hold is awaited by the media player's transcoding.
	 */
	private HttpStreamingServer _streamingserver = null;
	
    HandlerGetLocal( Context context,S3Repository repository ,HttpStreamingServer server)
    {
        super( context,repository );
        _streamingserver = server;
    }

    // ------------------------------------------------------ Public Methods

    /**
     * GET processing.
     * 
     * @throws IOException
     *          if data cannot be read
     */
    @Override
	public void process( HttpRequest request, HttpResponse response )
        throws IOException
    {
        S3UrlName href = request.getUrl();
        try
        {
            // An unavailable repository is answered 403 before any lookup is made.
            if ( !_repository.isAvailable() )
            {
                response.setResponseStatus( 403 );
            }
            else 
            {
            	// Existence is checked first. The absolute filePath built below is used only for
            	// the transcoding lookup when the object is absent.
            	boolean hasback = _repository.objectExists(href);            	
                File rootDir = _repository.rootDirectory();
                String resourcePath = href.getUri();
            	String filePath = rootDir.getAbsolutePath();
            	// A root of "/" is special-cased so the path does not start with two slashes. Root
            	// "/" with URI "movies/a.mp4" gives "/movies/a.mp4", while root "/sdcard" with URI
            	// "/a.mp4" gives "/sdcard/a.mp4".
            	if(filePath.equalsIgnoreCase("/"))
            	{
            		// root directory
            		if(resourcePath.startsWith("/"))
            		{
            			filePath = resourcePath;
            		}
            		else
            		{
            			filePath = "/" + resourcePath;
            		}
            	}
            	else
            	{
	            	if(resourcePath.startsWith("/"))
	            	{
	            		filePath += resourcePath;
	            	}
	            	else
	            	{
	            		filePath += "/" + resourcePath;
	            	}
            	}
            	if(hasback == true)
            	{
	        	    boolean bFolder = _repository.isFolder( href );
	                if ( bFolder )
	                {
	                    // This handler does not list folders, so a GET on a folder answers 404.
	                    response.setResponseStatus( 404 );
	                }
	                else
	                {
	                    // get range request.
	                    S3Resource resource = _repository.getResource( href );
	                    // setHeaders writes the full resource length as Content-Length. The range
	                    // branch below sets Content-Length again with the size of the range.
	                    setHeaders( resource, response );
	                    String rangerequest = request.getHttpHeader("Range");
	                    if(rangerequest == null)
	                    {
	                        response.setContentStream( resource.getContent() );
	                    }
	                    else
	                    {
		                    // Only the bytes unit is handled. Any other unit leaves the response
		                    // with the headers above but no content stream.
		                    if(rangerequest.startsWith("bytes="))	                        
		                    {	                    
		                        long min = 0,max = 0;
		                        String rangevalue = rangerequest.substring(6);
		                        // This is a suffix range. For "-500" on a 2000-byte resource, max
		                        // is 1999 and min is max(0, 1999-500+1) = 1500, so the last 500
		                        // bytes are sent. Math.max clamps min to 0 when the suffix is
		                        // longer than the resource.
		                        if(rangevalue.startsWith("-"))
		                        {	                        	
		                        	rangevalue = rangevalue.substring(1);
		                        	max = resource.getLength()- 1;
		                        	min = Math.max(0, max - Long.parseLong(rangevalue) + 1);
		                        }
		                        else if(rangevalue.endsWith("-"))	         
		                        {
		                        	min = Long.parseLong(rangevalue.substring(0,rangevalue.length()-1));
		                        	max = resource.getLength() - 1;
		                        }
		                        else
		                        {
		                            // This is an explicit range: "0-499" splits at the dash into 0
		                            // and 499. When the dash is missing or comes first, min and
		                            // max both stay 0, which yields a one-byte range.
		                            int subpos = rangevalue.indexOf("-");	
		                            if(subpos > 0)
		                            {
		                                String strmin = rangevalue.substring(0, subpos);
		                                String strmax = rangevalue.substring(subpos + 1);
		                                min = Long.parseLong(strmin); 
		                                max = Long.parseLong(strmax);                        	                    	
		                            }
		                        }
	                       	    response.setResponseStatus(206);
	                       	    // The range is inclusive, so "0-499" gives a Content-Length of 500
	                       	    // and a Content-Range of "bytes 0-499/2000" for a 2000-byte
	                       	    // resource.
	                       	    response.setResponseHeader("Content-Length",String.valueOf(max - min + 1));
	                       	    String strRespondRange = String.format("bytes %d-%d/%d", min,max,resource.getLength()); 
	                       	    response.setResponseHeader("Content-Range",strRespondRange);	                         	 
	                            // A content stream that is not a FileInputStream throws
	                            // ClassCastException here, which the outer catch turns into 404.
	                            // skip(min) positions the stream at the first requested byte.
	                            FileInputStream instream = (FileInputStream)resource.getContent();
	                            instream.skip(min);
	                       	    response.setContentStream(instream);	
		                    }
	                    }                         
	                }
            	}
            	else if(_streamingserver.isWaitingForTranscodingFile(filePath))
            	{
    	            S3Resource resource = _repository.getResource( href );
                    setHeaders( resource, response );
                    String rangerequest = request.getHttpHeader("Range");
                    // The range parsing here repeats the branch above step for step: suffix,
                    // open-ended and explicit forms.
                    if(rangerequest == null)
                    {
                        response.setContentStream( resource.getContent() );
                    }
                    else
                    {
	                    if(rangerequest.startsWith("bytes="))	                        
	                    {	                    
	                        long min = 0,max = 0;
	                        String rangevalue = rangerequest.substring(6);
	                        if(rangevalue.startsWith("-"))
	                        {	                        	
	                        	rangevalue = rangevalue.substring(1);
	                        	max = resource.getLength()- 1;
	                        	min = Math.max(0, max - Long.parseLong(rangevalue) + 1);
	                        }
	                        else if(rangevalue.endsWith("-"))	         
	                        {
	                        	min = Long.parseLong(rangevalue.substring(0,rangevalue.length()-1));
	                        	max = resource.getLength() - 1;
	                        }
	                        else
	                        {
	                            int subpos = rangevalue.indexOf("-");	
	                            if(subpos > 0)
	                            {
	                                String strmin = rangevalue.substring(0, subpos);
	                                String strmax = rangevalue.substring(subpos + 1);
	                                min = Long.parseLong(strmin); 
	                                max = Long.parseLong(strmax);                        	                    	
	                            }
	                        }
                       	    response.setResponseStatus(206);
                       	    response.setResponseHeader("Content-Length",String.valueOf(max - min + 1));
                       	    String strRespondRange = String.format("bytes %d-%d/%d", min,max,resource.getLength()); 
                       	    response.setResponseHeader("Content-Range",strRespondRange);	                         	 
                            FileInputStream instream = (FileInputStream)resource.getContent();
                            instream.skip(min);
                       	    response.setContentStream(instream);	
	                    }
                    }                     
            	}
            	else
            	{
            		// The object is neither in the repository nor awaited by transcoding.
            		response.setResponseStatus(404);
            	}
            }
        }
        catch ( Exception e )
        {
        	// Any exception answers 404 after its stack trace is printed. This includes a
        	// NumberFormatException from a malformed Range value.
        	e.printStackTrace();
            response.setResponseStatus( 404 );
        }
    }

    /**
     * Sets headers in the response.
     * 
     * @param resource
     *            S3Resource
     * @param response
     *            HttpResponse
     * 
     */
    protected void setHeaders( S3Resource resource, HttpResponse response ) throws IOException
    {
        // Sends the modification time as an HTTP date and the full length. The cross-origin
        // headers allow any origin and the GET, POST and OPTIONS methods.
        response.setResponseHeader( "last-modified", Util.getHttpDate(resource.getLastModified() ) );
        response.setResponseHeader( "Content-Length", String.valueOf( resource.getLength() ) );
        response.setResponseHeader( "Accept-Encoding", "*" );
        response.setResponseHeader( "Access-Control-Allow-Origin", "*" );
        response.setResponseHeader( "Access-Control-Allow-Methods", "GET, POST, OPTIONS" );
        response.setResponseHeader( "Access-Control-Request-Headers", "X-PINGOTHER" );
        response.setContentType( resource.getContentType() );
    }

}
