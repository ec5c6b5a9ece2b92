/*
 * Maps one address JSON object onto public fields using the instance Key names, falling back to -1
 * for numbers and "" for text when a key is missing. The Country fields are read from the same
 * flat object under the Country instance's own key names, not from a nested object.
 */
package objects;

import dalteza.JSONObject;

public class Address {

	/**
	 * User.GetAddress compares these type codes against Type; a Type of -1 means the JSON had no
	 * AddressType.
	 */
	public static int MAIN_ADDRESS_TYPE = 1;
	public static int SHIPPING_ADDRESS_TYPE = 2;
	public static int BILLING_ADDRESS_TYPE = 3;

	public String KeyID = "Id";
	public String KeyType = "AddressType";
	public String KeyStreet = "FullStreetAddress";
	public String KeyUnit = "FullStreetAddress2";
	public String KeyCity = "City";
	public String KeyState = "State";
	public String KeyZip = "ZipCode";
	public String KeyCounty = "County";
	
	public int ID;
	public int Type;
	public String Street;
	public String Unit;
	public String City;
	public String State;
	public String Zip;
	public String County;
	public Country Country;

	public Address() {
		ID = -1;
		Type = -1;
		Street = "";
		Unit = "";
		City = "";
		State = "";
		Zip = "";
		County = "";
		Country = null;
	}
	
	/**
	 * A null object skips every assignment. This leaves the Java defaults (0 and null) rather than
	 * the -1 and "" that the no-arg constructor sets, and Country stays null.
	 */
	public Address(JSONObject AddressJsonObject) {
		if (AddressJsonObject != null) {
			this.ID = AddressJsonObject.has(KeyID)? AddressJsonObject.getInt(KeyID) : -1;
			this.Type = AddressJsonObject.has(KeyType)? AddressJsonObject.getInt(KeyType) : -1;
			this.Street = AddressJsonObject.has(KeyStreet)? AddressJsonObject.getString(KeyStreet) : "";
			this.Unit = AddressJsonObject.has(KeyUnit)? AddressJsonObject.getString(KeyUnit) : "";
			this.City = AddressJsonObject.has(KeyCity)? AddressJsonObject.getString(KeyCity) : "";
			this.State = AddressJsonObject.has(KeyState)? AddressJsonObject.getString(KeyState) : "";
			this.Zip = AddressJsonObject.has(KeyZip)? AddressJsonObject.getString(KeyZip) : "";
			this.County = AddressJsonObject.has(KeyCounty)? AddressJsonObject.getString(KeyCounty) : "";

			// A Country is created for every non-null object even when none of its keys are
			// present, so Country is null only after the no-arg constructor or a null object.
			this.Country = new Country();
			this.Country.Type = AddressJsonObject.has(this.Country.KeyType)? AddressJsonObject.getInt(this.Country.KeyType) : -1;
			this.Country.CountryCode = AddressJsonObject.has(this.Country.KeyCountryCode)? AddressJsonObject.getString(this.Country.KeyCountryCode) : "";
			this.Country.CountryAbbreviated = AddressJsonObject.has(this.Country.KeyCountryAbbr)? AddressJsonObject.getString(this.Country.KeyCountryAbbr) : "";
			this.Country.CountryName = AddressJsonObject.has(this.Country.KeyCountryName)? AddressJsonObject.getString(this.Country.KeyCountryName) : "";
		}
	}
	
}
