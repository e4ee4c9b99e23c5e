/*
 * Mutable pair of a numeric result code and a message, both public.
 */
package com.zenberen.wageplus.others;

public class ResultHolder {
    public int code = 0;
    public String message = "";
}
