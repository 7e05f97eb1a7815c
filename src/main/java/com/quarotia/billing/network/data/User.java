/*
 * Holds a user's token, account sequence, billing account and phone number, with constructors that
 * fill different subsets and setters for the two strings.
 */
package com.quarotia.billing.network.data;

public class User {
	public long token;
	public long accountSeq;
	public String billingAccount;
	public String userPhoneNumber;

	/**
	 * accountSeq defaults to 0 when only a token is known.
	 */
	public User(long token) {
		this.token = token;
		this.accountSeq = 0;
	}
	
	public User(long token, long accountSeq) {
		this.token = token;
		this.accountSeq = accountSeq;
	}

	/**
	 * Copies only token and accountSeq; billingAccount and userPhoneNumber stay null.
	 */
	public User(User user) {
		this.token = user.token;
		this.accountSeq = user.accountSeq;
	}
	
	public User(long token, long accountSeq, String userPhoneNumber) {
		this.token = token;
		this.accountSeq = accountSeq;
		this.userPhoneNumber = userPhoneNumber;
	}

	public User(long token, long accountSeq, String billingAccount,
			String userPhoneNumber) {
		this.token = token;
		this.accountSeq = accountSeq;
		this.billingAccount = billingAccount;
		this.userPhoneNumber = userPhoneNumber;
	}
	
	public void setBillingAccount(String billingAccount) {
		this.billingAccount = billingAccount;
	}
	
	public void setUserPhoneNumber(String userPhoneNumber)	{
		this.userPhoneNumber = userPhoneNumber;
	}
}
