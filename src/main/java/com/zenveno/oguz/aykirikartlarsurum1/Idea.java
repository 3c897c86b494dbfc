/*
 * Plain holder of four public strings, with an empty constructor for creating it before setting
 * fields.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Idea {

    public String IDEA_TXT;
    public String IDEA_TYPE;
    public String FIREBASE_UID;
    public String REGISTRATION_TOKEN;

    public Idea(){

    }

    /**
     * Parameter order differs from field order: type, uid, text, token.
     */
    public Idea(String IDEA_TYPE, String FIREBASE_UID, String IDEA_TXT, String REGISTRATION_TOKEN) {
        this.IDEA_TXT = IDEA_TXT;
        this.IDEA_TYPE = IDEA_TYPE;
        this.FIREBASE_UID = FIREBASE_UID;
        this.REGISTRATION_TOKEN = REGISTRATION_TOKEN;
    }

}
