/*
 * Callback that receives an event's name, its publisher and optional data.
 */
package me.numeros.numeroslib.Events;

public interface EventSubscriber {
    void onEventTriggered(String eventName, Object publisher, Object data);
}
