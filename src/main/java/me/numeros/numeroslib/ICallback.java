package me.numeros.numeroslib;

import me.numeros.numeroslib.IO.ServerResponse;

/**
 * Callback that receives only the ServerResponse status of a finished operation.
 */
public interface ICallback {
    void onFinish(ServerResponse result);
}
