package com.welroro.library.data;

/**
 * A user account. An unfilled account has the id -1, the anonymous account that sessions are
 * linked to while nobody is logged in.
 */
public class Account {

	private int accountId = -1;
	private String userName = "";
	private String passwordHash = "";

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}
}
