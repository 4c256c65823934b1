package org.solvelin.basicformats.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.solvelin.basicformats.WLDFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's world file: reads and writes the ".wld" file beside an image.
 */
public class DefaultWLDFile implements WLDFile {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultWLDFile.class);

    /**
     * The six values, in world file line order.
     */
    protected static class WorldGeoreferencingImpl implements WLDFile.WorldGeoreferencing {

        private final double[] values;

        public WorldGeoreferencingImpl(double pixelSizeX, double rotationAxisY, double rotationAxisX,
                double pixelSizeY, double upperLeftPixelCenterCoordX, double upperLeftPixelCenterCoordY) {
            this.values = new double[]{pixelSizeX, rotationAxisY, rotationAxisX, pixelSizeY,
                upperLeftPixelCenterCoordX, upperLeftPixelCenterCoordY};
        }

        @Override
        public double getPixelSizeX() {
            return values[0];
        }

        @Override
        public double getRotationAxisY() {
            return values[1];
        }

        @Override
        public double getRotationAxisX() {
            return values[2];
        }

        @Override
        public double getPixelSizeY() {
            return values[3];
        }

        @Override
        public double getUpperLeftPixelCenterCoordX() {
            return values[4];
        }

        @Override
        public double getUpperLeftPixelCenterCoordY() {
            return values[5];
        }

        @Override
        public String toString() {
            return Arrays.toString(values);
        }
    }

    protected WorldGeoreferencingImpl georeferencing;

    /**
     * Takes the six values from the world file when it exists; leaves the state alone when not.
     */
    @Override
    public void read(File image) throws IOException {
        File file = getFile(image);
        if (!file.exists()) {
            return;
        }
        List<String> v = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                v.add(line.trim());
            }
        }
        if (v.size() < 6) {
            throw new IOException("World file " + file + " has fewer than six values");
        }
        georeferencing = new WorldGeoreferencingImpl(Double.parseDouble(v.get(0)), Double.parseDouble(v.get(1)),
                Double.parseDouble(v.get(2)), Double.parseDouble(v.get(3)), Double.parseDouble(v.get(4)),
                Double.parseDouble(v.get(5)));
    }

    @Override
    public File getFile(File image) {
        return new File(FilenameUtils.removeExtension(image.getAbsolutePath()) + ".wld");
    }

    @Override
    public WLDFile.WorldGeoreferencing getGeoreferencing() {
        return georeferencing;
    }

    @Override
    public void writeQuietly(File image) {
        List<String> lines = new ArrayList<>();
        for (double value : georeferencing.values) {
            lines.add(Double.toString(value));
        }
        try {
            Files.write(getFile(image).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOGGER.warn("Can't write world file of " + image, ex);
        }
    }
}
