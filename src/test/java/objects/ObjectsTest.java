/*
 * Builds a User from a JSON profile and checks three things: top-level keys land in its fields,
 * the nested Addresses and CreditCards arrays become lists, and GetAddress picks an address by its
 * type. A second User built from an empty object checks the default each field takes when its key
 * is absent.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import dalteza.JSONObject;

import org.junit.Test;

/**
 * User and Address from the profile's JSON, and GetAddress by type.
 */
public class ObjectsTest {

    @Test
    public void userAndAddressesFromJson() {
        // Some keys differ from the field names: Id fills UserID, Country fills CountryCode and
        // Language fills LanguageCode. The second address leaves out City and every country key.
        User user = new User(new JSONObject("{\"Id\":\"5001\",\"CustomerId\":\"1001\",\"FirstName\":\"Ana\",\"LastName\":\"Reyes\","
                + "\"Email\":\"ana@example.com\",\"LastFourCC\":\"1111\",\"GenderType\":2,\"CountryType\":3,\"Country\":\"MX\","
                + "\"LanguageType\":1,\"Language\":\"ES\",\"Addresses\":["
                + "{\"Id\":1,\"AddressType\":1,\"FullStreetAddress\":\"100 Main St\",\"City\":\"Dallas\",\"CountryName\":\"United States\"},"
                + "{\"Id\":2,\"AddressType\":2,\"FullStreetAddress\":\"200 Elm St\",\"FullStreetAddress2\":\"Apt 4\",\"ZipCode\":\"73301\"}],"
                + "\"CreditCards\":[{\"AccountNumber\":\"XXXX4444\"}]}"));
        assertEquals("5001", user.UserID);
        assertEquals("1001", user.CustomerID);
        assertEquals("Ana", user.FirstName);
        assertEquals("Reyes", user.LastName);
        assertEquals("ana@example.com", user.Email);
        assertEquals("1111", user.LastFourCC);
        assertEquals(2, user.GenderType);
        assertEquals(3, user.CountryType);
        assertEquals("MX", user.CountryCode);
        assertEquals(1, user.LanguageType);
        assertEquals("ES", user.LanguageCode);
        assertEquals("XXXX4444", user.CreditCardList.get(0).AccountNumber);
        // Missing keys take their defaults.
        assertEquals("", user.Username);
        assertEquals("", user.DOB);

        Address shipping = user.GetAddress(Address.SHIPPING_ADDRESS_TYPE);
        // assertSame proves that GetAddress returns the list element itself, and that the entry
        // with AddressType 2 answers SHIPPING_ADDRESS_TYPE.
        assertSame(user.AddressList.get(1), shipping);
        assertEquals(2, shipping.ID);
        assertEquals("200 Elm St", shipping.Street);
        assertEquals("Apt 4", shipping.Unit);
        assertEquals("73301", shipping.Zip);
        assertEquals("", shipping.City);
        // With no country keys the address still holds a Country, whose Type defaults to -1.
        assertEquals(-1, shipping.Country.Type);
        Address main = user.GetAddress(Address.MAIN_ADDRESS_TYPE);
        assertEquals("Dallas", main.City);
        assertEquals("United States", main.Country.CountryName);
        assertNull(user.GetAddress(Address.BILLING_ADDRESS_TYPE));

        // Defaults differ by field: GenderType falls to -1 but CountryType to 1, and with no
        // Addresses key GetAddress gives null.
        User empty = new User(new JSONObject("{}"));
        assertEquals(-1, empty.GenderType);
        assertEquals(1, empty.CountryType);
        assertEquals("US", empty.CountryCode);
        assertEquals("EN", empty.LanguageCode);
        assertNull(empty.GetAddress(Address.MAIN_ADDRESS_TYPE));
    }
}
