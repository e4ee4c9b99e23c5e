/*
 * Mutable holder for a from/to date range and its label. All three fields start null.
 */
package com.zenberen.wageplus.others;

public class DatePeriod {
    public String from;
    public String to;
    public String label;
}
