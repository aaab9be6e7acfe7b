/*
 * Shows the help in a window of its own from a dedicated thread. run builds the window on the
 * event dispatch thread, then blocks until that window is closed, so the thread ends with the
 * window. Links are followed inside the same pane, and a first page that cannot be loaded is
 * replaced by a short HTML notice.
 */
package swdl.Gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import pnm.ui.UIConstants;

import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * Help > "Help": shows the online help (the HTML pages under help/ in the program's folder,
 * starting at index.html) in a browser window of its own. The thread lives as long as its
 * window is open.
 */
public class ShowHTMLBrowser extends Thread
{
    private static final String FILE = "ShowHTMLBrowser";
    /** The help's first page, relative to the program's folder. */
    private static final String HELP_PAGE = "help" + File.separator + "index.html";

    /**
     * Counted down once, by the frame's windowClosed listener; run waits on it.
     */
    private final CountDownLatch windowClosed = new CountDownLatch(1);

    public ShowHTMLBrowser()
    {
        super("ShowHTMLBrowser");
    }

    @Override
    public void run()
    {
        // This is plain string concatenation, so the parameters directory must end with a
        // separator.
        File page = new File(ApplParams.instance().getParamsDir() + HELP_PAGE);
        try
        {
            // invokeAndWait returns once showPage has built the frame; an exception thrown there
            // lands in the catch, and run then ends without waiting.
            SwingUtilities.invokeAndWait(() -> showPage(page));
            windowClosed.await();
        }
        catch (Exception e)
        {
            SwdlLogger.error(FILE, "Cannot show the help " + page + ": " + e);
        }
    }

    private void showPage(File page)
    {
        JFrame frame = new JFrame("Software Download Help");
        frame.setIconImage(new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png").getImage());
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        // Links open in the same window.
        pane.addHyperlinkListener(e -> {
            // Only activations are followed; a link whose URL cannot be formed has a null URL and
            // is ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
            {
                try
                {
                    pane.setPage(e.getURL());
                }
                catch (IOException ex)
                {
                    SwdlLogger.warn(FILE, "Cannot open the help link " + e.getURL() + ": " + ex);
                }
            }
        });
        try
        {
            pane.setPage(page.toURI().toURL());
        }
        catch (IOException e)
        {
            SwdlLogger.error(FILE, "Cannot open the help page " + page + ": " + e);
            pane.setContentType("text/html");
            pane.setText("<html><body>The help page " + page + " cannot be opened.</body></html>");
        }
        frame.add(new JScrollPane(pane));
        // Disposing on close is what fires windowClosed; with a hide-only close the latch would
        // never count down and the thread would wait forever.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                windowClosed.countDown();
            }
        });
        frame.setSize(760, 560);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
