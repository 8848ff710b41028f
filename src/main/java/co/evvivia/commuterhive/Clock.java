package co.evvivia.commuterhive;

/**
 * The time source for events and alarms, in milliseconds since the epoch.
 */
public class Clock {

    private static final Clock INSTANCE = new Clock();

    public static Clock getInstance() {
        return INSTANCE;
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
