package kd.bos.print.core.unitest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Lets unit tests watch painting: the listeners added here are called with the step and its
 * arguments (the painter, or the image with its size and position).
 */
public class PrintUntiTestPluginProxy {

    public enum Method {
        BeforeDrawPage, BeforePaintImg
    }

    private final List<BiConsumer<Method, Object[]>> listeners = new ArrayList<>();

    public void addListener(BiConsumer<Method, Object[]> listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run on the calling thread in the order they were added. An exception from one
     * listener skips the ones after it.
     */
    public void fire(Method method, Object... args) {
        for (BiConsumer<Method, Object[]> listener : listeners) {
            listener.accept(method, args);
        }
    }
}
