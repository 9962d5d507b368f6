package me.numeros.numeroslib;

import android.location.Location;

import java.util.EventListener;

/**
 * Listener that is given each new Location as it changes.
 */
public interface ILocationListener extends EventListener{
    void onLocationChanged(Location location);
}
