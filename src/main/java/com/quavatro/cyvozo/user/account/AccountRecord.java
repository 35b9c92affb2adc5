/*
 * Holds one account entry: label, detail, count and amount, plus a balance that only the
 * five-argument constructor sets; otherwise balance stays 0.0.
 */
package com.quavatro.cyvozo.user.account;

public class AccountRecord {
    public String label;
    public String detail;
    public int count;
    public double amount;
    public double balance;

    public AccountRecord(String label, String detail, int count, double amount) {
        this.label = label;
        this.detail = detail;
        this.count = count;
        this.amount = amount;
    }

    public AccountRecord(String label, String detail, int count, double amount, double balance) {
        this.label = label;
        this.detail = detail;
        this.count = count;
        this.amount = amount;
        this.balance = balance;
    }
}
