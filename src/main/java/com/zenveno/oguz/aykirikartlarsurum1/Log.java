/*
 * Holds the text of one log entry in ACTION; the empty constructor allows Firebase to map it.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Log {

    public String ACTION;

    public Log() {

        //empty constructor

    }

    public Log(String LOG) {

        this.ACTION = LOG;

    }

}
