/*
 * Callback that receives a ServerResponse together with data of type T.
 */
package me.numeros.numeroslib.IO;

public interface IDataCallback<T> {
    void onFinish(ServerResponse response, T data);
}
