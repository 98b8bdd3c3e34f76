/*
 * Response holding a list of image models, read from the key Gson takes from the unannotated field
 * name Data.
 */
package com.welvalia.redtag.api.response;

import com.welvalia.redtag.api.models.RTImages;

import java.util.ArrayList;

public class RTCategoryResponse extends RTBaseResponse
{
	ArrayList<RTImages> Data;

	public ArrayList<RTImages> getData()
	{
		return Data;
	}

	public void setData(ArrayList<RTImages> data)
	{
		Data = data;
	}		
	
}
