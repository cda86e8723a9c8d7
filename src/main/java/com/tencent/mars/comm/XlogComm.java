/*
 * Forwards an error report, given as a code, tag and detail text, to ITracker's error reporting
 * under the fixed module id xlogErrorModuleID.
 */
package com.tencent.mars.comm;

import androidx.annotation.Keep;

import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;

import app.util.StringHelper;

import java.util.HashMap;

@Keep
public class XlogComm {
	private static final String TAG = "XlogComm";
	private static int xlogErrorModuleID = 100205;
	///////////////////////////////////////c++-java//////////////////////////////////////
	@Keep
	public static class C2Java {
		/**
		 * data becomes the errorCode string, tag the errorMsg, and detail the single "detail"
		 * extra.
		 */
		public static void ReportXlogError(int data, String tag, String detail) {
			HashMap<String, String> detailMap = StringHelper.singletonMap("detail", detail);
			ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
			builder.payload.put("errorCode", String.valueOf(data));
			builder.setModule(xlogErrorModuleID);
			builder.payload.put("errorMsg", tag);
			builder.extras = detailMap;
			ErrorReportParams params = builder.build();
			ITracker.PMMReport().reportError(params);
		}
	}
}
