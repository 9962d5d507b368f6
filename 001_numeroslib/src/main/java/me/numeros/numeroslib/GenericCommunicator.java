package me.numeros.numeroslib;

/**
 * Instantiable form of BaseCommunicator; callers subclass it anonymously.
 */
public class GenericCommunicator extends BaseCommunicator{
    public GenericCommunicator(int method) {
        super(method);
    }
}
