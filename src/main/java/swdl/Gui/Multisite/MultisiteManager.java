package swdl.Gui.Multisite;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

import pnm.ui.UIConstants;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.SwdlBridge;
import swdl.Bridge.events.EventManager;
import swdl.Gui.SwdlCentMenu;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.Operations.OperationsManager;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * The main window: the menu bar (SwdlCentMenu), the buttons opening a tab for a site (Site Mode)
 * or for a single device (Single Device Mode), at most MAX_CONNECTED_TABS of them, the "Summary"
 * tab of all the systems, and the debug logging bar. Each tab shows the panel of its
 * MultisiteAdapter and is known by the id of that adapter's current operation; its title shows the
 * system, the connect in progress and the progress of the operation. Closing the window is File >
 * Exit.
 */
public final class MultisiteManager extends JFrame implements SwdlConstants {

	private static final long serialVersionUID = 1L;
	private static final String FILE = "MultisiteManager";
	private static final String SUMMARY = "Summary";

	private static MultisiteManager instance;

	private final JTabbedPane tabs = new JTabbedPane();
	private final List<Tab> tabList = new ArrayList<Tab>();
	private final JButton siteModeButton = new JButton(GOTOSUBSYSMODE);
	private final JButton singleDeviceModeButton = new JButton(GOTOSINGLEDEVMODE);
	private SwdlCentMenu menu;
	private Object[] menuAttributes;

	/**
	 * One site or single device tab.
	 */
	private static final class Tab {
		volatile Integer operationId;
		final Component panel;
		final JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		final JLabel title;
		final JProgressBar progress = new JProgressBar(0, 100);
		final JButton close = new JButton("x");
		volatile OperationStatus status = new OperationStatus();

		Tab(Integer operationId, Component panel, String name) {
			this.operationId = operationId;
			this.panel = panel;
			title = new JLabel(name);
			header.setOpaque(false);
			progress.setPreferredSize(new Dimension(60, 12));
			// A plain button: the application's button UI would widen it to a full button.
			close.setUI(new BasicButtonUI());
			close.setMargin(new Insets(0, 2, 0, 2));
			close.setToolTipText("Close the tab");
			header.add(title);
			header.add(progress);
			header.add(close);
		}
	}

	public static synchronized MultisiteManager getMultisiteManager() {
		if (null == instance) {
			instance = new MultisiteManager();
		}
		return instance;
	}

	/**
	 * @return where the menu bar's events go
	 */
	public static PnmActiveObject getEventReceiver() {
		return SwdlBridge.instance();
	}

