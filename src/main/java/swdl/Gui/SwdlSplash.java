package swdl.Gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import pnm.ui.UIConstants;

import swdl.Util.SwdlLogger;

public class SwdlSplash extends JPanel {

	private static final long serialVersionUID = 3891336526115375454L;
	private static final String FILE = "SwdlSplash";
	private final int xMargin = 30;

	JFrame frame;
	BufferedImage image;
	String swdlVersion;
	String copyrightYear;


	/**
	 * Create a <code>SwdlSplash</code> frame.
	 * @param swdlVersion
	 * @param copyrightYear
	 * @param splashImgPath
	 */
	public SwdlSplash(String swdlVersion, String copyrightYear, String splashImgPath) {
		this.swdlVersion = swdlVersion;
		this.copyrightYear = copyrightYear;
		loadSplashScreenImage(splashImgPath);
		if (image != null) {
			// This must happen before initFrame, because pack sizes the frame from this preferred
			// size and the centering reads the packed size.
			setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		}
		initFrame();
		// The wait cursor is set after the frame is already visible and applies only over this
		// panel.
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}


	@Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        Graphics2D g2d = ( Graphics2D ) g;
        drawImageOnSplashScreen (g2d);
        drawVersion (g2d);
        drawCopyrights(g2d);
    }

	/**
	 * Drawn in white at the shared left margin on a fixed baseline; the version text uses whatever
	 * color the graphics already has.
	 */
	private void drawCopyrights(Graphics2D g2d) {
		g2d.setFont(new Font("Arial", Font.PLAIN, 12));
		g2d.setColor(Color.WHITE);
		g2d.drawString("Copyright " + copyrightYear + " Example Systems, Inc. All Rights Reserved.", xMargin, 370);
	}

	private void drawImageOnSplashScreen(Graphics2D g2d) {
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g2d.drawImage(image, 0, 0, null);

	}

	private void drawVersion(Graphics2D g2d) {
		g2d.setFont(new Font("Arial", Font.PLAIN, 18));
		g2d.drawString(swdlVersion, xMargin, 155);
	}

    public void disposeFrame() {
    	frame.dispose();
    }

	private void loadSplashScreenImage(String splashImgPath) {
		try {
			image = ImageIO.read(new File(splashImgPath));
		} catch (IOException e) {
			SwdlLogger.warn(FILE, "Cannot read splash screen file");
		}
	}

	private void initFrame() {
		frame = new JFrame();
		frame.setUndecorated(true);
	    frame.getContentPane().add(this);
	    frame.pack();
	    frame.setResizable(false);
	    ImageIcon swdlIcon = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png");
	    frame.setIconImage(swdlIcon.getImage());
	    // Centering example: a 1920-pixel-wide screen and a 600-pixel-wide panel give x = 960 -
	    // 300 = 660.
	    frame.setLocation(UIConstants.SCREEN_WIDTH/2 - getSize().width/2,
	    		     UIConstants.SCREEN_HEIGHT/2 - getSize().height/2);
	    frame.setVisible(true);
	}
}
