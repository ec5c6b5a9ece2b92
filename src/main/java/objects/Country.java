/*
 * Holds one address's country with no parsing of its own; the Key fields are per-instance strings,
 * not constants.
 */
package objects;

/**
 * Country values of an Address. Address reads them from its own flat JSON object under these key
 * names.
 */
public class Country {

	public String KeyType = "CountryType";
	public String KeyCountryCode = "CountryCode";
	public String KeyCountryAbbr = "CountryAbbreviated";
	public String KeyCountryName = "CountryName";

	public int Type;
	public String CountryCode;
	public String CountryAbbreviated;
	public String CountryName;

	/**
	 * The strings start empty rather than null, so readers can call length() or equals() on them
	 * directly.
	 */
	public Country() {
		// -1 marks a Type that is not set.
		Type = -1;
		CountryCode = "";
		CountryAbbreviated = "";
		CountryName = "";
	}
}
