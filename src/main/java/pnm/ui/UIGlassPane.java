/*
 * A transparent panel that, while visible over a window, stops user input and shows a wait cursor.
 * setCaptured(true) saves the current focus manager in a static field shared by all instances and
 * installs an inner manager that discards keys aimed at this pane's window. It then shows the
 * pane, takes focus and sets the wait cursor. setCaptured(false) restores the saved manager, hides
 * the pane and resets the cursor, so calls should be paired lock then unlock.
 */
package pnm.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import swdl.Util.SwdlLogger;

public class UIGlassPane extends JPanel
{
    private final String FILE = "UIGlassPane";
    private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private final ImageIcon c_hourglassIcon;

    private JLabel hourglass;
    /**
     * Holds the manager that was active before the first lock; it is null while nothing is locked.
     */
    private static FocusManager defaultFocusManager;
    
    private final KeyEventBlockerFocusManager keyEventBlockerFocusManager;

    public UIGlassPane()
    {
        c_hourglassIcon = ImageFactory.getImage("hourglass.gif");
        keyEventBlockerFocusManager = new KeyEventBlockerFocusManager();
        setLayout(new BorderLayout());
        setOpaque(false);
        setCursor(defaultCursor);
        // The empty key and mouse listeners matter: registering any listener makes Swing deliver
        // those events to this pane, so while it is visible, clicks stop here instead of reaching
        // the components beneath.
        addKeyListener(
            new KeyListener()
            {
                public void keyPressed(KeyEvent e)
                {
                }

                public void keyReleased(KeyEvent e)
                {
                }

                public void keyTyped(KeyEvent e)
                {
                }
            });

        addMouseListener(
            new MouseAdapter()
            {
            });
    }

    public void setCaptured(boolean locked)
    {
        SwdlLogger.debug(FILE, "setCaptured called - locking window? " + locked);
        
        if (locked) {
            // Saving only when the field is empty keeps the original manager if lock is called
            // twice; otherwise the second call would save the blocker, and unlock could never
            // restore the original.
            if (defaultFocusManager == null) {
                defaultFocusManager = FocusManager.getCurrentManager();
            }
            FocusManager.setCurrentManager(keyEventBlockerFocusManager);
        } else {
            // An unlock with no earlier lock leaves the focus manager unchanged.
            if (defaultFocusManager != null) {
                FocusManager.setCurrentManager(defaultFocusManager);
                defaultFocusManager = null;
            }            
        }
        setVisible(locked);

        if(locked)
        {
            // Focus is pulled onto the pane, and its next focusable component is itself, so Tab
            // traversal cannot move focus back to the controls underneath.
            validate();
            grabFocus();
            setNextFocusableComponent(this);
            setCursor(waitCursor);
            SwdlLogger.debug(FILE, "Focus grabbed.");
        }
        else
        {
            setCursor(defaultCursor);
            setNextFocusableComponent(null);
        }

        repaint();
    }
    
    private class KeyEventBlockerFocusManager extends DefaultFocusManager {
        /**
         * Swallows the key events of the locked window. Other windows, such as a dialog shown
         * while it is locked, keep their keys.
         */
        public void processKeyEvent(Component c, KeyEvent e) {
            Window w = (c instanceof Window) ? (Window) c : SwingUtilities.getWindowAncestor(c);
            // Only key events whose window is this pane's window are consumed; if the pane has no
            // window ancestor, nothing matches and every key passes through.
            if (w != null && w == SwingUtilities.getWindowAncestor(UIGlassPane.this)) {
                e.consume();
            } else {
                super.processKeyEvent(c, e);
            }
        }
    };
}
