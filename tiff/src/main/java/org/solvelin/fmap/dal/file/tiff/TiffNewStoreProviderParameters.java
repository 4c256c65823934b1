package org.solvelin.fmap.dal.file.tiff;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.fmap.dal.DataStoreParameters;
import org.solvelin.fmap.dal.file.imageio.ImageIONewStoreProviderParameters;
import org.solvelin.fmap.dal.raster.NewRasterStoreParameters;
import org.solvelin.fmap.dal.serverexplorer.filesystem.FilesystemStoreParameters;

/**
 * Parameters to specify a new TIFF data storage via its file.
 */
public class TiffNewStoreProviderParameters
        extends ImageIONewStoreProviderParameters
        implements NewRasterStoreParameters, FilesystemStoreParameters {

    public static final String COLOR_INTERPRETATION_PARAM_NAME = "ColorInterpretation";
    
    public TiffNewStoreProviderParameters() {
        super(TiffLibrary.NAME);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    /**
     * Both sets must be this type and their files must have the same absolute path. Any exception,
     * such as one from an unset file, yields false.
     */
    @Override
    public boolean isTheSameStore(DataStoreParameters params) {
        try {
            if (!(params instanceof TiffNewStoreProviderParameters)) {
                return false;
            }
            // Paths are compared as strings, so two spellings of one file, e.g. through a symbolic
            // link, count as different stores.
            return StringUtils.equals(this.getFile().getAbsolutePath(),
                    ((TiffNewStoreProviderParameters) params).getFile().getAbsolutePath());
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean isTheSameExplorer(DataStoreParameters parameters) {
        return FilesystemStoreParameters.isTheSameExplorer(this, parameters);
    }

    /**
     * Returns a color interpretation for the image (e.g. GRAY, RGB, etc).
     * 
     * @return the color interpretation value
     */
    public Object getColorInterpretation() {
    
        // Stored as a dynamic value, so the returned type is whatever setColorInterpretation was
        // given.
        return this.getDynValue(COLOR_INTERPRETATION_PARAM_NAME);
    
    }
    
    /**
     * Set the explicit color interpretation for the image (e.g. GRAY, RGB, etc).
     * 
     * @param colorInterpretation the color interpretation value
     */
    public void setColorInterpretation(Object colorInterpretation) {
    
        this.setDynValue(COLOR_INTERPRETATION_PARAM_NAME, colorInterpretation);
    
    }
    
}
