/*
 * Builds a dynamic proxy for a view interface that records each call as its method name followed
 * by its arguments, separated by spaces, and returns null. Tests compare the whole list or only
 * the last entry as strings.
 */
package com.obvabex.banban;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A presenter's view made in the test: it keeps, in order, what the presenter calls on it. */
final class ViewCalls {

    final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    <V> V of(Class<V> contract) {
        return (V) Proxy.newProxyInstance(contract.getClassLoader(), new Class<?>[]{contract}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            for (int i = 0; args != null && i < args.length; i++) {
                // For showToast, an Integer argument is a string resource id and is recorded as
                // its text, so a toast given by id matches a plain-text expectation.
                boolean textId = method.getName().equals("showToast") && args[i] instanceof Integer;
                call.append(' ').append(textId ? AppTest.app().getString((Integer) args[i]) : args[i]);
            }
            calls.add(call.toString());
            return null;
        });
    }

    String last() {
        // Only valid after at least one recorded call.
        return calls.get(calls.size() - 1);
    }
}
