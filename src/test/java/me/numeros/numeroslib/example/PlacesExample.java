/*
 * Runs an app's flow from start to finish. A nearby search is followed by a details call on the
 * first result's place_id, and each call is waited for with Await. The Place is then saved through
 * a storable wrapper and read back by a second Storage. The callbacks keep only the result and
 * ignore the response, so a failed call leaves null and Await fails the test with "timed out".
 */
package me.numeros.numeroslib.example;

import me.numeros.numeroslib.Await;
import me.numeros.numeroslib.Google.PagedResult;
import me.numeros.numeroslib.Google.Place;
import me.numeros.numeroslib.Google.PlacesStub;
import me.numeros.numeroslib.Storage.BaseStorable;
import me.numeros.numeroslib.Storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's use of the library: finds cafes near Puerta del Sol through the Places stand-in, gets
 * the first one's details and keeps it with Storage. Run: mvn -B -q test -Dtest=PlacesExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesExample {
    /** The app's own stored record: a place, kept as its JSON. */
    public static class SavedPlace extends BaseStorable {
        /**
         * These two fields are what a SavedPlace stores.
         */
        public int id;
        public String place;

        public SavedPlace(JSONObject data) throws JSONException {
            super(data);
        }

        public SavedPlace(int id, Place place) {
            this.id = id;
            // Stores the Place as the JSON text from toString(true), which the read-back loop
            // turns into a Place again with new Place(new JSONObject(...)).
            this.place = place.toString(true);
            // Called after both fields are set, the same order the tests use before saving a
            // record.
            update();
        }

        @Override
        public String getSortValue() {
            // Records sort by their whole JSON text, not by a single field such as the name.
            return place;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    @Test
    public void run() throws Exception {
        Process stub = PlacesStub.start();
        try {
            PagedResult[] found = new PagedResult[1];
            System.out.println("Cafes within 500 m of 40.4168,-3.7038:");
            // Only the result is kept; if the call fails, found[0] stays null and Await times out.
            Place.nearbysearch("example-key", "cafe", 40.4168, -3.7038, 500, null, (response, result) -> found[0] = result);
            Await.until(() -> found[0] != null);
            for (Place place : found[0].places)
                System.out.println("  " + place.name + " (" + place.lat + ", " + place.lng + ")");

            Place[] details = new Place[1];
            Place.details("example-key", found[0].places[0].place_id, (response, place) -> details[0] = place);
            Await.until(() -> details[0] != null);
            System.out.println("Details of " + details[0].name + ": " + details[0].formatted_address
                    + ", phone " + details[0].international_phone_number);

            Storage<SavedPlace> storage = new Storage<>(SavedPlace.class, new SavedPlace[0]);
            storage.save(new SavedPlace(storage.getNewId(), details[0]));
            System.out.println("Saved places, read back from a new Storage:");
            // A second Storage reads from the preferences rather than the first instance's memory,
            // which shows the save took effect.
            for (SavedPlace saved : new Storage<>(SavedPlace.class, new SavedPlace[0]).sorted())
                System.out.println("  #" + saved.id + " " + new Place(new JSONObject(saved.place)).name);
        } finally {
            stub.destroy();
        }
    }
}
