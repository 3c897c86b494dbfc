/*
 * Holds one notification: the sender's type, name and social id, the linked question and answer
 * ids, and the notification type; the empty constructor allows reflective creation.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Notification {
    public String from_type;
    public String from_name;
    public String from_social_id;
    public String question_id;
    public String answer_id;
    public String notification_type;

    public Notification() {

    }

    public Notification(String from_type, String from_name, String from_social_id, String question_id, String answer_id, String notification_type) {
        this.from_type = from_type;
        this.from_name = from_name;
        this.from_social_id = from_social_id;
        this.question_id = question_id;
        this.answer_id = answer_id;
        this.notification_type = notification_type;
    }
}
