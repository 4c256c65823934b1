package org.solvelin.basicformats;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the host's world file: the six-line affine georeferencing kept beside an image.
 */
public interface WLDFile {

    /**
     * The world file's six values.
     */
    interface WorldGeoreferencing {

        double getPixelSizeX();

        double getRotationAxisY();

        double getRotationAxisX();

        double getPixelSizeY();

        double getUpperLeftPixelCenterCoordX();

        double getUpperLeftPixelCenterCoordY();
    }

    void read(File image) throws IOException;

    File getFile(File image);

    WorldGeoreferencing getGeoreferencing();

    void writeQuietly(File image);
}
