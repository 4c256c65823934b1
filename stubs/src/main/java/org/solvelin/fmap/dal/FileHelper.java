package org.solvelin.fmap.dal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.solvelin.metadata.MetadataLocator;
import org.solvelin.metadata.exceptions.MetadataException;
import org.solvelin.tools.dynobject.DynClass;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host's file helper: reads parameter and metadata definitions from their XML
 * files, a root element with one field element (name attribute) per value, and registers them.
 */
public class FileHelper {

    private static final Map<String, DynClass> PARAMETERS_DEFINITIONS = new HashMap<>();

    public static void registerParametersDefinition(String name, Class<?> parametersClass,
            ClassLoader loader, URL definition) {
        try {
            PARAMETERS_DEFINITIONS.put(name, readDefinition(name, definition));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Can't register parameters definition " + name, ex);
        }
    }

    public static void registerMetadataDefinition(String name, Class<?> providerClass,
            ClassLoader loader, URL definition) throws MetadataException {
        try {
            MetadataLocator.getMetadataManager().addDefinition(name, readDefinition(name, definition));
        } catch (Exception ex) {
            throw new MetadataException("Can't register metadata definition " + name, ex);
        }
    }

    private static DynClass readDefinition(String name, URL definition) throws Exception {
        if (definition == null) {
            throw new IllegalArgumentException("No definition file for " + name);
        }
        try (InputStream in = definition.openStream()) {
            NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("field");
            List<String> fieldNames = new ArrayList<>();
            for (int i = 0; i < fields.getLength(); i++) {
                fieldNames.add(((Element) fields.item(i)).getAttribute("name"));
            }
            return new DynClass(name, fieldNames);
        }
    }
}
