/*
 * Shows an undecorated window centred on the screen, with the message above an indeterminate
 * progress bar. It appears as soon as it is constructed and stays until killWindow disposes it.
 */
package swdl.Gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * A small "please wait" window in the middle of the screen, shown from construction until
 * killWindow.
 */
public class ProgressSplashWindow extends JWindow
{
    private static final long serialVersionUID = 6029342707183425431L;

    public ProgressSplashWindow(String message)
    {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(12, 16, 12, 16)));
        panel.add(new JLabel(message), BorderLayout.CENTER);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, BorderLayout.SOUTH);
        getContentPane().add(panel);
        // Packing comes before centring, so setLocationRelativeTo(null) centres the window at its
        // final size.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public void killWindow()
    {
        dispose();
    }
}
