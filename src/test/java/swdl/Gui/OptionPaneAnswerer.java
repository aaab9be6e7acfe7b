package swdl.Gui;

import java.awt.Window;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Test aid: answers every option pane dialog that shows with its first option (Yes or OK), as a
 * user would, and keeps the messages it answered.
 */
public class OptionPaneAnswerer
{
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    private final Timer timer = new Timer(100, e -> answer());
    /** Dialogs showing at the last tick: JOptionPane clears the value when its shown event runs. */
    private Set<Window> seen = new HashSet<Window>();

    public OptionPaneAnswerer()
    {
        timer.start();
    }

    private void answer()
    {
        Set<Window> showing = new HashSet<Window>();
        for (Window window : Window.getWindows())
        {
            if (window instanceof JDialog && window.isShowing()
                    && ((JDialog)window).getContentPane().getComponent(0) instanceof JOptionPane)
            {
                JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
                showing.add(window);
                // a progress dialog (its message, note and bar) is left to close itself
                if (pane.getMessage() instanceof Object[] || !seen.contains(window))
                    continue;
                messages.add(String.valueOf(pane.getMessage()));
                pane.setValue(JOptionPane.YES_OPTION);
            }
        }
        seen = showing;
    }

    public void stop()
    {
        timer.stop();
    }
}
