/*
 * Checks that EventAggregator calls a subscriber only for the name it subscribed to, passing name
 * and data, and stops calling it after unsubscribe.
 */
package me.numeros.numeroslib.Events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventsTest {
    @Test
    public void subscribersGetTheirEventsUntilUnsubscribed() {
        List<String> received = new ArrayList<>();
        EventSubscriber subscriber = (name, publisher, data) -> received.add(name + ":" + data);
        EventAggregator.subscribe("saved", subscriber);

        EventAggregator.publish("saved", this, 1);
        // No one subscribed to "deleted", so this publish adds nothing.
        EventAggregator.publish("deleted", this, 2);
        assertEquals(Arrays.asList("saved:1"), received);

        EventAggregator.unsubscribe("saved", subscriber);
        EventAggregator.publish("saved", this, 3);
        assertEquals(Arrays.asList("saved:1"), received);
    }
}
