/*
 * Builds Apache HttpClient instances set up for the device's current network, and runs requests in
 * a bounded retry loop. Each factory first makes HttpParams holding timeouts, stale checking,
 * buffer size and redirect policy. It then reads an ApnInfo, either passed in or taken from
 * Connectivity, to decide whether a carrier proxy becomes the default route proxy. The SSL factory
 * also registers http and https schemes on a thread-safe connection manager. The client keeps the
 * ApnInfo it was built with, and a volatile flag shared by executeWithRetry and shutdownRetry lets
 * another thread end retrying.
 */
package com.quaneza.video.async.net;

import android.content.Context;

import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 *<pre>
 * AdvancedHttpClient
 * 
 * All the requests are supposed to use this HttpClient.
 * 
 * Compare to DefaultHttpClient, this class has following enhancements:
 * 1. re-try the http operations when failed. 
 * 2. use WAP gateway. 
 *</pre>
 */
public class AdvancedHttpClient extends DefaultHttpClient {
	
	/**
	 * Global default in seconds, read by each factory overload that takes no timeout argument.
	 * createDefaultHttpParams multiplies it by 1000, so 10 gives 10000 ms for both the connect and
	 * socket timeouts, and the SSL factories double it with a shift to 20 seconds.
	 */
	public static volatile int HTTP_TIMEOUT = 10; //client timeout, in seconds		

	public static class NetworkInfoUnavailableException extends Exception {
		private static final long serialVersionUID = -6713739929305849410L;

		public NetworkInfoUnavailableException(String cause) {
			super(cause);
		}
	}

	/**
	 * Set only by the static factories; clients built through the public constructors keep null
	 * here.
	 */
	private ApnInfo mApnInfo;

	/**
	 * Volatile so that a shutdownRetry call on another thread is seen by the loop condition.
	 * Nothing in this class clears it, so once it is set every later executeWithRetry call returns
	 * null without executing.
	 */
	private volatile boolean mShutdownRetry = false;

	public AdvancedHttpClient() {
		super();
	}
	
	public AdvancedHttpClient(HttpParams params) {
		super(params);
	}
	
