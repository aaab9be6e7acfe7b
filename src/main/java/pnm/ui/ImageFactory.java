package pnm.ui;

import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;

import swdl.Util.SwdlLogger;

/**
 * <code>ImageFactory</code> is a factory class to get a default image, or supplied image.
 */
public class ImageFactory implements UIConstants
{
    public static final String FILE = "ImageFactory";

    /**
     * Static cache keyed by full path (IMAGES_DIR plus name) and never emptied. Only images loaded
     * from existing files are stored; fallbacks never are.
     */
    private static final Hashtable<String,ImageIcon> c_imagesTable = new Hashtable<String,ImageIcon>();

    /**
     * Returns a default image if none provided.
     *
     * @param imageFileName File name of the image to retrieve.
     * @param defaultImage  The default image to return if the specified cannot
     *                      be found.
     *
     * @return new Image object.
     */
    public static ImageIcon getImage(String imageFileName, ImageIcon defaultImage)
    {
        ImageIcon image = null;
        SwdlLogger.debug(FILE, "getImage called for: " + imageFileName);
        // A null or empty name skips the lookup and returns the default, or null when there is
        // none.
        if ((imageFileName == null) || (imageFileName.equals("")))
        {
            if (defaultImage != null) {
                SwdlLogger.info(FILE, "imageFileName null or blank, returning default image.");
                return(defaultImage);
            }
            else {
                SwdlLogger.error(FILE, "Image file can not be found!");
                return null;
    }
        }
        image = c_imagesTable.get(IMAGES_DIR + imageFileName);
        if (image == null) {
            // Existence is checked first because ImageIcon does not fail on a missing file.
            if ((new File(IMAGES_DIR + imageFileName)).exists()) {
                image = new ImageIcon(IMAGES_DIR + imageFileName);
                c_imagesTable.put((IMAGES_DIR + imageFileName), image);
    }
            else if (defaultImage != null) {
                    // The fallback is not cached, so a file that appears later is found on a later
                    // call.
                    image = defaultImage;
            }
            else {
                // Null is returned here.
                SwdlLogger.error(FILE, "Image file can not be found!");
            }
        }

        return image;
    }

    /**
     * Returns the requested image or a default.
     *
     * @param imageFileName File name of the image to retrieve.
     *
     * @return new Image object.
     */
    public static ImageIcon getImage(String imageFileName)
    {
        // getImage falls back to DEFAULT_IMAGE; getIcon falls back to DEFAULT_ICON.
        ImageIcon defaultImage = UIConstants.DEFAULT_IMAGE;

        ImageIcon retImage = getImage(imageFileName, defaultImage);
        return retImage;
    }

    /**
     * Returns the requested image or the default icon.
     *
     * @return the requested image or the default icon.
     */
    public static ImageIcon getIcon(String imageFileName)
    {
        ImageIcon defaultImage = UIConstants.DEFAULT_ICON;

        ImageIcon retImage = getImage(imageFileName, defaultImage);
        return retImage;
    }
}
