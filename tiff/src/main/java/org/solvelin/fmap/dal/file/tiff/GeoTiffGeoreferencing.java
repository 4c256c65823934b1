/*
 * Converts between a raster's world-file georeferencing (pixel sizes, rotation terms and the
 * center of the upper-left cell) and the GeoTIFF tags in the javax.imageio native TIFF metadata
 * tree. For writing, setValue fills the inherited georeferencing field. populateMetadata then
 * appends a ModelTransformation field to the first IFD, and also a GeoKeyDirectory when the CRS
 * has a numeric identifier. For reading, read decodes image 0's tags through populateFromMetadata,
 * then calls the inherited world-file read, then lets a PRJ file replace the CRS. Both directions
 * share the georeferencing and projection fields. Both shift by half a cell between the
 * cell-center origin kept here and the corner origin of the GeoTIFF matrix and tiepoint.
 */
package org.solvelin.fmap.dal.file.tiff;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.FilenameUtils;
import org.solvelin.basicformats.FormatsFile;
import org.solvelin.basicformats.PRJFile;
import org.solvelin.basicformats.WLDFile;
import org.solvelin.basicformats.impl.DefaultWLDFile;
import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.crs.projection.lib.ProjectionUtils;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeoTiffGeoreferencing extends DefaultWLDFile {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeoTiffGeoreferencing.class);

    public static final String TFW_FILE_EXTENSION = "tfw";

    // Constantes de los tags y codigos del formato TIFF/GeoTIFF
    private static final int MODEL_TRANSFORMATION_TAG = 34264;
    private static final int GEO_KEY_DIRECTORY_TAG = 34735;
    private static final int MODELTIEPOINT_TAG = 33922;
    private static final int MODELPIXELSCALE_TAG = 33550;
    private static final int GT_MODEL_TYPE_GEO_KEY = 1024;
    private static final int GEOGRAPHIC_TYPE_GEO_KEY = 2048;
    private static final int PROJECTED_CS_TYPE_GEO_KEY = 3072;

    /**
     * CRS set by populateMetadata, populateFromMetadata or read; null until one of them assigns
     * it.
     */
    private Projection projection;

    /**
     * Example: an extent spanning X 100 to 200 and Y 50 to 100, with 10 columns and 5 rows, gives
     * pixel sizes 10 and 10 and an upper-left cell center at (105, 95), stored with a Y size of
     * -10.
     */
    public void setValue(Envelope extent, int rows, int columns) {

        // These are double divisions, so zero columns or rows yield infinite or NaN sizes rather
        // than an exception.
        double pixelSizeX = extent.getLength(0) / columns;
        double pixelSizeY = extent.getLength(1) / rows;

        // Coordenadas del centro de la celda superior izquierda:
        // se desplaza media celda desde la esquina superior izquierda del extent.
        double upperLeftPixelCenterCoordX = extent.getMinimum(0) + pixelSizeX * 0.5;
        // The top row sits at the maximum Y because model Y grows upward while image rows grow
        // downward, which is also why the Y size is negated below.
        double upperLeftPixelCenterCoordY = extent.getMaximum(1) - pixelSizeY * 0.5;
        // El orden del constructor es como en el TFW
        this.georeferencing = new WorldGeoreferencingImpl(
                pixelSizeX, 0.0, 0.0, -pixelSizeY, upperLeftPixelCenterCoordX, upperLeftPixelCenterCoordY);
    }

    public void setValue(WLDFile.WorldGeoreferencing georef) {
        // Any WorldGeoreferencing that is not a WorldGeoreferencingImpl fails here with a
        // ClassCastException.
        this.georeferencing = (WorldGeoreferencingImpl) georef;
    }

    /**
     * Rellena el objeto IIOMetadata que se le pasa con la información de
     * cobertura geoespacial de este objeto, codificada en formato TIFF/GeoTIFF.
     *
     * @param metadata IIOMetadata object to be populated with CRS information.
     * @param projection Projection object containing the CRS information.
     * @throws IIOInvalidTreeException
     */
    public void populateMetadata(IIOMetadata metadata, Projection projection) throws IIOInvalidTreeException {

        // On each early return the metadata is left as it was and this.projection is not updated.
        if (georeferencing == null) {
            LOGGER.warn("No georeferencing data available to populate metadata.");
            return;
        }

        // Obtener el formato de metadatos nativo y el árbol de metadatos
        final String nativeFormat = metadata.getNativeMetadataFormatName();
        if (nativeFormat == null) {
            LOGGER.error("The provided IIOMetadata object does not support a native format.");
            return;
        }

        // The field nodes are appended to this tree, and the edits reach the metadata object only
        // through setFromTree at the end.
        final Node root = metadata.getAsTree(nativeFormat);
        final Node ifdNode = findIFDNode(root);
        if (ifdNode == null) {
            LOGGER.error("Could not find the TIFFIFD node in the metadata tree.");
            return;
        }

        // Escribir el tag ModelTransformationTag
        addModelTransformationTag(ifdNode);

        // Escribir tags de CRS solo si proj es no nulo
        if (projection != null) {
            addCrsTags(ifdNode, projection);
        }

        // this.projection is assigned only on this path, and it takes the given value even when
        // that value is null.
        metadata.setFromTree(nativeFormat, root);
        this.projection = projection;
    }

    /**
     * Only direct children of the root are scanned, case-insensitively, and the first TIFFIFD
     * wins.
     */
    private Node findIFDNode(Node root) {
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equalsIgnoreCase("TIFFIFD")) {
                return node;
            }
        }
        return null;
    }

    private void addModelTransformationTag(Node ifdNode) {
        final double[] m = new double[16];
        m[0] = georeferencing.getPixelSizeX();
        m[1] = georeferencing.getRotationAxisX();
        m[2] = 0.0;
        // Moves from the upper-left cell center back to its outer corner. With setValue's example,
        // 105 - 0.5*10 - 0.5*0 = 100, and row 1 gives 95 - 0 - 0.5*(-10) = 100, so the matrix
        // origin is the corner (100, 100).
        m[3] = georeferencing.getUpperLeftPixelCenterCoordX() - 0.5 * m[0] - 0.5 * m[1];
        m[4] = georeferencing.getRotationAxisY();
        m[5] = georeferencing.getPixelSizeY();
        m[6] = 0.0;
        m[7] = georeferencing.getUpperLeftPixelCenterCoordY() - 0.5 * m[4] - 0.5 * m[5];
        m[14] = 0.0;
        m[13] = 0.0;
        m[12] = 0.0;
        m[11] = 0.0;
        m[10] = 0.0;
        m[9] = 0.0;
        m[8] = 0.0;
        // Rows 0 and 1 map column and row to model X and Y. The Z row is all zeros, and m[15] = 1
        // completes the 4x4 affine matrix.
        m[15] = 1.0;

        Node modelTransformationField = createTiffField(MODEL_TRANSFORMATION_TAG, m);
        ifdNode.appendChild(modelTransformationField);
    }

    private void addCrsTags(Node ifdNode, Projection projection) {
        int epsgCode = -1;
        try {
            // Any failure, including a non-numeric identifier or a null CRS, leaves epsgCode at -1
            // and falls through to the warning.
            epsgCode = Integer.parseInt(projection.getCRS().getIdentifier());
        } catch (Exception ex) {
            // probably the projection is not a EPSG one
        }
        // EPSG codes 4000 to 4999 are geographic CRSs, the others projected ones. Codes above
        // 32767 wrap to negative values through the short cast.
        if (epsgCode > 0) {
            // Example: EPSG 4326 is geographic and gives the directory 1,1,0,2, 1024,0,1,2,
            // 2048,0,1,4326. EPSG 25830 is projected and gives 1024,0,1,1, 3072,0,1,25830.
            boolean geographic = epsgCode >= 4000 && epsgCode <= 4999;
            // Cabecera del GeoKeyDirectory
            // Version: 1, KeyRevision: 1, MinorRevision: 0, NumberOfKeys: 2
            short[] geoKeyDirectoryHeader = new short[]{1, 1, 0, 2};

            // La primera clave define el tipo de CRS
            // 1024 (GTModelTypeGeoKey): 1 projected, 2 geographic; then 3072
            // (ProjectedCSTypeGeoKey) or 2048 (GeographicTypeGeoKey) con el codigo EPSG como valor
            short[] geoKeyEntry = new short[]{
                GT_MODEL_TYPE_GEO_KEY, 0, 1, (short) (geographic ? 2 : 1),
                (short) (geographic ? GEOGRAPHIC_TYPE_GEO_KEY : PROJECTED_CS_TYPE_GEO_KEY),
                0, // TiffTagLocation = 0 (valor almacenado directamente)
                1, // Count = 1
                (short) epsgCode
            };

            // Combinar cabecera y clave para el array de valores final
            short[] geoKeyDirectoryValues = new short[geoKeyDirectoryHeader.length + geoKeyEntry.length];
            System.arraycopy(geoKeyDirectoryHeader, 0, geoKeyDirectoryValues, 0, geoKeyDirectoryHeader.length);
            // The header fills indexes 0 to 3 and the two keys follow at 4 and 8, which is the
            // layout findDirectoryEntry walks when reading.
            System.arraycopy(geoKeyEntry, 0, geoKeyDirectoryValues, geoKeyDirectoryHeader.length, geoKeyEntry.length);

            // The directory is one header plus two keys, so it always holds 12 shorts; the
            // reader needs at least 8.
            Node geoKeyDirectoryField = createTiffField(GEO_KEY_DIRECTORY_TAG, geoKeyDirectoryValues);
            ifdNode.appendChild(geoKeyDirectoryField);
        } else {
            LOGGER.warn("La escritura de CRS en formato WKT no esta implementada, solo EPSG.");

        }
    }

    /**
     * Builds the TIFFField / TIFFDoubles / TIFFDouble element nesting of the native TIFF tree. The
     * tag number goes in the "number" attribute and each value is written as its Double.toString
     * text.
     */
    private Node createTiffField(int tagNumber, double[] values) {
        IIOMetadataNode field = new IIOMetadataNode("TIFFField");
        field.setAttribute("number", Integer.toString(tagNumber));
        IIOMetadataNode doublesNode = new IIOMetadataNode("TIFFDoubles");
        for (double val : values) {
            IIOMetadataNode d = new IIOMetadataNode("TIFFDouble");
            d.setAttribute("value", Double.toString(val));
            doublesNode.appendChild(d);
        }
        field.appendChild(doublesNode);
        return field;
    }

    /**
     * Short counterpart of the double builder. The values are written with Short.toString, so a
     * negative short is stored with its minus sign.
     */
    private Node createTiffField(int tagNumber, short[] values) {
        IIOMetadataNode field = new IIOMetadataNode("TIFFField");
        field.setAttribute("number", Integer.toString(tagNumber));
        IIOMetadataNode shortsNode = new IIOMetadataNode("TIFFShorts");
        for (short val : values) {
            IIOMetadataNode s = new IIOMetadataNode("TIFFShort");
            s.setAttribute("value", Short.toString(val));
            shortsNode.appendChild(s);
        }
        field.appendChild(shortsNode);
        return field;
    }

    /**
     * Returns an attribute node created by the parent's owner document and carrying the value. It
     * is not attached to the parent.
     */
    private Node createAttribute(Node parent, String name, String value) {
        Node attr = parent.getOwnerDocument().createAttribute(name);
        attr.setNodeValue(value);
        return attr;
    }

    public Projection getProjection() {
        return this.projection;
    }

    @Override
    public void read(File tiffFile) throws IOException {
        // A null file leaves every field unchanged and skips the world-file and PRJ steps as well.
        if (tiffFile == null) {
            return;
        }

        // Georeferenciacion y proyeccion desde los tags GeoTIFF
        ImageReader reader = null;
        ImageInputStream iis = null;
        try {
            // Only the first registered TIFF reader is used. If none exists, the method still goes
            // on to the world file and the PRJ file.
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("TIFF");
            if (readers.hasNext()) {
                reader = readers.next();
                iis = ImageIO.createImageInputStream(tiffFile);
                // The reader is given forward-only seeking, and only image 0's metadata is
                // decoded.
                reader.setInput(iis, true);
                IIOMetadata metadata = reader.getImageMetadata(0);
                populateFromMetadata(metadata);
            } else {
                LOGGER.warn("No TIFF ImageReader found.");
            }
        } finally {
            // Releases the reader and the stream even when reading metadata throws. Such an
            // exception still propagates, so the world-file and PRJ steps are skipped.
            if (reader != null) {
                reader.dispose();
            }
            if (iis != null) {
                iis.close();
            }
        }

        // The inherited world-file read runs only after the tags have been decoded into the
        // fields.
        super.read(tiffFile);

        try {
            PRJFile prjFile = FormatsFile.createPRJFile();
            prjFile.read(tiffFile);
            Projection proj = prjFile.getCRS();
            // A CRS from the PRJ file replaces the one taken from the GeoKeyDirectory, but a null
            // result keeps the earlier value.
            if(proj!=null){
                this.projection = proj;
            }
        } catch (IOException ex) {
            // A failed PRJ read is logged and swallowed, so read still completes normally.
            LOGGER.warn("Can't load prjFile " + tiffFile.getAbsolutePath(), ex);
        }

    }

    /**
     * Sets georeferencing from either the ModelTransformation matrix or the tiepoint and scale
     * pair. It then sets projection from the GeoKeyDirectory. Each missing or malformed piece is
     * logged and leaves the matching field as it was.
     */
    public void populateFromMetadata(IIOMetadata metadata) {
        if (metadata == null) {
            LOGGER.warn("Metadata object is null, cannot populate georeferencing.");
            return;
        }

        // Obtener el formato de metadatos nativo y el árbol de metadatos
        final String nativeFormat = metadata.getNativeMetadataFormatName();
        if (nativeFormat == null) {
            LOGGER.error("The provided IIOMetadata object does not support a native format.");
            return;
        }

        final Node root = metadata.getAsTree(nativeFormat);
        final Node ifdNode = findIFDNode(root);
        if (ifdNode == null) {
            LOGGER.error("Could not find the TIFFIFD node in the metadata tree.");
            return;
        }

        // Leer ModelTransformationTag si existe
        Node modelTransformationField = findTiffField(ifdNode, MODEL_TRANSFORMATION_TAG);
        if (modelTransformationField != null) {
            double[] m = getDoublesFromTiffField(modelTransformationField);
            if (m != null && m.length == 16) {
                double pixelSizeX = m[0];
                double rotationAxisY = m[4];
                double rotationAxisX = m[1];
                double pixelSizeY = m[5];
                // Inverse of addModelTransformationTag. With the corner (100, 100), a size of 10
                // and a Y size of -10, this gives the center 100 + 5 = 105 and 100 - 5 = 95.
                double upperLeftPixelCenterCoordX = m[3] + 0.5 * m[0] + 0.5 * m[1];
                double upperLeftPixelCenterCoordY = m[7] + 0.5 * m[4] + 0.5 * m[5];
                this.georeferencing = new WorldGeoreferencingImpl(
                        pixelSizeX, rotationAxisY, rotationAxisX, pixelSizeY,
                        upperLeftPixelCenterCoordX, upperLeftPixelCenterCoordY);
            } else {
                LOGGER.warn("ModelTransformationTag found but has invalid number of values.");
            }
        } else {
            // Si no hay ModelTransformationTag, buscar ModelTiepointTag y ModelPixelScaleTag

            Node modelTiepointField = findTiffField(ifdNode, MODELTIEPOINT_TAG);
            Node modelPixelScaleField = findTiffField(ifdNode, MODELPIXELSCALE_TAG);
            // This path needs both tags. The tiepoint must hold exactly 6 values and the scale
            // exactly 3.
            if (modelTiepointField != null && modelPixelScaleField != null) {
                double[] pointData = getDoublesFromTiffField(modelTiepointField);
                double[] pixelData = getDoublesFromTiffField(modelPixelScaleField);

                if (pointData != null && pointData.length == 6 && pixelData != null && pixelData.length == 3) {
                    double pixelSizeX = pixelData[0];
                    double rotationAxisY = 0.0;
                    double rotationAxisX = 0.0;
                    // ModelPixelScaleTag guarda la escala Y en positivo; la Y del modelo decrece hacia abajo
                    double pixelSizeY =  -pixelData[1];
                    
                    // Only the tiepoint's model X and Y at indexes 3 and 4 are read, and they are
                    // taken as the upper-left corner. Example: a tiepoint at (100, 100) with scale
                    // (10, 10) gives the center (105, 95).
                    double upperLeftPixelCenterCoordX = pointData[3] + 0.5 * pixelSizeX + 0.5 * rotationAxisX;
                    double upperLeftPixelCenterCoordY = pointData[4] + 0.5 * rotationAxisY + 0.5 * pixelSizeY;

                    this.georeferencing = new WorldGeoreferencingImpl(
                            pixelSizeX, rotationAxisY, rotationAxisX, pixelSizeY,
                            upperLeftPixelCenterCoordX, upperLeftPixelCenterCoordY);
                } else {
                    LOGGER.warn("ModelTransformationTag found but has invalid number of values.");
                }
            }
            LOGGER.warn("ModelTransformationTag not found in metadata.");
        }

        // Leer GeoKeyDirectoryTag para el CRS
        Node geoKeyDirectoryField = findTiffField(ifdNode, GEO_KEY_DIRECTORY_TAG);

        if (geoKeyDirectoryField != null) {
            int[] geoKeyDirectoryValues = getShortsFromTiffField(geoKeyDirectoryField);
            // Eight values means the 4-short header plus one complete key entry.
            if (geoKeyDirectoryValues != null && geoKeyDirectoryValues.length >= 8) {
                // Buscamos la entrada para ProjectedCSTypeGeoKey (3072) en el directorio.
                // La cabecera de 4 shorts seguida de las entradas.
                int crsTypeKeyIndex = findDirectoryEntry(geoKeyDirectoryValues, PROJECTED_CS_TYPE_GEO_KEY);
                if (crsTypeKeyIndex < 0) {
                    // A geographic CRS is under GeographicTypeGeoKey (2048)
                    crsTypeKeyIndex = findDirectoryEntry(geoKeyDirectoryValues, GEOGRAPHIC_TYPE_GEO_KEY);
                }
                // For the directory built by addCrsTags with EPSG 4326, key 3072 is absent and
                // 2048 is found at index 8. Index 11 holds 4326, which produces "EPSG:4326".
                if (crsTypeKeyIndex >= 0) {
                    // El valor EPSG está en el 4to valor de la entrada de clave (índice 3 en relación con el inicio de la entrada)
                    int epsgCode = geoKeyDirectoryValues[crsTypeKeyIndex + 3];
                    try {
                        // If the lookup throws, the failure is only logged and projection keeps
                        // its previous value.
                        this.projection = ProjectionUtils.getProjection("EPSG:" + epsgCode);
                    } catch (Exception e) {
                        LOGGER.warn("Error creating projection from EPSG code " + epsgCode + ": " + e.getMessage());
                    }
                }
            } else {
                LOGGER.debug("GeoKeyDirectoryTag found but has invalid number of values.");
            }

        } else {
            LOGGER.debug("GeoKeyDirectoryTag not found in metadata.");
        }
    }

    // Metodo helper para encontrar una entrada en el GeoKeyDirectory
    private int findDirectoryEntry(int[] geoKeyDirectoryValues, int keyId) {
        // Each 4-short entry after the 4-short header starts with its key id.
        for (int i = 4; i + 3 < geoKeyDirectoryValues.length; i += 4) {
            if (geoKeyDirectoryValues[i] == keyId) {
                return i; // Retorna el índice de la clave
            }
        }
        return -1; // No encontrado
    }

    private Node findTiffField(Node ifdNode, int tagNumber) {
        if (ifdNode == null) {
            return null;
        }

        NodeList children = ifdNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeName().equalsIgnoreCase("TIFFField")) {
                Node numberAttr = node.getAttributes().getNamedItem("number");
                // The tag is matched as its decimal text, so "34264" finds
                // MODEL_TRANSFORMATION_TAG.
                if (numberAttr != null && numberAttr.getNodeValue().equals(Integer.toString(tagNumber))) {
                    return node;
                }
            }
        }
        return null;
    }

    private double[] getDoublesFromTiffField(Node tiffField) {
        Node doublesNode = findNode(tiffField, "TIFFDoubles");
        if (doublesNode != null) {
            NodeList doubleNodes = doublesNode.getChildNodes();
            // The array is sized by all child nodes, so slots for children that are not
            // TIFFDouble, or that lack a value, stay 0.0. A non-numeric value throws
            // NumberFormatException out of the method.
            double[] values = new double[doubleNodes.getLength()];
            for (int i = 0; i < doubleNodes.getLength(); i++) {
                Node d = doubleNodes.item(i);
                if (d.getNodeName().equalsIgnoreCase("TIFFDouble")) {
                    Node valueAttr = d.getAttributes().getNamedItem("value");
                    if (valueAttr != null) {
                        values[i] = Double.parseDouble(valueAttr.getNodeValue());
                    }
                }
            }
            return values;
        }
        return null;
    }

    private int[] getShortsFromTiffField(Node tiffField) {
        Node shortsNode = findNode(tiffField, "TIFFShorts");
        if (shortsNode != null) {
            NodeList shortNodes = shortsNode.getChildNodes();
            // Parsing into int keeps the sign exactly as written, so "-1" becomes -1.
            int[] values = new int[shortNodes.getLength()];
            for (int i = 0; i < shortNodes.getLength(); i++) {
                Node s = shortNodes.item(i);
                if (s.getNodeName().equalsIgnoreCase("TIFFShort")) {
                    Node valueAttr = s.getAttributes().getNamedItem("value");
                    if (valueAttr != null) {
                        values[i] = Integer.parseInt(valueAttr.getNodeValue());
                    }
                }
            }
            return values;
        }
        return null;
    }

    /**
     * Returns the first direct child whose name matches case-insensitively, or null when the
     * parent is null.
     */
    private Node findNode(Node parent, String nodeName) {
        if (parent == null) {
            return null;
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equalsIgnoreCase(nodeName)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public File getFile(final File file){       
        File f = super.getFile(file);
        // The inherited candidate is used only when it exists. Otherwise, for /data/a.tif, this
        // returns /data/a.tfw whether or not that file exists.
        if( f.exists() ){

            return f ;
        }
        f = new File(FilenameUtils.removeExtension(file.getAbsolutePath())+"."+TFW_FILE_EXTENSION);
        return f;
    }
}
