/*
 * Requests a resource file by posting a token id and a resource id as form fields to the server's
 * student resource action, through the inherited executePost.
 */
package com.mirodor.classmate.zuoyeben.service.http;

import com.mirodor.classmate.zuoyeben.common.MyApplication;

import java.util.HashMap;
import java.util.Map;

public final class ResourceFileRequest extends FormPostRequest {

    private String tokenId;
    private String resourceId;
    
    public ResourceFileRequest(String tokenId, String resourceId) {
    	this.tokenId = tokenId;
    	this.resourceId = resourceId;
    }
    
	@Override
	public final Map<String, String> getFormParams() {
		Map<String, String> params = new HashMap<String,String>();
		params.put("tokenId", tokenId);
		params.put("resourceId", resourceId);
		return params;
	}

	@Override
	public final String getUrl() {
		return MyApplication.getServerUrl()+"/cloudmate/mobile/StudentResource.action?getResourceFile=";
	}

	@Override
	public final int[] getTimeouts() {
		// Both the connect and socket timeouts are 20000 ms, the same as the base class default.
		int[] result={20000,20000};
		return result;
	}

}
