/*
 * Extends BaseResponse with public img, name and value strings and a checked flag that starts
 * false.
 */
package com.youku.paike.po;

import com.youku.framework.BaseResponse;

public class UploadActivity extends BaseResponse{
	
	public String img;
	
	public String  name;
	
	public String value;
	
	public boolean checked = false;
}
