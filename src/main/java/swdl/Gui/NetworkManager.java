/*
 * Shows a modal dialog that lists the IPv4 addresses of the interfaces that are up, plus the
 * address currently configured. OK stores the chosen address in ApplParams and passes it to
 * ServerManager; Cancel or closing the window discards it. The constructor returns only after the
 * dialog is closed.
 */
package swdl.Gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pnm.srvmgr.ServerManager;

import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * File > "Network Manager...": a modal dialog to choose the network interface (its IPv4
 * address) the program works on: the address devices are given for the FTP/SFTP transfers and
 * traps, and the one the servers listen on. The choice is kept in the settings.
 */
public class NetworkManager extends JDialog
{
    private static final long serialVersionUID = -5301829337062187405L;
    private static final String FILE = "NetworkManager";

    private final JComboBox<String> addresses;

    /**
     * Builds and shows the dialog; returns when it is closed.
     */
    public NetworkManager(JFrame parent, String title)
    {
        super(parent, title, true);
        String current = ApplParams.instance().getSwdlManagerIpAddress().getHostAddress();
        Vector<String> choices = localAddresses();
        // The configured address is added when no interface that is up has it, so it can still be
        // shown and kept selected. This also keeps the list from being empty when listing fails.
        if (!choices.contains(current))
        {
            choices.add(current);
        }
        addresses = new JComboBox<String>(choices);
        addresses.setSelectedItem(current);

        JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choice.setBorder(BorderFactory.createTitledBorder("Network interface"));
        choice.add(new JLabel("IP address: "));
        choice.add(addresses);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> apply());
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(choice, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok);
        // Closing the window disposes it without applying, the same as Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
        // setVisible on a modal dialog blocks until the dialog is disposed.
        setVisible(true);
    }

    private void apply()
    {
        // The combo is not editable, so the selected item is always one of the listed choices.
        String address = (String)addresses.getSelectedItem();
        SwdlLogger.info(FILE, "Network interface set to " + address);
        ApplParams.instance().setSwdlManagerIpAddress(address);
        ServerManager.getInstance().setServerIp(address);
        dispose();
    }

    /** @return the IPv4 addresses of the interfaces that are up */
    private static Vector<String> localAddresses()
    {
        Vector<String> result = new Vector<String>();
        try
        {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                // Interfaces that are down are skipped. Loopback is not filtered, so its IPv4
                // address is offered when it is up.
                if (!nif.isUp())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses()))
                {
                    // IPv6 addresses are left out.
                    if (address instanceof Inet4Address)
                    {
                        result.add(address.getHostAddress());
                    }
                }
            }
        }
        catch (SocketException e)
        {
            // On failure, whatever addresses were collected before the exception are returned,
            // possibly none.
            SwdlLogger.error(FILE, "Cannot list the network interfaces: " + e);
        }
        return result;
    }
}
