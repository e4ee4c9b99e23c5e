/*
 * Maps a report code to its display title and to the base name of its file. Both switches use the
 * same codes. Code 4, or any code not listed, falls to the default "Report".
 */
package com.zenberen.wageplus.others;

/**
 * Titles and file names of the reports by their codes: 1 work history, 2 work history by
 * category, 3 payments, 5 payslip, 6 payroll, 7 monthly work history.
 */
public class ReportExporter {

    /**
     * Titles may contain spaces and parentheses. For example, 7 gives "Work History (Monthly)".
     */
    public String getReportTitle(int reportType) {
        switch (reportType) {
            case 1:
                return "Work History Report";
            case 2:
                return "Work History By Category";
            case 3:
                return "Payment Details Report";
            case 5:
                return "Payslip Report";
            case 6:
                return "Employees Payroll";
            case 7:
                return "Work History (Monthly)";
            default:
                return "Report";
        }
    }

    /**
     * File names carry no spaces and no extension. For example, 2 gives "WorkHistoryByCategory".
     * The default is the same as the title's default, so an unknown code yields "Report" for both.
     */
    public String getReportFileName(int reportType) {
        switch (reportType) {
            case 1:
                return "WorkHistory";
            case 2:
                return "WorkHistoryByCategory";
            case 3:
                return "Payments";
            case 5:
                return "Payslip";
            case 6:
                return "Payroll";
            case 7:
                return "MonthlyWorkHistory";
            default:
                return "Report";
        }
    }
}
