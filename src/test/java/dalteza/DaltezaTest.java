/*
 * Checks the FragHttp helper and the JSON classes. FragHttp is pointed at an ApiServer, or at a
 * port that refuses connections, to check the returned body, the URL after query encoding and the
 * error text. The JSON tests parse text, read it through typed getters and write it back out. They
 * check that output keeps key order and the number text as written, that missing and null keys get
 * the same answers, and that malformed input throws JSONException.
 */
package dalteza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.Valrenor.Omnilife.ApiServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * FragHttp posts and fetches images, and the JSON classes read and write.
 * Robolectric runs it as FragHttp logs through android.util.Log.
 */
@RunWith(RobolectricTestRunner.class)
public class DaltezaTest {

    @Test
    public void postDataSendsFormAndQueryAndReturnsTheBody() throws Exception {
        ApiServer server = new ApiServer("{\"groupoffers\": [{\"Id\": 3, \"Name\": \"Kit\", \"Expires\": \"2099-01-01T00:00:00\","
                + " \"Price\": 10, \"CurrentCount\": 5}]}");
        try {
            FragHttp http = new FragHttp(server.url + "rgo/purchase");
            http.AddPostData("GroupOfferID", "3");
            http.AddPostData("Quantity", "2");
            // The query value is form-encoded onto the URL, space as "+", "&" as "%26" and "=" as
            // "%3D", so it cannot split into further parameters.
            http.AddQueryString("q", "a b&c=d");
            String body = http.PostData();
            assertEquals(server.url + "rgo/purchase?q=a+b%26c%3Dd", http.url);
            // getError is empty after a successful post.
            assertEquals("", http.getError());
            JSONObject rsp = new JSONObject(body);
            assertTrue(rsp.getString("Msg"), rsp.getString("Msg").startsWith("Thank you! 2 order(s) placed for Kit."));
            // Posting a quantity of 2 raises CurrentCount from 5 to 7.
            assertEquals(7, rsp.getJSONObject("GroupOffer").getInt("CurrentCount"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void postDataToAnUnreachableAddressGivesEmptyWithTheReason() {
        FragHttp http = new FragHttp("http://127.0.0.1:1/");
        // Nothing listens on port 1 here, so PostData returns an empty string and getError gives a
        // reason starting with "IO:".
        assertEquals("", http.PostData());
        assertTrue(http.getError(), http.getError().startsWith("IO:"));
    }

    @Test
    public void getImageGivesExactlyTheServedBytes() throws Exception {
        ApiServer server = new ApiServer("{}");
        try {
            // Comparing whole byte arrays shows that the image bytes come through without any text
            // conversion.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/images/red.png")),
                    FragHttp.getImage(server.url + "images/red.png"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void parsesAndWritesBack() {
        String text = "{\"b\":1,\"a\":\"x\\\"y\\n\",\"n\":12.50,\"l\":[true,null,{}],\"o\":{\"k\":-1e3}}";
        // Extra spaces around commas and at the ends must vanish on output, and the exact match
        // also shows that key order b, a, n, l, o is kept and that 12.50 and -1e3 are written back
        // unchanged.
        JSONObject obj = new JSONObject(" " + text.replace(",", " , ") + "\n");
        assertEquals(text, obj.toString());
        assertEquals("x\"y\n", obj.getString("a"));
        assertEquals("12.50", obj.getString("n"));
        // getInt truncates 12.50 to 12, and -1e3 is read as -1000.
        assertEquals(12, obj.getInt("n"));
        assertEquals(-1000, obj.getJSONObject("o").getInt("k"));
        JSONArray list = obj.getJSONArray("l");
        assertEquals(3, list.length());
        // A JSON null element gives a null String, and getJSONObject on a boolean gives null
        // instead of throwing.
        assertNull(list.getString(1));
        assertNull(list.getJSONObject(0));
        // Unquoted keys, as FragHttp.getResponse writes its error.
        assertEquals("ERROR", new JSONObject("{rsp:\"ERROR\", msg:\"Missing Data\"}").getString("rsp"));
        assertEquals("[1,\"x\",null]", new JSONArray("[1, \"x\", null]").toString());
    }

    @Test
    public void gettersAnswerMissingKeysAndNull() {
        JSONObject obj = new JSONObject("{\"z\":null,\"s\":\"42\",\"t\":\"TRUE\"}");
        // Number and boolean getters convert strings: "42" gives 42, and "TRUE" is read as true
        // regardless of case.
        assertEquals(42, obj.getInt("s"));
        assertTrue(obj.getBoolean("t"));
        assertTrue(obj.has("z"));
        assertFalse(obj.has("m"));
        // An explicit null ("z") and a missing key ("m") get the same answers: null from the
        // String, object and array getters, and JSONException from getInt, getLong and getBoolean.
        for (String key : new String[] {"z", "m"}) {
            assertNull(obj.getString(key));
            assertNull(obj.getJSONObject(key));
            assertNull(obj.getJSONArray(key));
            for (int getter = 0; getter < 3; getter++) {
                try {
                    if (getter == 0) obj.getInt(key);
                    else if (getter == 1) obj.getLong(key);
                    else obj.getBoolean(key);
                    fail("getter " + getter + " gave a value for " + key);
                } catch (JSONException expected) {
                }
            }
        }
        // The failed reads leave the object unchanged, and the explicit null is still written out.
        assertEquals("{\"z\":null,\"s\":\"42\",\"t\":\"TRUE\"}", obj.toString());
    }

    @Test
    public void badTextThrows() {
        // In order: null, empty text, an unclosed object, a trailing comma, a missing colon,
        // trailing text, an array or bare string where an object is expected, a bad escape, and a
        // number followed by letters.
        String[] objects = {null, "", "{", "{\"a\":1,}", "{\"a\" 1}", "{\"a\":1} x", "[]", "\"s\"", "{\"a\":\"\\q\"}", "{\"a\":01x}"};
        for (String text : objects) {
            try {
                new JSONObject(text);
                fail("parsed " + text);
            } catch (JSONException expected) {
            }
        }
        // The array parser rejects an object, a trailing comma and a missing comma between
        // elements.
        for (String text : new String[] {"{}", "[1,]", "[1 2]"}) {
            try {
                new JSONArray(text);
                fail("parsed " + text);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void stringerGivesTextOnceBalanced() {
        JSONStringer s = new JSONStringer();
        s.object().key("a").value(1).key("b").array().value("x").value(null);
        // toString stays null while any array or object is still open, and gives text only once
        // every opened one has been closed.
        assertNull(s.toString());
        s.endArray();
        assertNull(s.toString());
        s.endObject();
        assertEquals("{\"a\":1,\"b\":[\"x\",null]}", s.toString());
    }
}
