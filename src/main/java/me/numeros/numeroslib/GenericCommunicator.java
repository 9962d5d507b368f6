/*
 * Concrete BaseCommunicator that Place subclasses anonymously for its one-off requests.
 */
package me.numeros.numeroslib;

import me.numeros.numeroslib.IO.BaseCommunicator;

public class GenericCommunicator extends BaseCommunicator{
    public GenericCommunicator(int method) {
        super(method);
    }
}
