/*
 * Callback that receives a ServerResponse through onFinish.
 */
package me.numeros.numeroslib.IO;

public interface ICallback {
    void onFinish(ServerResponse response);
}
