/*
 * Opens TIFF rasters through the Image I/O store provider and also reads GeoTIFF georeferencing
 * from the same file. The georeferencing is read in open, after the base open succeeds.
 * getGeoreferencing prefers the GeoTIFF data over the base result, while getProjection prefers the
 * base result and uses GeoTIFF only as a fallback.
 */
package org.solvelin.fmap.dal.file.tiff;

import java.io.File;
import java.io.IOException;

import org.solvelin.basicformats.WLDFile;
import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.dal.exception.InitializeException;
import org.solvelin.fmap.dal.exception.OpenException;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProvider;
import org.solvelin.fmap.dal.file.imageio.ImageIOStoreProviderParameters;
import org.solvelin.fmap.dal.spi.DataStoreProviderServices;

/**
 * TIFF specific implementation of {@link ImageIOStoreProvider}. GeoTIFF
 * georeferencing is read through {@link GeoTiffGeoreferencing}.
 */
public class TiffStoreProvider extends ImageIOStoreProvider {

    /**
     * Constructor.
     *
     * @param parameters the raster store parameters.
     * @param dataStoreServices the raster store services.
     * @throws InitializeException
     */
    public TiffStoreProvider(
            ImageIOStoreProviderParameters parameters,
            DataStoreProviderServices dataStoreServices)
            throws InitializeException {
        super(
                TiffLibrary.NAME,
                TiffLibrary.DESCRIPTION,
                parameters,
                dataStoreServices);
    }

    /**
     * Holds null until open runs, so the two getters must tolerate its absence.
     */
    private GeoTiffGeoreferencing wld = null;

    @Override
    public void open() throws OpenException {
        try {
            super.open();
            File file = getParameters().getFile();
            wld = new GeoTiffGeoreferencing();
            // Runs only after the base open succeeds. An IOException from reading is wrapped in an
            // OpenException named after this provider.
            wld.read(file);
        } catch (IOException ex) {
            throw new OpenException(this.getName(), ex);
        }
    }

    @Override
    public WLDFile.WorldGeoreferencing getGeoreferencing() {
        // GeoTIFF georeferencing, when found, takes precedence over whatever the base class
        // provides.
        if (wld != null
                && wld.getGeoreferencing() != null
        ) {
            return wld.getGeoreferencing();
        }
        return super.getGeoreferencing();
    }

    @Override
    protected Projection getProjection() {
        // Unlike georeferencing, the base projection wins here. GeoTIFF is used only when the base
        // gives null and georeferencing was read, and any failure while reading it gives null
        // rather than an exception.
        Projection proj = super.getProjection();
        if (proj != null) {
            return proj;
        }
        try {
            if (wld == null || wld.getGeoreferencing() == null) {
                return null;
            }
            return wld.getProjection();
        } catch (Exception ex) {
            return null;
        }
    }

}
