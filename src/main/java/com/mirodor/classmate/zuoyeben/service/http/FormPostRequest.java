/*
 * Posts a URL-encoded form built from a subclass's URL, parameters and timeouts, and returns the
 * response body as a string. Subclasses supply the three abstract hooks, and executePost calls
 * each once. It then builds the request, applies the timeouts, sends it on a new client and shuts
 * that client down afterward. Null comes back for any non-200 status or any exception.
 */
package com.mirodor.classmate.zuoyeben.service.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public abstract class FormPostRequest {
	
	private static final String TAG = "a";
	
	private static final int DEFAULT_TIMEOUT = 20000;
    private final String UTF_8 = "UTF-8";
	
    public abstract String getUrl();
    
	public abstract Map<String, String> getFormParams();
	
	public abstract int[] getTimeouts();

    /**
     * The timeouts array must hold at least two entries: index 0 is the connect timeout and index
     * 1 the socket read timeout, both in milliseconds, and -1 in either selects 20000.
     */
    public final String executePost() {
        String url = getUrl();
        Map<String, String> params = getFormParams();
        int[] timeouts = getTimeouts();
        int connTimeout = timeouts[0];
        int soTimeout = timeouts[1];

        HttpPost httpost = new HttpPost(url);
        // An empty map leaves this list empty, so the form body is sent with no fields.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        //设置参数
        if (!params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String val = params.get(key);
                nvps.add(new BasicNameValuePair(key, val));
            }
        }
        String result=null;
        HttpClient httpclient = new DefaultHttpClient();
        try {
            httpost.setEntity(new UrlEncodedFormEntity(nvps, UTF_8));
            if (connTimeout != -1) {
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
            }else{
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,DEFAULT_TIMEOUT);
            }
            if (soTimeout != -1) {
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
            }else{
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,DEFAULT_TIMEOUT);
            }

            HttpResponse httpResponse = httpclient.execute(httpost);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                HttpEntity httpEntity = httpResponse.getEntity();
                // Only a 200 response is read; any other status is logged and result stays null.
                result = EntityUtils.toString(httpEntity);
            }else{
            	Log.d(TAG, "status code:"+httpResponse.getStatusLine().getStatusCode());
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            // Runs on both success and failure so each call's client releases its connections; a
            // client is never reused across calls.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

}
