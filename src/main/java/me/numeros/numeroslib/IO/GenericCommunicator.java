/*
 * Concrete BaseCommunicator that only passes the given method to its base.
 */
package me.numeros.numeroslib.IO;

public class GenericCommunicator extends BaseCommunicator {

    public GenericCommunicator(int method) {
        super(method);
    }
}
