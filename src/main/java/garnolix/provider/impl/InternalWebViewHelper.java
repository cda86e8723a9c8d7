/*
 * Static helpers around InternalWebViewImpl. A process-wide asyncDraw flag decides whether
 * scrollTo reaches the base view. SSL errors are passed from the meco handler to the garnolix
 * WebViewClient through an adapter. setWebScroll records a position on a view without scrolling
 * it.
 */
package garnolix.provider.impl;

import android.net.http.SslError;
import android.os.Message;

import androidx.annotation.Keep;

import meco.logger.MLog;
import meco.webkit.SslErrorHandler;

import garnolix.provider.impl.systemwebview.MecoWebViewWrapperFactory;
import garnolix.webkit.WebViewClient;

@Keep
public class InternalWebViewHelper {
	private static final String TAG = "Garnolix.InternalWebViewHelper";


	/**
	 * Static and shared by every InternalWebViewImpl; while it is true, their scrollTo calls are
	 * dropped.
	 */
	private static boolean asyncDraw = false;

	public static boolean getAsyncDraw() {
		return asyncDraw;
	}

	public static void onReceivedSslErrorMeco(final InternalWebViewImpl webView, final SslErrorHandler handler, final SslError error, String sslHash) {
		// The view's wrapper must already be set through setWrapper, because the result is used
		// without a null check.
		MecoWebViewWrapperFactory wrapper = webView.getWrapper();
		WebViewClient client = wrapper.getWebViewClient();
		// Without a client the error is only logged, and the handler gets neither proceed nor
		// cancel from here.
		if (client == null) {
			MLog.w(TAG, "no WebViewClient set");
			return;
		}

		// Adapts the meco handler to the garnolix type. Every method forwards to the captured
		// handler.
		client.onReceivedSslErrorMeco(wrapper.getXWebView(), new garnolix.webkit.SslErrorHandler() {
			@Override
			public void cancel() {
				handler.cancel();
			}

			@Override
			public void dispatchMessage(Message msg) {
				handler.dispatchMessage(msg);
			}

			@Override
			public String getMessageName(Message message) {
				return handler.getMessageName(message);
			}

			@Override
			public void handleMessage(Message msg) {
				handler.handleMessage(msg);
			}

			@Override
			public void proceed() {
				handler.proceed();
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return handler.sendMessageAtTime(msg, uptimeMillis);
			}

			@Override
			public String toString() {
				return handler.toString();
			}
		}, error, sslHash);
	}

	/**
	 * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
	 */
	public static void setAsyncDraw(Boolean enable) {
		InternalWebViewHelper.asyncDraw = enable;
	}

	/**
	 * Both Integers are unboxed for setWebScrollPosition, so a null coordinate throws.
	 */
	public static void setWebScroll(InternalWebViewImpl webView, Integer x, Integer y) {
		webView.setWebScrollPosition(x, y);
	}

}
