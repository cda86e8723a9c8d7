/*
 * Declares an empty interface type with no methods to implement.
 */
package report.api;

public interface ReportTarget {
}
