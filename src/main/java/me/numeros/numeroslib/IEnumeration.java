/*
 * Contract for values that expose a resource id and an integer value.
 */
package me.numeros.numeroslib;

public interface IEnumeration {
    int getResId();
    int getIntValue();
}
