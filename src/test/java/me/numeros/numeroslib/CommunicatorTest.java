/*
 * Starts an in-process HTTP server on a free localhost port and sends a POST to it through
 * GenericCommunicator. It then checks both what the server received and the string handed to
 * onPostExecute. The handler writes the method and body into a shared array on the server's
 * thread. The test reads that array only after the answer arrives, and the answer is sent after
 * the array is filled.
 */
package me.numeros.numeroslib;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {
    @Test
    public void postCarriesParametersAndHandsOnTheAnswer() throws Exception {
        String[] received = new String[2];
        // Port 0 lets the system choose a free port, which getAddress reports back for the request
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/orders", exchange -> {
            received[0] = exchange.getRequestMethod();
            received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"saved\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String[] answer = new String[1];
            // onPostExecute runs on the main looper, so the value appears only while Await is
            // idling it.
            GenericCommunicator communicator = new GenericCommunicator(1) {
                @Override
                protected void onPostExecute(String s) {
                    answer[0] = s;
                }
            };
            // The space, the & and the accented letter survive only if encode escapes them and
            // both sides use UTF-8.
            communicator.Parameters.put("client", "José & Ana");
            communicator.Parameters.put("items", "3");
            communicator.execute("http://localhost:" + server.getAddress().getPort() + "/orders");
            Await.until(() -> answer[0] != null);

            assertEquals("{\"saved\":true}", answer[0]);
            assertEquals("POST", received[0]);
            // Sets ignore HashMap order. The raw & separators are replaced before decoding, while
            // the encoded & stays %26, so the & inside the value is not split.
            assertEquals(new HashSet<>(Arrays.asList("client=José & Ana", "items=3")),
                    new HashSet<>(Arrays.asList(URLDecoder.decode(received[1].replace("&", "\n"), "UTF-8").split("\n"))));
        } finally {
            server.stop(0);
        }
    }
}
