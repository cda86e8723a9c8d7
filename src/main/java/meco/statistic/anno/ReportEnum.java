package meco.statistic.anno;

/**
 * Where a reported field goes: the tags of the report, or its data values.
 */
public enum ReportEnum {
    /**
     * An annotation holds exactly one of these, so a field is never both.
     */
    TAGS,
    FIELDS
}
