// Stand-in for FML 1.7.10's cpw.mods.fml.common.eventhandler.EventBus (plain working replacement).
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Calls @SubscribeEvent methods by event type, by priority, and in registration order within one priority. */
public class EventBus {
    private static final class Listener {
        final Object target; final Method method; final SubscribeEvent info;
        Listener(Object target, Method method, SubscribeEvent info) { this.target = target; this.method = method; this.info = info; }
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Map<Object, Boolean> registered = new IdentityHashMap<Object, Boolean>();

    /**
     * No unregister pairs with this, unlike FML's EventBus.
     */
    public synchronized void register(Object target) {
        if (registered.put(target, Boolean.TRUE) != null) return;
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent info = m.getAnnotation(SubscribeEvent.class);
            // A @SubscribeEvent method without exactly one Event parameter is skipped here without
            // error, whereas FML's EventBus throws IllegalArgumentException for it.
            if (info == null || m.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            listeners.add(new Listener(target, m, info));
        }
    }

    /** Returns true when the event ended canceled. */
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<Listener>(listeners); }
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : snapshot) {
                if (l.info.priority() != priority || !l.method.getParameterTypes()[0].isInstance(event)) continue;
                if (event.isCanceled() && !l.info.receiveCanceled()) continue;
                try {
                    l.method.invoke(l.target, event);
                } catch (InvocationTargetException e) {
                    Throwable c = e.getCause();
                    if (c instanceof RuntimeException) throw (RuntimeException) c;
                    if (c instanceof Error) throw (Error) c;
                    throw new RuntimeException(c);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
