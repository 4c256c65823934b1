package org.solvelin.tools.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host's library start-up: a library names the libraries it needs in
 * doRegistration, and each of those is set up (initialized and post-initialized) once, before the
 * library's own doInitialize runs.
 */
public abstract class AbstractLibrary {

    private static final Set<Class<?>> SET_UP = new HashSet<>();

    private final List<Class<? extends AbstractLibrary>> required = new ArrayList<>();

    protected abstract void doRegistration();

    protected abstract void doInitialize() throws LibraryException;

    protected abstract void doPostInitialize() throws LibraryException;

    protected void require(Class<? extends AbstractLibrary> library) {
        required.add(library);
    }

    protected void registerAsServiceOf(Class<? extends AbstractLibrary> library) {
        require(library);
    }

    public void initialize() throws LibraryException {
        required.clear();
        doRegistration();
        for (Class<? extends AbstractLibrary> library : required) {
            setUp(library);
        }
        doInitialize();
    }

    public void postInitialize() throws LibraryException {
        doPostInitialize();
    }

    private static synchronized void setUp(Class<? extends AbstractLibrary> library) throws LibraryException {
        if (!SET_UP.add(library)) {
            return;
        }
        AbstractLibrary instance;
        try {
            instance = library.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            SET_UP.remove(library);
            throw new LibraryException(library, Collections.<Throwable>singletonList(ex));
        }
        instance.initialize();
        instance.postInitialize();
    }
}
