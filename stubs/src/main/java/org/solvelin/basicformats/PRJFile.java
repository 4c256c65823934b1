package org.solvelin.basicformats;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FilenameUtils;
import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.crs.projection.lib.ProjectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's .prj file: the projection of an image, kept beside it as "EPSG:n".
 */
public class PRJFile {

    private static final Logger LOGGER = LoggerFactory.getLogger(PRJFile.class);

    private Projection crs;

    public void setCRS(Projection crs) {
        this.crs = crs;
    }

    public Projection getCRS() {
        return crs;
    }

    private static File getFile(File image) {
        return new File(FilenameUtils.removeExtension(image.getAbsolutePath()) + ".prj");
    }

    /**
     * A missing .prj leaves the CRS as it is.
     */
    public void read(File image) throws IOException {
        File file = getFile(image);
        if (file.exists()) {
            String code = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            try {
                crs = ProjectionUtils.getProjection(code);
            } catch (IllegalArgumentException ex) {
                throw new IOException("Can't read the projection in " + file, ex);
            }
        }
    }

    /**
     * Writes nothing without a CRS.
     */
    public void writeQuietly(File image) {
        if (crs == null) {
            return;
        }
        try {
            Files.write(getFile(image).toPath(), crs.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            LOGGER.warn("Can't write .prj of " + image, ex);
        }
    }
}
