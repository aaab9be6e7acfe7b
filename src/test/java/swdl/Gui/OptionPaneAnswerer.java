package swdl.Gui;

import java.awt.Window;
import java.util.List;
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

    public OptionPaneAnswerer()
    {
        timer.start();
    }

    private void answer()
    {
        for (Window window : Window.getWindows())
        {
            if (window instanceof JDialog && window.isShowing()
                    && ((JDialog)window).getContentPane().getComponent(0) instanceof JOptionPane)
            {
                JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
                // a progress dialog (its message, note and bar) is left to close itself
                if (pane.getMessage() instanceof Object[])
                    continue;
                messages.add(String.valueOf(pane.getMessage()));
                pane.setValue(JOptionPane.YES_OPTION);
            }
        }
    }

    public void stop()
    {
        timer.stop();
    }
}
