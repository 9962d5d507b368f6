/*
 * Tests BaseModel's mapping between a model's public fields and JSON keys, using Sample. Sample
 * covers primitives, a boxed Integer, a String, a Date and a nested Pair model. The tests read a
 * model, write it back with toString(true) and read that output again. They also cover renamed
 * keys, defaults for null or missing keys, and parsing StoredFile arrays and a Language.
 */
package me.numeros.numeroslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;

import me.numeros.numeroslib.Google.Language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * Both constructors only forward to BaseModel, which fills the fields from the JSON.
     */
    public static class Sample extends BaseModel {
        public int count;
        public double price;
        public boolean active;
        public String title;
        public Integer stock;
        public Date created;
        public Pair pair;

        public Sample(JSONObject data) throws JSONException {
            super(data);
        }

        public Sample(JSONObject data, HashMap<String, String> keys) throws JSONException {
            super(data, keys);
        }
    }

    @Test
    public void readsFieldsAndWritesThemBack() throws Exception {
        Sample sample = new Sample(new JSONObject("{\"count\":3,\"price\":2.5,\"active\":true,"
                + "\"title\":\"Tea\",\"stock\":7,\"created\":\"/Date(1400000000000)/\",\"extra\":1}"));
        assertEquals(3, sample.count);
        assertEquals(2.5, sample.price, 0);
        assertTrue(sample.active);
        assertEquals("Tea", sample.title);
        assertEquals(Integer.valueOf(7), sample.stock);
        assertEquals(new Date(1400000000000L), sample.created);

        // pair is changed after it is built, so the written 2 shows that toString reads current
        // field values and writes a nested model as an object.
        sample.pair = new Pair(new JSONObject("{\"text\":\"one\",\"value\":1}"));
        sample.pair.value = 2;
        JSONObject written = new JSONObject(sample.toString(true));
        assertEquals(2, written.getJSONObject("pair").getInt("value"));
        // Only fields are written, so input keys without a field are dropped.
        assertFalse(written.has("extra"));

        // Reading the written JSON back gives an equal Date, so the date format that is written is
        // one the reader accepts.
        Sample back = new Sample(written);
        assertEquals(sample.created, back.created);
        assertEquals(Integer.valueOf(7), back.stock);
        // The array keeps argument order, so index 1 is back.
        JSONArray array = BaseModel.toJSONArray(sample, back);
        assertEquals(2, array.length());
        assertEquals("Tea", array.getJSONObject(1).getString("title"));
    }

    @Test
    public void keyMapRenamesAndMissingKeysGiveDefaults() throws Exception {
        HashMap<String, String> keys = new HashMap<>();
        // Looks up the title field under the JSON key "name".
        keys.put("title", "name");
        // A JSON null leaves count at 0, and the missing stock and created stay null.
        Sample sample = new Sample(new JSONObject("{\"name\":\"Tea\",\"count\":null}"), keys);
        assertEquals("Tea", sample.title);
        assertEquals(0, sample.count);
        assertNull(sample.stock);
        assertNull(sample.created);
    }

    @Test
    public void libraryModelsParse() throws Exception {
        StoredFile[] files = StoredFile.parse(new JSONArray("[{\"fileId\":\"f1\",\"filename\":\"a.txt\","
                + "\"contentType\":\"text/plain\",\"type\":2}, 5]"));
        assertEquals(2, files.length);
        assertEquals("a.txt", files[0].filename);
        assertEquals(2, files[0].type);
        assertNull(files[1]);
        assertEquals("es", new Language(new JSONObject("{\"language\":\"es\",\"name\":\"Spanish\"}")).language);
    }
}
