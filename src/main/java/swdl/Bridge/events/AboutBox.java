package swdl.Bridge.events;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.AttributedString;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.persistence.oxm.annotations.XmlPath;

import pnm.ui.UIConstants;
import pnm.util.PnmEvent;

import swdl.Gui.Multisite.MultisiteManager;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class AboutBox  extends PnmEvent {

    /**
     * Tag passed to every SwdlLogger call in this class and its nested classes.
     */
    private static final String FILE = "AboutBox";

    /**
     * Shown in a dialog when the link cannot be found or the background browse task fails.
     */
    private static final String ERROR_MESSAGE_LEGACY_NOTICES = "Sorry, a problem occurred while trying to open this link in your system's standard browser.";

    //Images for the panel
    BufferedImage aboutBoxImage = null;
    BufferedImage closeImage = null;
    
    JPanel aboutBoxPanel = null;
    JFrame frame = null;
    //Location data of close Image
    int xCloseIconMove = 11;
    /**
     * Offsets of the close icon from the right edge and the top of the splash image, used both to
     * draw it and to hit-test clicks on it.
     */
    int yCloseIconMove = 5;
    
    private final int xMargin = 30;
    /**
     * Approximate pixel width of "Legal Notices" in the 12pt font, used only to place the link and
     * size its clickable box.
     */
    private final int hyperLinkWidth = 76;
    private final int yHyperLinkPosition = 370;
    
    /**
     * One adapter serves as both mouse listener and motion listener, so clicks and cursor changes
     * use the same hit tests.
     */
    private final MouseAdapter mouseAdapter = new ActionMouseAdapter();
    
    public AboutBox(String s, Object[] ob)
    {
        super( s, ob );
        initAboutBox();
    }

    private void initAboutBox() {
        readImages();
        // Without both images there is nothing to draw, and no about box is built.
        if (null == aboutBoxImage || null == closeImage) {
            return;
        }
        // The panel must exist before the frame, because initFrame adds it, packs to its size and
        // centres on that size.
        initPanel();
        initFrame();
    }

    private void readImages() {
        try
        {    
            String fullPath = UIConstants.IMAGES_DIR + "splash_screen.png";
           
            // If either read fails, the warning is logged. Any image not yet read stays null.
            aboutBoxImage = ImageIO.read(new File(fullPath));

            fullPath = UIConstants.IMAGES_DIR + "close.png";
            
            closeImage = ImageIO.read(new File(fullPath));            
        }
        catch (IOException e)
        {
            SwdlLogger.warn(FILE, "Cannot read about box images");
        }
    }
    
    private void initPanel() {
        aboutBoxPanel = new JPanel()
        {
            private static final long serialVersionUID = -5315708206715529595L;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                drawAboutBox(g);
            }
        };
        // The panel takes the image's exact size, so after pack the frame is as big as the image
        // and mouse coordinates match image pixels.
        aboutBoxPanel.setPreferredSize( new Dimension( aboutBoxImage.getWidth(), aboutBoxImage.getHeight() ) );
    }

    private void initFrame() {
        frame = new JFrame();
        // With no title bar or border, the frame's mouse coordinates start at the image's top-left
        // corner, which the hit tests rely on.
        frame.setUndecorated(true);
        frame.getContentPane().add(aboutBoxPanel);
        frame.pack();
        frame.setResizable(false);
        // pack has already set the panel size, so it can be centred. For example, with a 1920-wide
        // screen and a 600-wide panel, x = 960 - 300 = 660.
        frame.setLocation((UIConstants.SCREEN_WIDTH/2) - (aboutBoxPanel.getSize().width/2),
                (UIConstants.SCREEN_HEIGHT/2) - (aboutBoxPanel.getSize().height/2));
        
        frame.addMouseListener( mouseAdapter );
        frame.addMouseMotionListener( mouseAdapter );
        
        // Fires on the key press, not the release.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        AbstractAction closeAction = new AbstractAction() {
            private static final long serialVersionUID = 1134853279429787036L;

            /**
             * Method override closes the about box screen, but not the application
             * @param e - ActionEvent, not used
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                //Closing the about box
                frame.dispose();
            }
        };
        
        // WHEN_IN_FOCUSED_WINDOW lets Escape close the box whatever component inside the frame
        // holds focus.
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, "ESCAPE");
        frame.getRootPane().getActionMap().put("ESCAPE", closeAction);
    }

    protected void drawAboutBox(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The background is drawn first so the text that follows lands on top of it.
        drawImagesOnAboutScreen(g2d);
        
        drawVersion(g2d);

        Font fontForCopyrightTitle = new Font( "Arial", Font.PLAIN, 12);
        drawCopyrights(g2d, fontForCopyrightTitle);

        drawHiperLinkToLegalotices(g2d, fontForCopyrightTitle);
    }

    private void drawHiperLinkToLegalotices(Graphics2D g2d, Font fontForCopyrightTitle) {
        // An AttributedString is used because plain drawString cannot underline; the link's colour
        // comes from g2d, which drawCopyrights has just set to white.
        AttributedString standardAmpText = new AttributedString( "Legal Notices" );
        standardAmpText.addAttribute( TextAttribute.FONT, fontForCopyrightTitle  );
        standardAmpText.addAttribute( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );

        // For a 600-wide image, x = 600 - 30 - 76 = 494, so the text ends about 30 px from the
        // right edge.
        g2d.drawString(standardAmpText.getIterator(), aboutBoxImage.getWidth() - xMargin - hyperLinkWidth,
                yHyperLinkPosition);
    }

    private void drawCopyrights(Graphics2D g2d, Font fontForCopyrightTitle) {
        g2d.setFont( fontForCopyrightTitle );
        g2d.setColor(Color.WHITE);
        
        int yPositionTextLines = 270;
        int distanceBetweenLines = 12;
        
        g2d.drawString("Warning: This computer program is protected by copyright law and international treaties.",
                xMargin, yPositionTextLines);
        
        g2d.drawString("Unauthorized reproduction or distribution of this program, or any portion of it, may result in",
                xMargin, yPositionTextLines + distanceBetweenLines);
        
        g2d.drawString("severe civil and criminal penalties, and will be prosecuted to the maximum extent of the law.",
                xMargin, yPositionTextLines + 2*distanceBetweenLines);
        
        g2d.drawString("Copyright " + SwdlConstants.SWDL_COPYRIGHT_YEAR + " Example Vendor Corp. All Rights Reserved.",
                xMargin, yHyperLinkPosition);
    }

    private void drawVersion(Graphics2D g2d) {
        g2d.setFont(new Font("Arial", Font.PLAIN, 18));
        
        // The version goes at baseline 155 in 18pt. Its colour is not set here, so it is whatever
        // the Graphics carries at that point.
        g2d.drawString("VERSION: " + SwdlConstants.SWDL_INTERNAL_VERSION, xMargin, 155);
    }

    private void drawImagesOnAboutScreen(Graphics2D g2d) {
        //Drawing image on JPanel
        g2d.drawImage(aboutBoxImage,0, 0, null);
        
        //Drawing close Image on JPanel
        g2d.drawImage(closeImage,
                aboutBoxImage.getWidth() - closeImage.getWidth() - xCloseIconMove,
                yCloseIconMove, null);
    }

    
    /**
     * Show the about box
     */
    @Override
    public void handleEvent()
    {
        // frame stays null when either image failed to load, and then the event shows nothing.
        if (null != frame) {
            frame.setVisible(true);
        }
    }
    
    /**
     * Maps the help map file and reads the URL of the legal notices topic.
     */
    @XmlRootElement(name = "map")
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Configuration {
        /**
         * Selects the url attribute of the topic element with exactly this title; if no topic
         * matches, url stays null and so does the result.
         */
        @XmlPath("topic[@title='Software Download Manager Legal Notices']/@url")
        String url;

        public String getUrl() {
            return url;
        }
    }
    
    /**
     * Returns a topic path relative to the help folder, or null.
     */
    private static String getConfiguration() {
       try {
           JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
           Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
           // The map file is help/ext/map.xml in the program's folder. The method returns null
           // when the file is missing or when any error occurs.
           File map = new File(ApplParams.instance().getParamsDir(), "help" + File.separator + "ext" + File.separator + "map.xml");
           if (map.exists()) {
               Configuration configuration = (Configuration) unmarshaller.unmarshal(map);
               return configuration.getUrl();
           } else {
               SwdlLogger.error(FILE, "File does not exist");
           }
       } catch (JAXBException e) {
           SwdlLogger.warn(FILE, "Problem with JAXB occured" + e.getMessage());
       } catch (IllegalArgumentException e) {
           SwdlLogger.warn(FILE, "Configuration.class return null value");
       } catch (Exception e) {
           SwdlLogger.warn(FILE, "Error occured" + e.getMessage());
       }
       return null;
    }

    private class ActionMouseAdapter extends MouseAdapter
    {
        //Clicking mouse symbolized by clicking on icons (design part)
        @Override
        public void mouseClicked(MouseEvent clickingMouseEv)
        {
            //If cursor is on Close Field
            if(isCursorInsideCloseField( clickingMouseEv.getX(), clickingMouseEv.getY() ))
            {
                //Closing the about box
                frame.dispose();
            }
            //If cursor is on Legacy Notices
            if (isCursorInsideHyperLinkField(clickingMouseEv.getX(), clickingMouseEv.getY()))
            {
                // The link is resolved against the same params directory that holds the help map
                // file.
                String path = ApplParams.instance().getParamsDir();
                // A null from getConfiguration stops here with an error dialog.
                String topic = getConfiguration();
                if (topic == null) {
                    JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), ERROR_MESSAGE_LEGACY_NOTICES, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The topic from the map is placed under the help folder.
                String relativePath = "help" + File.separator + topic;
                String link = "";
                try
                {
                    // The canonical path resolves relative segments and separators; on failure the
                    // error is logged and link keeps its initial value.
                    link = new File(path, relativePath).getCanonicalPath();
                }
                catch (IOException e) {
                    SwdlLogger.error(FILE, "Cannot not create link for Legacy Notices");
                }
                // Opening the browser runs off the event thread. A new worker is needed on each
                // click, because a SwingWorker can run only once.
                new LinkRunner(link).execute();
            }
        }
        
        /** @param movingMouseEv
         * Change the cursor icon when it is above Legacy Notices
         */
        @Override
        public void mouseMoved(MouseEvent movingMouseEv) {
            if (isCursorInsideHyperLinkField(movingMouseEv.getX(), movingMouseEv.getY())) {
                // The hand cursor appears only inside the same box that
                // isCursorInsideHyperLinkField tests for clicks.
                movingMouseEv.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                movingMouseEv.getComponent().setCursor(Cursor.getDefaultCursor());
            }
        } 
        
        /** 
         * @param xPosition, yPosition
         * @return true or false if the cursor is located exactly on specific area
         */
        private boolean isCursorInsideCloseField(int xPosition, int yPosition) {
            // Bounds are inclusive and match where drawImagesOnAboutScreen paints the icon. For a
            // 600-wide image and a 20x20 icon: x 569 to 589, y 5 to 25.
            return(
                    (xPosition >= aboutBoxImage.getWidth() - closeImage.getWidth() - xCloseIconMove)
                            && (xPosition <= aboutBoxImage.getWidth() - xCloseIconMove)
                            && (yPosition >= yCloseIconMove)
                            && (yPosition <= closeImage.getHeight() + yCloseIconMove));
        }
        
        /** 
         * @param xPosition, yPosition
         * @return true or false if the cursor is located exactly on specific area
         */
        private boolean isCursorInsideHyperLinkField(int xPosition, int yPosition) {
            // The box spans from about 16 px above the baseline (14 for text height plus 2) to 2
            // px below it. For a 600-wide image: x 494 to 570, y 354 to 372.
            return (
                    (xPosition >= aboutBoxImage.getWidth() - xMargin - hyperLinkWidth) &&
                    (xPosition <= aboutBoxImage.getWidth() - xMargin) &&
                    (yPosition >= yHyperLinkPosition  - 14 - 2 ) &&
                    (yPosition <= yHyperLinkPosition + 2 )
                    );
        }
    }

    private static class LinkRunner extends SwingWorker<Void, Void> {
        private final String link;
        public LinkRunner(String link) {
            this.link = link;
        }
        @Override
        protected Void doInBackground() throws Exception {
            // When the desktop or the browse action is unsupported, only a warning is logged and
            // the user sees no dialog.
            if (Desktop.isDesktopSupported()) {
                Desktop desktop =  Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.BROWSE)) {
                    File legacyNotices = new File(link);
                    // The local file is passed to the browser as a file URI.
                    desktop.browse(legacyNotices.toURI());
                } else {
                    SwdlLogger.warn(FILE, "Cannot find system default browser");
                }
            } else {
                SwdlLogger.warn(FILE,"System Desktop is not supperted");
            }
            return null;
        }

        @Override
        protected void done()
        {
            // get() rethrows any exception from doInBackground, such as an IOException from
            // browse, wrapped in an ExecutionException.
            try
            {
                get();
            }
            catch (ExecutionException | InterruptedException e)
            {
                // done runs on the event dispatch thread, so the error dialog is shown from that
                // thread.
                handleException(e);
            }
        }

        private void handleException(Exception e)
        {
            SwdlLogger.error( FILE, e.getMessage() );
            JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), ERROR_MESSAGE_LEGACY_NOTICES, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
