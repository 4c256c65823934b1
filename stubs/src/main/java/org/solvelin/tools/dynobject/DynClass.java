package org.solvelin.tools.dynobject;

import java.util.List;

/**
 * Stand-in for the host's dynamic class: a definition's name and the names of its fields.
 */
public class DynClass {

    private final String name;
    private final List<String> fieldNames;

    public DynClass(String name, List<String> fieldNames) {
        this.name = name;
        this.fieldNames = fieldNames;
    }

    public String getName() {
        return name;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }
}
