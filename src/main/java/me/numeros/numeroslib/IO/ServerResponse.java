/*
 * Holds only a success flag. The constructor is private, so each instance comes from one of the
 * two factories.
 */
package me.numeros.numeroslib.IO;

/**
 * Outcome of a request, handed to ICallback and IDataCallback.
 */
public class ServerResponse {
    private final boolean _success;

    private ServerResponse(boolean success) {
        this._success = success;
    }

    public static ServerResponse success() {
        return new ServerResponse(true);
    }

    public static ServerResponse connectionError() {
        return new ServerResponse(false);
    }

    public boolean isSuccess() {
        return _success;
    }
}
