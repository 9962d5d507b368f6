package me.numeros.numeroslib;

import me.numeros.numeroslib.IO.ServerResponse;

/**
 * Callback that receives the ServerResponse status and a typed result; Place passes null on
 * failure.
 */
public interface IDataCallback<T>{
    void onFinish(ServerResponse result, T data);
}
