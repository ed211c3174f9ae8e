/*
 * Handles MKCOL by creating a folder at the request URL through the repository. A request with a
 * body is refused with 415, and a URL that already names an object gets 405. A parent that is not
 * a folder gives 409, a creation that throws IOException gives 403, and success gives 201.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;

import java.io.IOException;

/**
 * MKCOL processing class.
 * 
 */

public class HandlerMkcol extends HandlerBase
{

    HandlerMkcol( Context context,S3Repository repository )
    {
        super( context,repository );
    }

    /**
     * Processes MKCOL request.
     * 
     */
    @Override
	public void process( HttpRequest request, HttpResponse response ) throws IOException
    {
        S3UrlName uri = request.getUrl();
        
        if(request.hasBody())
        {
            response.setResponseStatus( 415 );	//Unsupported Request Body
        }
        else
        {
        	//create folder
        	if(_repository.objectExists(uri))
        	{
        		//means data resource exists
        		response.setResponseStatus(405); //Method Not Allowed.
        	}
        	else
        	{
        		S3UrlName parent = uri.getParent();
                // A null parent means a top-level URL, which needs no check. A parent that exists
                // but is a file still fails the isFolder test and gets 409.
                if (parent == null || _repository.isFolder( parent ))
                {
                    // And that all parent's of the resource exist
                	try
                	{
                		_repository.createFolder( uri );
                	}
                	catch(IOException ie)
                	{
                		//Web Folder Server No Write Permission
                		response.setResponseStatus( 403 );
                		// The return keeps the 201 below from replacing the 403.
                		return;
                	}
                    response.setResponseStatus( 201 );
                }
                else
                {
                    response.setResponseStatus( 409 );
                }        		         
        	}        	       	
        }
    }
}
