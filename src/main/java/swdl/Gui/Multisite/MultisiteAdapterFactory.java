package swdl.Gui.Multisite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import swdl.ConsoleSwdl;
import swdl.Discriminator.DiscrButtonDisplay;
import swdl.Discriminator.DiscrFileManager;
import swdl.Discriminator.DiscrValidate;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlLogger;

/**
 * Keeps the MultisiteAdapter of each tab (and of the command line program, id 0) under the id of
 * its current operation; the id changes on every Start and every disconnect. Each adapter
 * receives the validation, button state and software depot events of the DiscriminatorCtrl.
 */
public final class MultisiteAdapterFactory {

	private static final String FILE = "MultisiteAdapterFactory";

	/** The id of the console program's adapter. */
	private static final int CONSOLE_OPERATION_ID = 0;

	/**
	 * The current operation id of each connected system, by its key (site key or device IP).
	 */
	public static final Map<String, Integer> SystemKeyToOperationId = new ConcurrentHashMap<String, Integer>();

	private static final Map<Integer, MultisiteAdapter> adapters = new HashMap<Integer, MultisiteAdapter>();

	/** Shows the File Manager's messages and questions when no console adapter is in use. */
	private static MultisiteAdapter fileManagerAdapter;

	private MultisiteAdapterFactory() {
	}

	/**
	 * Makes the adapter of a new tab (or of the console program); an adapter kept under the same
	 * id is replaced.
	 */
	public static synchronized MultisiteAdapter createMultiSiteAdapter(int operationId, SubSystemType type) {
		MultisiteAdapter adapter = new MultisiteAdapter(operationId, type);
		MultisiteAdapter replaced = adapters.put(operationId, adapter);
		if (null != replaced) {
			DiscriminatorCtrl.instance().deregisterStatusCb(replaced);
		}
		DiscriminatorCtrl.instance().registerStatusCb(new DiscrValidate(), adapter, null);
		DiscriminatorCtrl.instance().registerStatusCb(new DiscrButtonDisplay(), adapter, null);
		DiscriminatorCtrl.instance().registerStatusCb(new DiscrFileManager(), adapter, null);
		SwdlLogger.debug(FILE, "created the adapter of operation " + operationId + ", type " + type);
		return adapter;
	}

	/**
	 * @return the adapter of the operation, null when none has that id
	 */
	public static synchronized MultisiteAdapter getMultiSiteAdapter(Integer operationId) {
		MultisiteAdapter adapter = adapters.get(operationId);
		if (null == adapter) {
			SwdlLogger.warn(FILE, "No adapter for operation " + operationId);
		}
		return adapter;
	}

	/**
	 * The adapter's operation got a new id.
	 */
	public static synchronized void changeMultiSiteAdapterOperationId(Integer oldOperationId, Integer newOperationId) {
		MultisiteAdapter adapter = adapters.remove(oldOperationId);
		if (null != adapter) {
			adapters.put(newOperationId, adapter);
		} else {
			SwdlLogger.warn(FILE, "No adapter for operation " + oldOperationId + " to move to " + newOperationId);
		}
	}

	/**
	 * The adapter is no longer used (its tab is closed); its id may be used again.
	 */
	public static synchronized void markAdapterToRemove(int operationId) {
		MultisiteAdapter adapter = adapters.remove(operationId);
		if (null != adapter) {
			DiscriminatorCtrl.instance().deregisterStatusCb(adapter);
		}
	}

	/**
	 * @return the adapters in use
	 */
	public static synchronized Collection<MultisiteAdapter> getMultisiteAdapters() {
		return new ArrayList<MultisiteAdapter>(adapters.values());
	}

	/**
	 * @return the adapter the File Manager reports through: the console program's adapter in
	 *         console mode, else one that shows the main window's dialogs
	 */
	public static synchronized MultisiteAdapter getFileManagerAdapter() {
		if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
			MultisiteAdapter console = adapters.get(CONSOLE_OPERATION_ID);
			return (null != console) ? console : createMultiSiteAdapter(CONSOLE_OPERATION_ID, SubSystemType.CONSOLE);
		}
		if (null == fileManagerAdapter) {
			fileManagerAdapter = new MultisiteAdapter(CONSOLE_OPERATION_ID, SubSystemType.UNKNOWN_SUBSYSTEMTYPE);
		}
		return fileManagerAdapter;
	}
}
