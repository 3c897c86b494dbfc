/*
 * Holds a player's profile and game figures in public String fields, so numbers such as coin_count
 * and win_count must be parsed by callers. The no-argument constructor leaves every field null,
 * and the twelve-argument constructor copies each argument into the field of the same name.
 */
package com.zenveno.oguz.aykirikartlarsurum1;

public class Player {
	
	public String type;
	public String name;
	public String social_id;
	public String email;
	public String birthday;
	public String city;
	public String oyun_sayisi;
	public String consecutive_win_count;
	public String coin_count;
	public String rank;
	public String win_count;
	public String achievements;
	
	public Player() {
		
	}
	
	public Player(String type, String name, String social_id, String email, String birthday, String city, 
			String oyun_sayisi, String consecutive_win_count, String coin_count, String rank, 
			String win_count, String achievements) {
		
		this.type = type;
		this.name = name;
		this.social_id = social_id;
		this.email = email;
		this.birthday = birthday;
		this.city = city;
		this.oyun_sayisi = oyun_sayisi;
		this.consecutive_win_count = consecutive_win_count;
		this.coin_count = coin_count;
		this.rank = rank;
		this.win_count = win_count;
		this.achievements = achievements;
		
	}
}
