/*
 * Calls Place's nearby search and details against a local process started once for the class by
 * PlacesStub, which also sets numeroslib.host. Each call reports through an Answer, and await
 * idles the main looper until the callback has run. The first test pages with the returned token
 * and then varies the types and the radius. The second compares a known place id with an unknown
 * one. The third points the property at a port with no listener. The property is shared by all
 * tests in the class, so a test that changes it restores it.
 */
package me.numeros.numeroslib.Google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;

import me.numeros.numeroslib.Await;
import me.numeros.numeroslib.IO.IDataCallback;
import me.numeros.numeroslib.IO.ServerResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {
    /**
     * The search centre; the first cafe returned sits exactly at these coordinates.
     */
    private static final double SOL_LAT = 40.4168, SOL_LNG = -3.7038;
    private static Process stub;

    /**
     * response doubles as the completion flag, so data is read only after response is non-null.
     */
    static class Answer<T> implements IDataCallback<T> {
        ServerResponse response;
        T data;

        @Override
        public void onFinish(ServerResponse response, T data) {
            this.response = response;
            this.data = data;
        }

        Answer<T> await() throws InterruptedException {
            Await.until(() -> response != null);
            return this;
        }
    }

    @BeforeClass
    public static void startStub() throws Exception {
        stub = PlacesStub.start();
    }

    @AfterClass
    public static void stopStub() {
        // Clearing the property stops BaseCommunicator in other test classes from redirecting
        // their requests to a port that is now closed.
        stub.destroy();
        System.clearProperty("numeroslib.host");
    }

    /**
     * Sorting the names makes the comparison independent of result order.
     */
    private static String[] names(PagedResult result) {
        return Arrays.stream(result.places).map(place -> place.name).sorted().toArray(String[]::new);
    }

    @Test
    public void nearbySearchByTypesWithinRadiusInPages() throws Exception {
        Answer<PagedResult> first = new Answer<>();
        Place.nearbysearch("key", "cafe", SOL_LAT, SOL_LNG, 2000, null, first);
        assertTrue(first.await().response.isSuccess());
        assertEquals(2, first.data.places.length);
        Place sol = first.data.places[0];
        assertEquals("Cafe del Sol", sol.name);
        assertEquals(40.4168, sol.lat, 1e-9);
        assertEquals(-3.7038, sol.lng, 1e-9);

        Answer<PagedResult> second = new Answer<>();
        // The token from the first page brings back the one remaining cafe, and this page has no
        // further token.
        Place.nearbysearch("key", "cafe", SOL_LAT, SOL_LNG, 2000, first.data.nextPageToken, second);
        assertArrayEquals(new String[]{"Cafe Prado"}, names(second.await().data));
        assertNull(second.data.nextPageToken);

        Answer<PagedResult> several = new Answer<>();
        // With an array of types, places of any of the listed types are returned.
        Place.nearbysearch("key", new String[]{"bar", "book_store"}, SOL_LAT, SOL_LNG, 2000, null, several);
        assertArrayEquals(new String[]{"Bar Central", "Libreria Norte"}, names(several.await().data));

        Answer<PagedResult> wide = new Answer<>();
        // The same token with a radius of 100000 returns two cafes instead of one, so the page
        // content depends on the radius as well as the token.
        Place.nearbysearch("key", "cafe", SOL_LAT, SOL_LNG, 100000, first.data.nextPageToken, wide);
        assertArrayEquals(new String[]{"Cafe Prado", "Cafe Toledo"}, names(wide.await().data));
    }

    @Test
    public void detailsOfKnownAndUnknownPlaces() throws Exception {
        Answer<Place> known = new Answer<>();
        Place.details("key", "p-arenal", known);
        Place arenal = known.await().data;
        assertTrue(known.response.isSuccess());
        assertEquals("Cafe Arenal", arenal.name);
        assertEquals("Calle Arenal 3, Madrid", arenal.formatted_address);
        assertEquals("910 000 003", arenal.formatted_phone_number);
        assertEquals("+34 910 000 003", arenal.international_phone_number);
        assertEquals(40.418, arenal.lat, 1e-9);
        assertEquals(-3.707, arenal.lng, 1e-9);

        Answer<Place> unknown = new Answer<>();
        Place.details("key", "p-nowhere", unknown);
        // An unknown id yields a failed response with null data, not an empty Place.
        assertFalse(unknown.await().response.isSuccess());
        assertNull(unknown.data);
    }

    @Test
    public void nothingListeningIsAConnectionError() throws Exception {
        String host = System.getProperty("numeroslib.host");
        // Binding port 0 and then closing the socket leaves a port that probably has no listener,
        // so the connection should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("numeroslib.host", "http://localhost:" + socket.getLocalPort());
        }
        try {
            Answer<Place> answer = new Answer<>();
            Place.details("key", "p-arenal", answer);
            assertFalse(answer.await().response.isSuccess());
            assertNull(answer.data);
        } finally {
            // Restoring in finally keeps later tests pointed at the stub even when an assertion
            // fails.
            System.setProperty("numeroslib.host", host);
        }
    }
}
