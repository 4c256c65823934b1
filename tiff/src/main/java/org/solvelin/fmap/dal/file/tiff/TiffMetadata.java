/*
 * Wraps a Java Image I/O metadata object for a TIFF image and edits its native metadata tree. The
 * constructor takes one snapshot of that tree and finds its TIFFIFD node. Setters change fields in
 * the snapshot and getters read from it. The wrapped object is updated only when getMetadata
 * writes the tree back. Fields are found by tag number among the IFD's TIFFField children, and are
 * either rewritten in place or appended with a single value. When the format has no native name,
 * setters do nothing and getters return null or -1.
 */
package org.solvelin.fmap.dal.file.tiff;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

/**
 * Utility class to manage TIFF image metadata through its native metadata
 * tree.
 */
public class TiffMetadata {

    private final IIOMetadata metadata;
    private final String nativeFormatName;
    /**
     * The snapshot all edits go to; they reach the wrapped metadata only through getMetadata.
     */
    private final Node root;
    /**
     * The first direct child of the root named TIFFIFD, compared ignoring case, or null when there
     * is none.
     */
    private final Node ifdNode;

    private static final int TIFF_TAG_IMAGE_DESCRIPTION = 270;
    private static final int TIFF_TAG_GDAL_NODATA = 42113;

    public TiffMetadata (IIOMetadata metadata) {
        this.metadata = metadata;
        nativeFormatName = metadata.getNativeMetadataFormatName();

        // Without a native format name both nodes stay null, and every accessor checks for that.
        if (nativeFormatName != null) {
            root = this.metadata.getAsTree(nativeFormatName);
            ifdNode = findNode(root, "TIFFIFD");
        } else {
            root = null;
            ifdNode = null;
        }

    }

    /**
     * Call this after the setters so their edits are applied. setFromTree may reject the edited
     * tree with IIOInvalidTreeException. With no tree, the object is returned unchanged.
     */
    public IIOMetadata getMetadata() throws IIOInvalidTreeException {
        if (root != null) {
            metadata.setFromTree(nativeFormatName, root);
        }

        return metadata;
    }

    /**
     * Only an existing ByteOrder child of the root is changed; none is ever created.
     */
    public void setByteOrder(String byteOrder) {
        Node byteOrderNode = findNode(root, "ByteOrder");
        if (byteOrderNode != null) {
            ((IIOMetadataNode) byteOrderNode).setAttribute("value", byteOrder);
        }
    }

    /**
     * Width and height are written as TIFFLong, and the sample and photometric fields as
     * TIFFShort. The type sets the element names of a newly created field.
     */
    public void setWidth(int width) {
        updateOrCreateField(256, "ImageWidth", Integer.toString(width), "TIFFLong");
    }

    public void setHeight(int height) {
        updateOrCreateField(257, "ImageLength", Integer.toString(height), "TIFFLong");
    }

    public void setSamplesPerPixel(int samples) {
        updateOrCreateField(277, "SamplesPerPixel", Integer.toString(samples), "TIFFShort");
    }

    public void setBitsPerSample(int bits) {
        updateOrCreateField(258, "BitsPerSample", Integer.toString(bits), "TIFFShort");
    }

    public void setSampleFormat(int format) {
        updateOrCreateField(339, "SampleFormat", Integer.toString(format), "TIFFShort");
    }

    public void setPhotometricInterpretation(int interpretation) {
        updateOrCreateField(262, "PhotometricInterpretation", Integer.toString(interpretation), "TIFFShort");
    }

    public void setImageDescription(String description) {
        updateOrCreateAsciiField(TIFF_TAG_IMAGE_DESCRIPTION, "ImageDescription", description);
    }

    public void setGdalNoData(String noDataValue) {
        updateOrCreateAsciiField(TIFF_TAG_GDAL_NODATA, "GDAL_NODATA", noDataValue);
    }

    public String getByteOrder() {
        Node byteOrderNode = findNode(root, "ByteOrder");
        // Assumes the ByteOrder node carries a value attribute.
        return byteOrderNode != null ? byteOrderNode.getAttributes().getNamedItem("value").getNodeValue() : null;
    }

    public int getWidth() {
        return getIntFieldValue(256);
    }

    public int getHeight() {
        return getIntFieldValue(257);
    }

    public int getSamplesPerPixel() {
        return getIntFieldValue(277);
    }

