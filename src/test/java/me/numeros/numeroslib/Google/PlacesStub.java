package me.numeros.numeroslib.Google;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts stubs/places.py on a free port of localhost and points numeroslib.host at it.
 */
public final class PlacesStub {
    /**
     * Gets a port by briefly binding port 0 and starts the script with that port. It then tries to
     * connect every 25 ms and returns as soon as a connection succeeds. After 201 failed attempts,
     * about 5 seconds, it rethrows the last IOException. The caller owns the returned Process and
     * must destroy it.
     */
    public static Process start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process stub = new ProcessBuilder("python3", "stubs/places.py", String.valueOf(port)).inheritIO().start();
        System.setProperty("numeroslib.host", "http://localhost:" + port);
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("localhost", port)) {
                return stub;
            } catch (IOException ex) {
                if (tries == 200) throw ex;
                Thread.sleep(25);
            }
        }
    }
}
