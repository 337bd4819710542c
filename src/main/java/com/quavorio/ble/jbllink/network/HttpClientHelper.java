package com.quavorio.ble.jbllink.network;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds Apache HttpClient instances with fixed timeouts, and turns connection failures into
 * user-facing messages and codes.
 */
public class HttpClientHelper {
    /**
     * Both values are in milliseconds, so the connect phase and each wait for data may take up to
     * 10 seconds.
     */
    static int connectionTimeout=10000; // 连接超时
    static int readTimeout=10000;
    public static HttpClient getHttpClient(){

        //initialise
        HttpParams httpParams = new BasicHttpParams();

        //response timeouts
        //set the timeout in milliseconds until a connection is established
        //the default value is zero, that means the timeout is not used
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);

        //set the default socket timeout (SO_TIMEOUT)
        //in milliseconds which is the timeout for waiting for data
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        HttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }
    public static String getExceptionString(Exception ex){
        String resultMsg="";
        // The class is compared with ==, so subclasses of these exceptions fall through to the
        // message branch.
        if(ex.getClass()== ConnectTimeoutException.class)
            resultMsg="网络连接超时";
        else if(ex.getClass()==HttpHostConnectException.class)
            resultMsg="连接服务器失败，请检查网络连接";
        else
            resultMsg=ex.getMessage();
        return  resultMsg;
    }
    public static int getExceptionCode(Exception ex){
        // Either connection failure gives 1, and every other exception gives -1.
        int code=-1;
        if(ex.getClass()== ConnectTimeoutException.class)
            code=1;
        else if(ex.getClass()==HttpHostConnectException.class)
            code=1;
        return code;
    }
}
