/*
 * Holds a Player with FIREBASE_UID, STATUS and SERVER_TIME_LEFT strings in public fields, and the
 * empty constructor leaves them null.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class PendingNew {

	public Player PLAYER;
	public String FIREBASE_UID;
	public String STATUS;
	public String SERVER_TIME_LEFT;

	public PendingNew() {}
	
	public PendingNew(Player PLAYER, String FIREBASE_UID, String STATUS, String SERVER_TIME_LEFT) {
	
		this.PLAYER = PLAYER;
		this.FIREBASE_UID = FIREBASE_UID;
		this.STATUS = STATUS;
		this.SERVER_TIME_LEFT = SERVER_TIME_LEFT;

	}
}
