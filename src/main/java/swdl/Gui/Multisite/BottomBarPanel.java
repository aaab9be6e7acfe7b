/*
 * Shows a grey-bordered bar with one button at its east edge that switches the application's
 * logger between debug level and the configured audit level. Each click reads the logger's current
 * level, then sets the logger, the application's saved level and debug mask bit 32 to the opposite
 * state. It then refreshes the button's icon and tooltip from the new logger level, so the button
 * shows the level the logger actually has.
 */
package swdl.Gui.Multisite;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.log4j.Level;

import swdl.SwdlApplication;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * Component that represents bottom bar panel.
 */
public class BottomBarPanel extends JPanel {
    /** Unique serial version UID for this object */
    private static final long serialVersionUID = -6193609832260580891L;
    
    /**
     * Numeric level given to the logger, and saved on the application, when debug logging is
     * switched on.
     */
    private static final int DEBUG_LEVEL = 15;
    private JButton toggleDebugLogging = new JButton();
    
    /**
     * Default constructor. Creates BottomBarPanel object.
     */
    public BottomBarPanel() {
        setLayout(new BorderLayout());
        // Sets the first icon from the logger's current level, since debug may already be on when
        // the panel is built.
        updateToggleDebugLoggingButton();
        toggleDebugLogging.addActionListener(e -> {
            ApplParams params = ApplParams.instance();
            if (SwdlLogger.getLoggerLevel() == Level.DEBUG) {
                SwdlLogger.setLoggerLevel(params.getAuditLevel());
                SwdlApplication.getInstance().setSavedLevel(params.getAuditLevel());
                params.unsetDebugMask(32);
            }
            else {
                SwdlLogger.setLoggerLevel(DEBUG_LEVEL);
                SwdlApplication.getInstance().setSavedLevel(DEBUG_LEVEL);
                params.setDebugMask(32);
            }
            updateToggleDebugLoggingButton();
        });
        add(toggleDebugLogging, BorderLayout.EAST);
        setOpaque(true);
        setVisible(true);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
    }
    
    /**
     * Any level other than debug counts as off and gets the start icon.
     */
    private void updateToggleDebugLoggingButton() {
        if (SwdlLogger.getLoggerLevel() != Level.DEBUG) {
            toggleDebugLogging.setIcon(new ImageIcon(getClass().getResource("/swdl/Gui/images/action_go.gif")));
            toggleDebugLogging.setToolTipText("Click to turn logging on.");
        } else {
            toggleDebugLogging.setIcon(new ImageIcon(getClass().getResource("/swdl/Gui/images/action_stop.gif")));
            toggleDebugLogging.setToolTipText("Click to turn logging off.");
        }
    }
}
