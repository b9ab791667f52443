// Stand-in for the outside jworkshop library: named events delivered synchronously, in
// registration order, to each receiver's public eventHandleProc(String, Object[]).
package com.hp.ov.activator.jworkshop.utility;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final Map<String, List<Object>> receivers = new HashMap<String, List<Object>>();

    public static EventDispatcher getInst() {
        return instance;
    }

    public synchronized void register(String event, Object receiver) {
        List<Object> list = receivers.computeIfAbsent(event, k -> new ArrayList<Object>());
        if (!list.contains(receiver)) list.add(receiver);
    }

    public void dispatch(String event, Object[] args) {
        List<Object> list;
        synchronized (this) {
            list = new ArrayList<Object>(receivers.getOrDefault(event, new ArrayList<Object>()));
        }
        for (Object receiver : list) {
            try {
                receiver.getClass().getMethod("eventHandleProc", String.class, Object[].class).invoke(receiver, event, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No eventHandleProc(String, Object[]) on " + receiver.getClass().getName(), e);
            }
        }
    }
}
