package me.numeros.numeroslib;

public interface IDataCallback<T>{
    /**
     * Receives the outcome plus parsed data, which is null on failure.
     */
    void onFinish(ServerResponse result, T data);
}