	private MultisiteManager() {
		super(MAIN_WINDOW_NAME);
		setIconImage(new ImageIcon(UIConstants.IMAGES_DIR + APPLICATION_ICON_FILE).getImage());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				PnmEventDistributor.generateEvent(EventManager.createEvent(EXIT_BUTTON, menuAttributes),
						getEventReceiver());
			}
		});

		siteModeButton.setToolTipText("Open a tab for a site");
		siteModeButton.addActionListener(e -> openTab(SubSystemType.SIMULCAST));
		singleDeviceModeButton.setToolTipText("Open a tab for a single device");
		singleDeviceModeButton.addActionListener(e -> openTab(SubSystemType.SS_SWDLSITE));
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(siteModeButton);
		toolBar.add(singleDeviceModeButton);

		tabs.addTab(SUMMARY, SummaryAdapter.getInstance().getView());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(new BottomBarPanel(), BorderLayout.SOUTH);
		setSize(1200, 800);
		setLocationRelativeTo(null);
	}

	/**
	 * Installs the menu bar; its events go to the listener with the attributes.
	 */
	public void createMenuBar(PnmActiveObject listener, Object[] attributes) {
		menuAttributes = attributes;
		if (null == menu) {
			menu = new SwdlCentMenu(this);
			menu.addListener(listener, attributes);
			setJMenuBar(menu);
		} else {
			menu.resetListener(listener, attributes);
		}
	}

	public void showWindow() {
		SwingUtilities.invokeLater(() -> {
			setVisible(true);
			toFront();
		});
	}

	private void openTab(SubSystemType type) {
		try {
			addNewTab(OperationsManager.instance().getNextOpId(), type);
		} catch (Exception e) {
			SwdlLogger.error(FILE, "Cannot open a tab: " + e);
		}
	}

	/**
	 * Opens a tab for a site of the given type, or for a single device (SS_SWDLSITE).
	 */
	public void addNewTab(Integer operationId, SubSystemType type) {
		synchronized (tabList) {
			if (tabList.size() >= MAX_CONNECTED_TABS) {
				JOptionPane.showMessageDialog(this, "SWDL does not support more than " + MAX_CONNECTED_TABS
						+ " tabs!", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		MultisiteAdapter adapter = MultisiteAdapterFactory.createMultiSiteAdapter(operationId, type);
		boolean singleDevice = SubSystemType.SS_SWDLSITE == type;
		if (!singleDevice) {
			adapter.changeOperationSetupPanel(type);
		}
		Tab tab = new Tab(operationId, (Component) adapter.getMainPanel(),
				singleDevice ? GOTOSINGLEDEVMODE : GOTOSUBSYSMODE);
		tab.close.addActionListener(e -> closeTab(tab));
		synchronized (tabList) {
			tabList.add(tab);
		}
		SwingUtilities.invokeLater(() -> {
			tabs.addTab(null, tab.panel);
			int index = tabs.indexOfComponent(tab.panel);
			tabs.setTabComponentAt(index, tab.header);
			tabs.setSelectedIndex(index);
			updateTabButtons();
		});
	}

	private void updateTabButtons() {
		boolean more;
		synchronized (tabList) {
			more = tabList.size() < MAX_CONNECTED_TABS;
		}
		siteModeButton.setEnabled(more);
		singleDeviceModeButton.setEnabled(more);
	}

	/**
	 * Closes the tab, after its system is disconnected; refused while an operation runs on it.
	 */
	private void closeTab(Tab tab) {
		MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(tab.operationId);
		GuiSWDLMode mode = adapter.getGuiMode();
		if (mode.getOperationPanel().isOperationRunning()) {
			mode.showWarning("An operation is in progress. Close the tab when it has finished.");
			return;
		}
		tab.close.setEnabled(false);
		Thread thread = new Thread(() -> {
			if (adapter.isConnectionInProgress()) {
				adapter.handleConnectCancel();
			} else if (mode.isConnected()) {
				adapter.handleDisconnect();
			}
			MultisiteAdapterFactory.markAdapterToRemove(tab.operationId);
			synchronized (tabList) {
				tabList.remove(tab);
			}
			SwingUtilities.invokeLater(() -> {
				tabs.remove(tab.panel);
				updateTabButtons();
			});
		});
		thread.setName("closeTab-" + thread.getName());
		thread.start();
	}

	private Tab getTab(Integer operationId) {
		synchronized (tabList) {
			for (Tab tab : tabList) {
				if (tab.operationId.equals(operationId)) {
					return tab;
				}
			}
		}
		return null;
	}

	/**
	 * @return the operation id of the tab shown, null for the summary
	 */
	public Integer getSelectedTabOperationId() {
		Component selected = tabs.getSelectedComponent();
		synchronized (tabList) {
			for (Tab tab : tabList) {
				if (tab.panel == selected) {
					return tab.operationId;
				}
			}
		}
		return null;
	}

	/**
	 * The tab's operation got a new id.
	 */
	public void updateOperationIdOnTabVector(Integer oldOperationId, Integer newOperationId) {
		Tab tab = getTab(oldOperationId);
		if (null != tab) {
			tab.operationId = newOperationId;
		}
	}

	public void setTabName(Integer operationId, String name) {
		Tab tab = getTab(operationId);
		if (null != tab) {
			SwingUtilities.invokeLater(() -> tab.title.setText(name));
		}
	}

	public void startConnecting(Integer operationId) {
		setConnecting(operationId, true);
	}

	public void stopConnecting(Integer operationId) {
		setConnecting(operationId, false);
	}

	private void setConnecting(Integer operationId, boolean connecting) {
		Tab tab = getTab(operationId);
		if (null != tab) {
			SwingUtilities.invokeLater(() -> {
				tab.progress.setIndeterminate(connecting);
				tab.progress.setToolTipText(connecting ? "Connecting..." : null);
			});
		}
	}

	/**
	 * The progress of the tab's operation; it is kept at once (handleOperationCompleted waits for
	 * it to reach 100).
	 */
	public void updateOperationProgress(Integer operationId, OperationStatus status) {
		Tab tab = getTab(operationId);
		if (null != tab) {
			tab.status = status;
			SwingUtilities.invokeLater(() -> {
				tab.progress.setValue(status.getValue());
				tab.progress.setToolTipText(status.toString());
			});
		}
	}

	/**
	 * @return the progress of the tab's operation (UNDEFINED at 0 when it has no tab)
	 */
	public OperationStatus getOperationStatus(Integer operationId) {
		Tab tab = getTab(operationId);
		return (null == tab) ? new OperationStatus() : tab.status;
	}

	public void setCancelOperationAvailable(Integer operationId, boolean available) {
		MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
		if (null != adapter) {
			adapter.setCancelOperationAvailable(available);
		}
	}

	public void setIPResolutionMenuItemsEnabled(boolean enabled) {
		enableMenuItems(enabled, LOADDNS, IP_STANDARD, RESETDNS);
	}

	public void setNetworkInterfaceMenuItemEnabled(boolean enabled) {
		enableMenuItems(enabled, NETWORKMGR);
	}

	public void setTransferSequentialSimultaneousMenuItemsEnabled(boolean enabled) {
		if (null != menu) {
			SwingUtilities.invokeLater(() -> {
				menu.m_sequentialTransfer.setEnabled(enabled);
				menu.m_simultaneousTransfer.setEnabled(enabled);
			});
		}
	}

	private void enableMenuItems(boolean enabled, String... names) {
		if (null != menu) {
			SwingUtilities.invokeLater(() -> {
				for (String name : names) {
					menu.enableMenuItem(name, enabled);
				}
			});
		}
	}
}
