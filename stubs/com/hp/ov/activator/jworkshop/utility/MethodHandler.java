// Stand-in for the outside jworkshop library: an ActionListener calling target.method(ActionEvent),
// or target.method() when there is no such method.
package com.hp.ov.activator.jworkshop.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodHandler implements ActionListener {
    private final Object target;
    private final String method;

    public MethodHandler(Object target, String method) {
        this.target = target;
        this.method = method;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            Method m;
            Object[] args;
            try {
                // exact parameter type, so an overload taking more parameters is never chosen
                m = target.getClass().getMethod(method, ActionEvent.class);
                args = new Object[] { e };
            } catch (NoSuchMethodException x) {
                m = target.getClass().getMethod(method);
                args = new Object[0];
            }
            m.invoke(target, args);
        } catch (InvocationTargetException x) {
            throw x.getCause() instanceof RuntimeException ? (RuntimeException) x.getCause() : new IllegalStateException(x.getCause());
        } catch (ReflectiveOperationException x) {
            throw new IllegalStateException("No public " + method + " on " + target.getClass().getName(), x);
        }
    }
}