    public int getBitsPerSample() {
        return getIntFieldValue(258);
    }

    public int getSampleFormat() {
        return getIntFieldValue(339);
    }

    /**
     * Looks only at direct children and returns the first match, ignoring case.
     */
    private Node findNode(Node parent, String nodeName) {
        if (parent == null) {
            return null;
        }
        Node node = parent.getFirstChild();
        while (node != null) {
            if (node.getNodeName().equalsIgnoreCase(nodeName)) {
                return node;
            }
            node = node.getNextSibling();
        }
        return null;
    }

    /**
     * The number attribute is compared as a decimal string, so tag 256 matches number="256".
     */
    private Node findField(int tagNumber) {
        if (ifdNode == null) {
            return null;
        }
        Node node = ifdNode.getFirstChild();
        while (node != null) {
            if (node.getNodeName().equalsIgnoreCase("TIFFField")) {
                Node numberAttr = node.getAttributes().getNamedItem("number");
                if (numberAttr != null && numberAttr.getNodeValue().equals(Integer.toString(tagNumber))) {
                    return node;
                }
            }
            node = node.getNextSibling();
        }
        return null;
    }

    /**
     * Reads the field, then its values container, then the first entry's value attribute. A
     * multi-valued field, such as BitsPerSample with three samples, yields only its first value.
     * The result is -1 when the field or the entry is absent. A value that is not an integer
     * throws NumberFormatException.
     */
    private int getIntFieldValue(int tagNumber) {
        Node field = findField(tagNumber);
        if (field != null) {
            Node valueNode = field.getFirstChild().getFirstChild();
            if (valueNode != null) {
                return Integer.parseInt(valueNode.getAttributes().getNamedItem("value").getNodeValue());
            }
        }
        return -1;
    }

    /**
     * For an existing field only the first value entry is overwritten; other entries and the value
     * type are kept. A missing field is appended at the end of the IFD, not in tag order.
     */
    private void updateOrCreateField(int tagNumber, String tagName, String tagValue, String valueNodeType) {
        if (ifdNode == null) {
            return;
        }
        Node field = findField(tagNumber);
        if (field != null) {
            Node valueNode = field.getFirstChild().getFirstChild();
            ((IIOMetadataNode) valueNode).setAttribute("value", tagValue);
        } else {
            ifdNode.appendChild(createTiffField(tagNumber, tagName, tagValue, valueNodeType));
        }
    }

    /**
     * For example, valueNodeType "TIFFShort" gives a TIFFShorts container that holds one TIFFShort
     * entry with the value.
     */
    private Node createTiffField(int tagNumber, String tagName, String tagValue, String valueNodeType) {
        IIOMetadataNode field = new IIOMetadataNode("TIFFField");
        field.setAttribute("number", Integer.toString(tagNumber));
        field.setAttribute("name", tagName);

        IIOMetadataNode valuesNode = new IIOMetadataNode(valueNodeType + "s");
        IIOMetadataNode entry = new IIOMetadataNode(valueNodeType);
        entry.setAttribute("value", tagValue);
        valuesNode.appendChild(entry);
        field.appendChild(valuesNode);

        return field;
    }

    /**
     * Works like updateOrCreateField, but always uses the TIFFAsciis/TIFFAscii element names for
     * text tags.
     */
    private void updateOrCreateAsciiField(int tagNumber, String tagName, String value) {
        if (ifdNode == null) {
            return;
        }
        Node field = findField(tagNumber);
        if (field != null) {
            Node valueNode = field.getFirstChild().getFirstChild();
            ((IIOMetadataNode) valueNode).setAttribute("value", value);
        } else {
            ifdNode.appendChild(createAsciiTiffField(tagNumber, tagName, value));
        }
    }

    private Node createAsciiTiffField(int tagNumber, String tagName, String value) {
        IIOMetadataNode field = new IIOMetadataNode("TIFFField");
        field.setAttribute("number", Integer.toString(tagNumber));
        field.setAttribute("name", tagName);

        IIOMetadataNode valuesNode = new IIOMetadataNode("TIFFAsciis");
        IIOMetadataNode entry = new IIOMetadataNode("TIFFAscii");
        entry.setAttribute("value", value);
        valuesNode.appendChild(entry);
        field.appendChild(valuesNode);

        return field;
    }

}
