package me.numeros.numeroslib;

public interface ICallback {
    /**
     * Receives the outcome of a request that returns no data.
     */
    void onFinish(ServerResponse result);
}
