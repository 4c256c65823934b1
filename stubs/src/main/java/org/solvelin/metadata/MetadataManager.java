package org.solvelin.metadata;

import java.util.HashMap;
import java.util.Map;

import org.solvelin.tools.dynobject.DynClass;

/**
 * Stand-in for the host's metadata manager: metadata definitions by name.
 */
public class MetadataManager {

    private final Map<String, DynClass> definitions = new HashMap<>();

    public synchronized void addDefinition(String name, DynClass definition) {
        definitions.put(name, definition);
    }

    public synchronized DynClass getDefinition(String name) {
        return definitions.get(name);
    }
}
