package unnamed;

import java.io.Serializable;

/**
 * The image a screen works on, handed over in an Intent extra.
 */
public class ImageData implements Serializable {

    /**
     * A file path that the receiving screen decodes; fields must stay serializable.
     */
    public String path;
}
