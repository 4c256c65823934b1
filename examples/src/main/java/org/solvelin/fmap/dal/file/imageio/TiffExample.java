/*
 * Runs start to finish in main. The library's two start-up calls come first, and only after them
 * are the explorer and store factories looked up through the locators. The same File object goes
 * to the explorer lookup, the writer's parameters and the reader's parameters, so the store opens
 * exactly what was just written. Nothing is cleaned up, and a second run writes over the same
 * path.
 */
package org.solvelin.fmap.dal.file.imageio;

import java.awt.image.DataBuffer;
import java.io.File;

import org.solvelin.crs.projection.lib.ProjectionUtils;
import org.solvelin.fmap.dal.DALFileLocator;
import org.solvelin.fmap.dal.file.tiff.TiffLibrary;
import org.solvelin.fmap.dal.file.tiff.TiffNewStoreProviderParameters;
import org.solvelin.fmap.dal.serverexplorer.filesystem.spi.FilesystemServerExplorerProviderFactory;
import org.solvelin.fmap.dal.spi.DALSPILocator;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.raster.lib.buffer.api.Band;
import org.solvelin.raster.lib.buffer.api.BandInfo;
import org.solvelin.raster.lib.buffer.api.Buffer;
import org.solvelin.raster.lib.buffer.api.NoData;
import org.solvelin.raster.lib.legend.api.colorinterpretation.ColorInterpretation;

/**
 * The host's part for the TIFF plug-in: starts TiffLibrary, writes a 3-band raster through the
 * explorer factory that accepts the output file, then opens it through the "TIFF" store factory
 * and prints its georeferencing and projection. It sits in the data access library's imageio
 * package, as the host's code does, to reach the providers' protected getProjection().
 */
public class TiffExample {

    public static void main(String[] args) throws Exception {
        // With no argument, the output is out.tif, resolved against the working directory.
        File out = new File(args.length > 0 ? args[0] : "out.tif");

        TiffLibrary library = new TiffLibrary();
        library.initialize();
        // postInitialize is called after initialize, and both run before any factory lookup below.
        library.postInitialize();

        // The factory is chosen from the file itself, so the printout shows which registered
        // explorer factory accepted it.
        FilesystemServerExplorerProviderFactory explorerFactory
                = DALFileLocator.getFilesystemServerExplorerManager().getFactory(out);
        System.out.println("Explorer factory for " + out + ": " + explorerFactory.getName()
                + " (" + explorerFactory.getClass().getSimpleName() + ")");

        int rows = 50;
        int columns = 100;
        String[] names = {"red", "green", "blue"};
        Band[] bands = new Band[names.length];
        for (int b = 0; b < bands.length; b++) {
            // All three bands are byte-typed and share the same 50 rows by 100 columns.
            bands[b] = new Band(new BandInfo(b, names[b]), DataBuffer.TYPE_BYTE, rows, columns, new NoData(0));
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    // Worked example: for blue (b=2) at row 3, column 10, the value is 3*3+10=19.
                    // The largest value is 49*3+99=246, so the modulo never wraps at this size.
                    bands[b].set(row, column, (row * (b + 1) + column) % 256);
                }
            }
        }
        Buffer buffer = new Buffer(new Envelope(440000, 4470000, 440200, 4470100),
                ProjectionUtils.getProjection("EPSG:25830"), bands);

        TiffNewStoreProviderParameters newParameters = new TiffNewStoreProviderParameters();
        newParameters.setFile(out);
        newParameters.setBuffer(buffer);
        newParameters.setColorInterpretation(new ColorInterpretation(ColorInterpretation.RED_BAND,
                ColorInterpretation.GREEN_BAND, ColorInterpretation.BLUE_BAND));
        explorerFactory.createProvider().create(newParameters, true);
        // File.length() gives 0 if the file was not written.
        System.out.println("Wrote " + out.getAbsolutePath() + " (" + out.length() + " bytes)");

        ImageIOStoreProviderFactory storeFactory
                = DALSPILocator.getDataManagerProviderServices().getStoreProviderFactory(TiffLibrary.NAME);
        // The store factory and its parameters are both keyed by TiffLibrary.NAME.
        ImageIOStoreProviderParameters parameters = new ImageIOStoreProviderParameters(TiffLibrary.NAME);
        parameters.setFile(out);
        ImageIOStoreProvider store = storeFactory.createProvider(parameters, null);
        // The store is opened before its georeferencing and projection are read.
        store.open();
        System.out.println("Opened with " + storeFactory.getDescription());
        System.out.println("Georeferencing [pixel size x, rotation y, rotation x, pixel size y, upper-left pixel centre x, y]: "
                + store.getGeoreferencing());
        System.out.println("Projection: " + store.getProjection());
    }
}