	public AdvancedHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}
	
	public String getProxyParam() {
		// This key is the value of ConnRoutePNames.DEFAULT_PROXY, where the factories store the
		// proxy HttpHost. The result is that host's string form, or null on Wi-Fi, with no
		// network, or when the proxy is empty.
		Object obj = getParams().getParameter("http.route.default-proxy");
		if (obj == null) {
			return null;
		} else {
			return obj.toString();
		}
	}
	
	public ApnInfo getAPNInfo() {
		return mApnInfo;
	}
	
	/**
	 * Stops the retry loop of executeWithRetry immediately,
	 * without disturbing the connection manager.
	 */
	public void shutdownRetry() {
		this.mShutdownRetry = true;
	}
	
	public static AdvancedHttpClient createDefaultClient(Context context) 
			throws NetworkInfoUnavailableException {
		return createDefaultClient(context, null, true, HTTP_TIMEOUT);
	}
	
	public static AdvancedHttpClient createDefaultClient(Context context, 
				ApnInfo apnInfo) throws NetworkInfoUnavailableException {
		return createDefaultClient(context, apnInfo, true, HTTP_TIMEOUT);
	}
	
	public static AdvancedHttpClient createDefaultClient(Context context, 
			ApnInfo apnInfo, boolean isRedirecting, int timeout) {
		//get default http request params with redirecting and timeout config
		HttpParams params = createDefaultHttpParams(isRedirecting, timeout);
		if (apnInfo == null) {
			// With no ApnInfo given, the current one from Connectivity decides proxy use and is
			// the one stored on the client.
			apnInfo = Connectivity.getInstance(context).getCurrentApnInfo();
		}
		
		LogUtils.v("netType = " + apnInfo.getNetType());
		//deal with wap proxy
		if (apnInfo.getNetType() == Connectivity.NetType.WIFI
				|| apnInfo.getNetType() == Connectivity.NetType.NONE) {
			// Wi-Fi and no-network connect directly; only other net types with a non-empty proxy
			// host go through a proxy.
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		} else {
			String proxyStr = apnInfo.getProxy();
			int port = apnInfo.getPort();
			if (!StringUtils.isEmpty(proxyStr)) {
				// A port of -1 means no port was given, so a proxy host with port -1 is used as
				// host:80.
				if (port == -1) {
					port = 80;
				}
				
				LogUtils.i("proxyStr = " + proxyStr + ", port " + port);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(proxyStr, port));
			} else {
				params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
		}
		
		// The plain client keeps DefaultHttpClient's own connection manager and schemes, unlike
		// the SSL variant below.
		AdvancedHttpClient result = new AdvancedHttpClient(params);
		result.mApnInfo = apnInfo;
		
		return result;
	}
	
	public static final HttpParams createDefaultHttpParams() {
		return createDefaultHttpParams(false, HTTP_TIMEOUT);
	}
	
	public static final HttpParams createDefaultHttpParams(boolean redirect, int timeout) {
		HttpParams result = new BasicHttpParams();
		
		// Stale checking tests a pooled connection before reuse. It costs a little time per
		// request but avoids sending on connections the server already closed.
		HttpConnectionParams.setStaleCheckingEnabled(result, true);
		//use SO timeout and connection timeout for both request and response
		HttpConnectionParams.setConnectionTimeout(result, timeout * 1000);
		// Connect and read use the same value, so a stalled response fails after as many seconds
		// as a failed connect.
		HttpConnectionParams.setSoTimeout(result, timeout * 1000);
		HttpConnectionParams.setSocketBufferSize(result, 16 * 1024);
		// Redirects are off for the no-argument form and on for the factories' shorter overloads.
		HttpClientParams.setRedirecting(result, redirect);
		
		return result;
	}
	
	public static AdvancedHttpClient createSSLHttpClient(Context context) {
		// Shifting left by one doubles the timeout, giving secure connections twice the plain
		// default.
		return createSSLHttpClient(context, null, true, HTTP_TIMEOUT << 1);
	}

	public static AdvancedHttpClient createSSLHttpClient(Context context,
			ApnInfo apnInfo) {
		return createSSLHttpClient(context, apnInfo, true, HTTP_TIMEOUT << 1);
	}
	
	public static AdvancedHttpClient createSSLHttpClient(Context context, 
			ApnInfo apnInfo, boolean isRedirecting, int timeout) {
		//get default http request params with redirecting and timeout config
		HttpParams params = createDefaultHttpParams(isRedirecting, timeout);
		if (apnInfo == null) {
			apnInfo = Connectivity.getInstance(context).getCurrentApnInfo();
		}
		
		LogUtils.v("netType = " + apnInfo.getNetType());
		//deal with wap proxy
		if (apnInfo.getNetType() == Connectivity.NetType.WIFI
				|| apnInfo.getNetType() == Connectivity.NetType.NONE) {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		} else {
			String proxyStr = apnInfo.getProxy();
			int port = apnInfo.getPort();
			if (!StringUtils.isEmpty(proxyStr)) {
				if (port == -1) {
					port = 80;
				}
				
				LogUtils.i("proxyStr = " + proxyStr + ", port " + port);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(proxyStr, port));
			} else {
				params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
		}
		
		//Create a https socket factory that validates the server certificate
		//and host name against the platform's defaults
		try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            // Protocol version and content charset are set only for the SSL client.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // ThreadSafeClientConnManager pools connections, so one client can serve requests from
            // several threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            
    		AdvancedHttpClient result = new AdvancedHttpClient(ccm, params);
    		result.mApnInfo = apnInfo;
    		
            return result;
        } catch (Exception e) {
        	// Any failure while building the factory or manager is logged and turned into a null
        	// return, so callers must check for null.
        	LogUtils.e(e);
            return null;
        } 
	}
	
	public HttpResponse executeWithRetry(
			HttpUriRequest request) throws IOException {
		return executeWithRetry(request, DEFAULT_EXECUTE_RETRY_TIMES, 
				null, true);
	}
	
	public HttpResponse executeWithRetry(
			HttpUriRequest request, HttpContext context) throws IOException {
		return executeWithRetry(request, DEFAULT_EXECUTE_RETRY_TIMES, 
				context, true);
	}
	
	public HttpResponse executeWithRetry(
			HttpUriRequest request, HttpContext context,
			boolean retry4SocketTimeoutException) throws IOException {
		return executeWithRetry(request, DEFAULT_EXECUTE_RETRY_TIMES, 
				context, retry4SocketTimeoutException);
	}
	
	private static final int DEFAULT_EXECUTE_RETRY_TIMES = 10;

	/**
	 * Executes the request until a response arrives, at most retryTimes times,
	 * stopping early when shutdownRetry() was called.
	 * The flag retry4SocketTimeOutException sets the client's User-Agent header.
	 * @return the response, or null when none was received
	 */
	public HttpResponse executeWithRetry(HttpUriRequest request, int retryTimes, 
			HttpContext context, boolean retry4SocketTimeOutException) 
				throws IOException {
		// Despite its name, this flag only controls the request's User-Agent header; the retry
		// loop does not depend on it.
		if (retry4SocketTimeOutException) {
			request.setHeader("User-Agent", "AZDoki");
		}
		
		int count = 0;
		HttpResponse response = null;
		// count grows only when an attempt ends without a response. For example, with retryTimes
		// 10 and every execute throwing IllegalStateException, there are ten attempts and a null
		// result; a response on the third attempt returns at once.
		while (count < retryTimes && !mShutdownRetry) {
			try {
				if (context == null) {
					// IOException from execute, timeouts included, is not caught here, so it
					// leaves the loop on its first occurrence and reaches the caller.
					response = execute(request);
				} else {
					response = execute(request, context);
				}
			} catch (NullPointerException e) {
				LogUtils.e(e);
			} catch (IllegalStateException e) {
				LogUtils.w(e);
			}
			
			if (response == null) {
				count++;
			} else {
				break;
			}
		}
		
		return response;
	}

	/**
	 * SSL socket factory that makes sockets from its own TLS context, then checks the host name on
	 * layered sockets with the inherited verifier.
	 */
	static class SSLSocketFactoryEx extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        
        public SSLSocketFactoryEx (KeyStore truststore) 
        		throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // Null key managers, trust managers and random source make init use the platform's
            // default providers.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException{
            Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
                    autoClose);
            if (sslSocket instanceof javax.net.ssl.SSLSocket) {
                // The host name is checked here because the socket comes from sslContext rather
                // than from the parent factory. verify throws if the host does not match the
                // certificate.
                getHostnameVerifier().verify(host, (javax.net.ssl.SSLSocket) sslSocket);
            }
            return sslSocket;
        }
        
        @Override
        public Socket createSocket() throws IOException{
            // Unconnected sockets get no host check here, since no host is known yet.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
