package pnm.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Shared constants of the user interface: the folder of the images (in the program's folder,
 * -DSWDLCFGPATH), the icons loaded from it, and the screen size.
 */
public interface UIConstants
{
    /** Folder of the image files, with a trailing separator. */
    String IMAGES_DIR = System.getProperty("SWDLCFGPATH", ".") + File.separator + "images" + File.separator;

    /* Size of the screen; 1024 x 768 when there is no display. */
    int SCREEN_WIDTH = GraphicsEnvironment.isHeadless() ? 1024 : Toolkit.getDefaultToolkit().getScreenSize().width;
    int SCREEN_HEIGHT = GraphicsEnvironment.isHeadless() ? 768 : Toolkit.getDefaultToolkit().getScreenSize().height;

    /** Window icon used when a window names none. */
    ImageIcon DEFAULT_ICON = new ImageIcon(IMAGES_DIR + "default_icon.gif");
    /** Image used when a requested image file is missing. */
    ImageIcon DEFAULT_IMAGE = new ImageIcon(IMAGES_DIR + "default_image.gif");

    /* Indicators beside configuration fields and table rows. */
    ImageIcon CLEAR_ICON = new ImageIcon(IMAGES_DIR + "clear.gif");
    ImageIcon MODIFIED_ICON = new ImageIcon(IMAGES_DIR + "modified.gif");
    ImageIcon ERROR_ICON = new ImageIcon(IMAGES_DIR + "error.gif");
    ImageIcon NEW_ROW_ICON = new ImageIcon(IMAGES_DIR + "new_row.gif");
    ImageIcon ITEM_DELETED_ICON = new ImageIcon(IMAGES_DIR + "deleted.gif");

    /** Company logo of the about dialogs. */
    ImageIcon MOTOROLA_LOGO = new ImageIcon(IMAGES_DIR + "logo.gif");
}
