package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import swdl.Callbacks.ProgressCbIF;

/**
 * The "connecting" progress dialog of a task (the site connection of RSBuilderManager): shown
 * over the task's frame, it follows the task's message and the time elapsed against the task's
 * length (seconds) until the task is done; Cancel stops the task.
 */
public final class ProgressMonitorConnect implements ActionListener
{
    private static final int POLL_MILLIS = 500;

    private final ProgressCbIF task;
    private final ProgressMonitor monitor;
    private final Timer timer;
    private final int length;
    private final long startMillis = System.currentTimeMillis();

    /**
     * Shows the dialog of the task; returns at once.
     */
    public static void invoke(ProgressCbIF task)
    {
        SwingUtilities.invokeLater(() -> new ProgressMonitorConnect(task));
    }

    private ProgressMonitorConnect(ProgressCbIF task)
    {
        this.task = task;
        length = Math.max(task.getLengthOfTask(), 1);
        // One more than the length, so the dialog does not close itself when the estimate runs out.
        monitor = new ProgressMonitor(task.getFrame(), "Connecting to the site...", task.getMessage(), 0, length + 1);
        monitor.setMillisToDecideToPopup(0);
        monitor.setMillisToPopup(0);
        monitor.setProgress(0);
        timer = new Timer(POLL_MILLIS, this);
        timer.start();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (task.isDone())
        {
            finish();
        }
        else if (monitor.isCanceled())
        {
            finish();
            // Stopping disconnects and reports; not on the event thread.
            new Thread(task::stop, "ProgressMonitorConnect-cancel").start();
        }
        else
        {
            int seconds = (int)((System.currentTimeMillis() - startMillis) / 1000);
            monitor.setNote(task.getMessage());
            monitor.setProgress(Math.min(Math.max(task.getCurrent(), seconds), length));
        }
    }

    private void finish()
    {
        timer.stop();
        monitor.close();
    }
}
