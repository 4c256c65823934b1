package org.solvelin.fmap.dal.file.imageio;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.solvelin.basicformats.FormatsFile;
import org.solvelin.basicformats.PRJFile;
import org.solvelin.basicformats.WLDFile;
import org.solvelin.basicformats.impl.DefaultWLDFile;
import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.dal.exception.OpenException;
import org.solvelin.fmap.dal.spi.DataStoreProviderServices;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's ImageIO store provider: opens the image file with ImageIO, and reads its
 * georeferencing and projection from the world file and .prj beside it.
 */
public class ImageIOStoreProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImageIOStoreProvider.class);

    private final String name;
    private final ImageIOStoreProviderParameters parameters;

    public ImageIOStoreProvider(String name, String description,
            ImageIOStoreProviderParameters parameters, DataStoreProviderServices services) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public ImageIOStoreProviderParameters getParameters() {
        return parameters;
    }

    public void open() throws OpenException {
        File file = parameters.getFile();
        try {
            if (ImageIO.read(file) == null) {
                throw new OpenException("No image reader for " + file, null);
            }
        } catch (IOException ex) {
            throw new OpenException("Can't read " + file, ex);
        }
    }

    public WLDFile.WorldGeoreferencing getGeoreferencing() {
        DefaultWLDFile wld = new DefaultWLDFile();
        try {
            wld.read(parameters.getFile());
        } catch (IOException ex) {
            LOGGER.warn("Can't read the world file of " + parameters.getFile(), ex);
        }
        return wld.getGeoreferencing();
    }

    protected Projection getProjection() {
        PRJFile prj = FormatsFile.createPRJFile();
        try {
            prj.read(parameters.getFile());
        } catch (IOException ex) {
            LOGGER.warn("Can't read the .prj of " + parameters.getFile(), ex);
        }
        return prj.getCRS();
    }
}
