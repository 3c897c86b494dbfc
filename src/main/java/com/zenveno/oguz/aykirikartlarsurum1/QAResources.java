/*
 * Two static lists, shared across the process, hold question and answer strings.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

import java.util.ArrayList;

public class QAResources {
    static ArrayList<String> questions = new ArrayList<String>();
    static ArrayList<String> answers = new ArrayList<String>();
}
