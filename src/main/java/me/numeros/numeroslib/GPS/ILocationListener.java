/*
 * Listener contract that is handed each new Android Location value.
 */
package me.numeros.numeroslib.GPS;

import android.location.Location;

import java.util.EventListener;

public interface ILocationListener extends EventListener {
    public void onLocationChanged(Location location);
}
