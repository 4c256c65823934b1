package org.solvelin.tools.library;

import java.util.List;

/**
 * Stand-in for the host's library start-up error: names the library and every cause.
 */
public class LibraryException extends Exception {

    private static final long serialVersionUID = 1L;

    public LibraryException(Class<?> library, List<Throwable> causes) {
        super(message(library, causes), causes.isEmpty() ? null : causes.get(0));
    }

    private static String message(Class<?> library, List<Throwable> causes) {
        StringBuilder text = new StringBuilder("Can't set up library " + library.getName());
        for (Throwable cause : causes) {
            text.append("; ").append(cause);
        }
        return text.toString();
    }
}
