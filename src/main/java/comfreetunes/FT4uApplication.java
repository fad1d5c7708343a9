/*
 * Starts the program and keeps one shared instance, created on first use, that owns the single
 * table model and the main window built around it. The window and any caller of getTableModel work
 * on the same rows.
 */
package comfreetunes;

import javax.swing.SwingUtilities;

/**
 * The program's start and the one place that holds its table model and main window.
 */
public class FT4uApplication {

	private static FT4uApplication instance = null;

	private final DownloadTableModel tableModel = new DownloadTableModel();
	private FreetunesFrame freetunesFrame = null;

	public static synchronized FT4uApplication getInstance() {
		if (instance == null) {
			instance = new FT4uApplication();
		}
		return instance;
	}

	public DownloadTableModel getTableModel() {
		return tableModel;
	}

	public FreetunesFrame getFreetunesFrame() {
		return freetunesFrame;
	}

	public static void main(String[] args) throws Exception {
		// invokeAndWait builds and shows the frame on the event thread before main returns, so
		// getFreetunesFrame gives null until then.
		SwingUtilities.invokeAndWait(() -> {
			FT4uApplication application = getInstance();
			application.freetunesFrame = new FreetunesFrame(application.tableModel);
			application.freetunesFrame.setVisible(true);
		});
	}

}
