/*
 * Holds one player entry as public String fields named TYPE through DECK. The full constructor
 * copies each lower-case parameter into the matching upper-case field, and the empty one leaves
 * them all null.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class PlayerFriendly {

	public String TYPE;
	public String SOCIAL_ID;
	public String PLAYER_NAME;
	public String FIREBASE_UID;
	public String POINT;
	public String TAKEN;
	public String LASTSEEN;
	public String DECK;

	public PlayerFriendly() {
	}

	public PlayerFriendly(String type, String social_id, String player_name, String firebase_uid, String point,
						  String taken, String lastseen, String deck) {
		this.TYPE = type;
		this.SOCIAL_ID = social_id;
		this.PLAYER_NAME = player_name;
		this.FIREBASE_UID = firebase_uid;
		this.POINT = point;
		this.TAKEN = taken;
		this.LASTSEEN = lastseen;
		this.DECK = deck;
	}
}
