/*
 * Wraps one card object and keeps only its account number, read once in the constructor.
 */
package objects;

import dalteza.JSONObject;

/**
 * One entry of the user's "CreditCards" array.
 */
public class CreditCard {

	public String KeyAccountNumber = "AccountNumber";

	public String AccountNumber;

	/**
	 * A missing key or a null object gives "", so callers can test AccountNumber.length().
	 */
	public CreditCard(JSONObject CreditCardJsonObject) {
		AccountNumber = "";
		if (CreditCardJsonObject != null) {
			String number = CreditCardJsonObject.getString(KeyAccountNumber);
			this.AccountNumber = number != null ? number : "";
		}
	}
}
