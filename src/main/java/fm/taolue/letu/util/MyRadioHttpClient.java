/*
 * Wraps one static AsyncHttpClient with a 20-second timeout behind static get and post. Both pass
 * the url, parameters and response handler straight through, and results reach the caller only
 * through the handler. The anonymous subclass overrides only the step that builds each request.
 */
package fm.taolue.letu.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 网络请求: one shared asynchronous client for the app's servers
 */
public class MyRadioHttpClient {
	private static final int TIMEOUT = 20 * 1000;
	/**
	 * The client runs its requests at once on its own threads. Each request gets its own context
	 * over the client's: the request executor keeps the request's connection, host and route there,
	 * and in one shared context a request would read those of another, a connection that is given
	 * back already among them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext takes the client's context as its parent, so anything the client
			// stored there can still be read. What a request writes stays in its own child
			// context.
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	static {
		// The static block runs once, when the class is first used and before any get or post. The
		// timeout, in milliseconds, applies to both connecting and reading.
		client.setTimeout(TIMEOUT);
	}

	public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(url, params, responseHandler);
	}
}
