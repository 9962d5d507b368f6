package me.numeros.numeroslib.Events;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manager de eventos
 */
public class EventAggregator {

    /**
     * Static and unsynchronized, so every caller shares this one map and nothing here guards
     * concurrent access.
     */
    private static HashMap<String, ArrayList<EventSubscriber>> EventNameSubscribersMap
            = new HashMap<>();

    /**
     * Publica un evento
     * @param eventName: Nombre del evento
     * @param publisher: Objeto que publica el evento
     */
    public static void publish(String eventName, Object publisher) {
        publish(eventName, publisher, null);
    }

    /**
     * Publica un evento con información adicional
     * @param eventName: Nombre del evento
     * @param publisher: objeto que publica el evento
     * @param data: datos del evento
     */
    public static void publish(String eventName, Object publisher, Object data) {

        // Obtengo los subcriptores del evento
        ArrayList<EventSubscriber> subscribers;
        if ((subscribers = EventNameSubscribersMap.get(eventName)) == null) {
            return;
        }

        // A list emptied by unsubscribe is only dropped here, on the next publish of that name.
        if (subscribers.size() == 0) {
            EventNameSubscribersMap.remove(eventName);
            return;
        }

        // Dispatchamos el evento a cada subscriptor
        for (int i = 0; i < subscribers.size(); i++) {
            // The loop reads size on each pass, so subscribers added during dispatch are also
            // notified; removing one during dispatch can skip the next.
            EventSubscriber subscriber = subscribers.get(i);
            // subscribe accepts null, so null entries are skipped rather than called.
            if (subscriber != null) subscriber.onEventTriggered(eventName, publisher, data);
        }
    }

    /**
     * Subcribe un listener a un evento
     * @param eventName: Nombre del evento
     * @param subscriber: Listener
     */
    public static void subscribe(String eventName, EventSubscriber subscriber) {

        // Obtengo los subcriptores del evento
        ArrayList<EventSubscriber> subscribers;
        // Duplicates are not checked, so subscribing twice delivers each event twice.
        if ((subscribers = EventNameSubscribersMap.get(eventName)) == null) {
            subscribers = new ArrayList<>();
            EventNameSubscribersMap.put(eventName, subscribers);
        }

        // Lo agrego a la lista de subscriptores
        subscribers.add(subscriber);
    }

    /**
     * Desubscribe de un evento a un listener
     * @param eventName
     * @param subscriber
     */
    public static void unsubscribe(String eventName, EventSubscriber subscriber){

        // Obtengo los subcriptores del evento y si contiene al subscriptor, lo remuevo
        ArrayList<EventSubscriber> subscribers;
        // remove drops only the first occurrence of a subscriber registered more than once.
        if((subscribers = EventNameSubscribersMap.get(eventName)) != null && subscribers.contains(subscriber)){
            subscribers.remove(subscriber);
        }

    }



}
