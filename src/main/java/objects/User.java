/*
 * Holds a user profile and builds it from a JSON object, with each field falling back to a default
 * when its key is missing. Address and credit-card arrays become lists of Address and CreditCard
 * objects, which GetAddress then searches by type. The no-arg constructor sets every field, while
 * the JSON one sets only what it reads, so whether the lists exist depends on which constructor
 * was used.
 */
package objects;

import android.graphics.Bitmap;

import java.util.ArrayList;

import dalteza.JSONArray;
import dalteza.JSONObject;

public class User {

	static private String KeyID = "Id";
	static private String KeyCustomerId = "CustomerId";
	static private String KeyFirstName = "FirstName";
	static private String KeyLastName = "LastName";
	static private String KeyLastFourCC = "LastFourCC";
	static private String KeyPhoneNumber = "PhoneNumber";
	static private String KeyEmail = "Email";
	/**
	 * This is the only public key name, so other code can read the picture URL key; the rest are
	 * private to this class.
	 */
	static public String KeyProfilePicUrl = "ProfilePicUrl";
	static private String KeyCreatedTime = "Created";
	
	static private String KeyDOB = "DOB";
	static private String KeyPrefix = "Prefix";
	static private String KeyGender = "Gender";
	static private String KeyGenderType = "GenderType";
	static private String KeyCompanyName = "CompanyName";
	static private String KeyAddresses = "Addresses";
	static private String KeyCreditCards = "CreditCards";
	static private String KeyUsername = "Username";
	static private String KeyCountryType = "CountryType";
	static private String KeyLanguageType = "LanguageType";

	static private String KeyCountryName = "Country";
	static private String KeyLanguageName = "Language";
	
	public String UserID;
	public String CustomerID;
	public String FirstName;
	public String LastName;
    public String LastFourCC;
    public String PhoneNumber;
    public String Email;
    public String ProfilePicUrl;
    public String CreatedTime;
    
    
    public Bitmap profilepic;
    
    
    public String DOB;
    public String Prefix;
    public String Gender;
    public int GenderType;
    public String CompanyName;
    public ArrayList<Address> AddressList;
    public ArrayList<CreditCard> CreditCardList;
    public String Username;
    public int CountryType;
    public int LanguageType;

    public String CountryCode;
    public String LanguageCode;
    
	/**
	 * DOB starts null here, whereas the JSON constructor sets "" when DOB is absent. CountryType 1
	 * with "US" and LanguageType 0 with "EN" match the JSON constructor's defaults.
	 */
	public User() {
		UserID = "";
		CustomerID = "";
		FirstName = "";
		LastName = "";
		LastFourCC = "";
		PhoneNumber = "";
		Email = "";
		ProfilePicUrl = "";
		CreatedTime = "";
		DOB = null;
		Prefix = "";
		Gender = "";
		GenderType = -1;
		CompanyName = "";
		AddressList = new ArrayList<Address>();
		CreditCardList = new ArrayList<CreditCard>();
		Username = "";
		CountryType = 1;
		LanguageType = 0;
		CountryCode = "US";
		LanguageCode = "EN";
	}
	/**
	 * Returns the first address whose Type equals AddressType (for example SHIPPING_ADDRESS_TYPE,
	 * 2), or null when none matches or the list is null or empty.
	 */
	public Address GetAddress(int AddressType) {
		if (AddressList != null && AddressList.size() > 0) {
			for (Address a : AddressList) {
				if (a.Type == AddressType) {
					return a;
				}
			}
		}
		return null;
	}
	
