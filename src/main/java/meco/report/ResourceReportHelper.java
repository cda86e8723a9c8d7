/*
 * Holds one static hook, reportResource, whose empty body ignores both the reporter and the
 * params.
 */
package meco.report;

import com.android.meco.base.report.Reporter;
import com.android.meco.base.report.ResourceParams;

public final class ResourceReportHelper {
    public static void reportResource(Reporter reporter, ResourceParams resourceParams) {
    }
}
