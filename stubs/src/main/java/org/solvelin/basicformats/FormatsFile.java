package org.solvelin.basicformats;

/**
 * Stand-in for the host's format files factory.
 */
public class FormatsFile {

    public static PRJFile createPRJFile() {
        return new PRJFile();
    }
}