	public User(JSONObject UserJsonObject) {
		// A null object leaves every field at its Java default, with both lists null; GetAddress
		// still returns null in that case rather than failing.
		if (UserJsonObject != null) {
			this.UserID = UserJsonObject.has(this.KeyID)? UserJsonObject.getString(this.KeyID) : "";
			this.CustomerID = UserJsonObject.has(this.KeyCustomerId)? UserJsonObject.getString(this.KeyCustomerId) : "";
			this.FirstName = UserJsonObject.has(this.KeyFirstName)? UserJsonObject.getString(this.KeyFirstName) : "";
			this.LastName = UserJsonObject.has(this.KeyLastName)? UserJsonObject.getString(this.KeyLastName) : "";
			this.Username = UserJsonObject.has(this.KeyUsername)? UserJsonObject.getString(this.KeyUsername) : "";
			this.Prefix = UserJsonObject.has(this.KeyPrefix)? UserJsonObject.getString(this.KeyPrefix) : "";
			this.ProfilePicUrl = UserJsonObject.has(this.KeyProfilePicUrl)? UserJsonObject.getString(this.KeyProfilePicUrl) : "";
			this.LastFourCC = UserJsonObject.has(this.KeyLastFourCC)? UserJsonObject.getString(this.KeyLastFourCC) : "";
			this.Gender = UserJsonObject.has(this.KeyGender)? UserJsonObject.getString(this.KeyGender) : "";
			this.GenderType = UserJsonObject.has(this.KeyGenderType)? UserJsonObject.getInt(this.KeyGenderType) : -1;
			this.CompanyName = UserJsonObject.has(this.KeyCompanyName)? UserJsonObject.getString(this.KeyCompanyName) : "";
			this.PhoneNumber = UserJsonObject.has(this.KeyPhoneNumber)? UserJsonObject.getString(this.KeyPhoneNumber) : "";
			this.Email = UserJsonObject.has(this.KeyEmail)? UserJsonObject.getString(this.KeyEmail) : "";
			this.CountryType = UserJsonObject.has(this.KeyCountryType)? UserJsonObject.getInt(this.KeyCountryType) : 1;
			this.LanguageType = UserJsonObject.has(this.KeyLanguageType)? UserJsonObject.getInt(this.KeyLanguageType) : 0;

			this.CountryCode = UserJsonObject.has(this.KeyCountryName)? UserJsonObject.getString(this.KeyCountryName) : "US";
			this.LanguageCode = UserJsonObject.has(this.KeyLanguageName)? UserJsonObject.getString(this.KeyLanguageName) : "EN";
			this.CreatedTime = UserJsonObject.has(this.KeyCreatedTime)? UserJsonObject.getString(this.KeyCreatedTime) : "";

			
			this.DOB = UserJsonObject.has(this.KeyDOB)? UserJsonObject.getString(this.KeyDOB) : "";

			// When "Addresses" is absent, AddressList stays null rather than empty, because this
			// constructor does not run the no-arg one; the same holds for CreditCardList. Each
			// array element goes to the Address constructor, which fills in defaults for its own
			// missing keys.
			JSONArray addresses = null;
			
			if (UserJsonObject.has(KeyAddresses)) {
				addresses = UserJsonObject.getJSONArray(this.KeyAddresses);
			}

			if (addresses != null) {
				this.AddressList = new ArrayList<Address>();
				for (int i = 0;i<addresses.length();i++) {
					JSONObject add = addresses.getJSONObject(i);
					this.AddressList.add(new Address(add));					
				}				
			}

			JSONArray creditcards = null;
			if (UserJsonObject.has(KeyCreditCards)) {
				creditcards = UserJsonObject.getJSONArray(this.KeyCreditCards);
			}

			if (creditcards != null) {
				this.CreditCardList = new ArrayList<CreditCard>();
				for (int i = 0;i<creditcards.length();i++) {
					JSONObject card = creditcards.getJSONObject(i);
					this.CreditCardList.add(new CreditCard(card));					
				}				
			}
		}
	}
	
	
	
	/**
	 * Maps null, and the literal text "null" in any letter case such as "NULL", to ""; any other
	 * input, including "", is returned unchanged.
	 */
	public String stringify(String input){
		if(input == null || input.equalsIgnoreCase("null")){
			return "";
		}
		else{
			return input;
		}
	}
}
