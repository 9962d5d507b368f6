package me.numeros.numeroslib;

/**
 * Single contract: an int supplied through getResId by each implementing type.
 */
public interface IEnumeration
{
// --------------------- GETTER / SETTER METHODS ---------------------

    int getResId();
}
