/*
 * Handles MOVE by moving the object at the request URL to the Destination header's URL. A missing
 * destination gets 400. An existing destination is refused with 412 when Overwrite is false;
 * otherwise it is deleted first and a successful move answers 204. A new destination needs an
 * existing parent, or none, else 409, and a successful move answers 201.
 */
package com.zendatia.webdavserver.dav.webdav;

import android.content.Context;

import com.zendatia.webdavserver.common.S3Repository;
import com.zendatia.webdavserver.common.S3UrlName;
import com.zendatia.webdavserver.common.http.HttpRequest;
import com.zendatia.webdavserver.common.http.HttpResponse;

import java.io.IOException;

/**
 * MOVE method class.
 * 
 */

public class HandlerMove extends HandlerBase
{

    HandlerMove( Context context,S3Repository repository )
    {
        super( context,repository );
    }

    @Override
	public void process( HttpRequest request, HttpResponse response ) throws IOException
    {
        boolean overwrite = request.getOverwrite();
        boolean bDestExisted = false;
        S3UrlName dest = request.getDestination();
        if ( dest == null )
        {
            response.setResponseStatus( 400 );
        }
        else
        {
        	if(_repository.objectExists(dest) == true)
        	{
        		if(overwrite == false) //cannot overwrite a existed resource
        		{
        			response.setResponseStatus( 412 );	//Precondition failed
        			return;
        		}
        		else
        		{
        			_repository.deleteObject(dest);
        			// This flag is what later selects 204 instead of 201.
        			bDestExisted = true;
        		}        	
        	}
        	else
        	{
                S3UrlName parent = dest.getParent();
                // The parent only has to exist. Unlike MKCOL, it is not tested for being a folder.
                if ( parent == null || _repository.objectExists(parent) )
                {
                    // The empty statement lets the code fall through to the move below.
                    ;
                }
                else
                {
                    response.setResponseStatus( 409 );
                    return;
                }        		    	
        	}        	  	
            _repository.move( request.getUrl(), dest );
            if(bDestExisted == true)
            	response.setResponseStatus( 204 );
            else
            	response.setResponseStatus( 201 );
        }
    }
}
