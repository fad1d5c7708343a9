/*
 * Builds the main window around the shared table model and reacts to its two buttons. Searching
 * empties the rows, shows the wait cursor and hands the text and page number to Youtube_Searcher.
 * The link button reads the selected row's song id on the event thread, then runs Youtube_Link on
 * a new thread and has the event thread repaint that row. The status messages are posted to the
 * event thread, so code on any thread may call them.
 */
package comfreetunes;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import com.Jalretra.Version;
import com.Jalretra.Youtube_Link;
import com.Jalretra.Youtube_Searcher;

/**
 * The main window: search text, page, the result table and a status line.
 */
public class FreetunesFrame extends JFrame {

	/**
	 * Package-visible so the test in this package can type into these fields and click them.
	 */
	final JTextField suchFeld = new JTextField(25);
	/**
	 * Starts at 1 and allows 1 to 999; its value is an Integer, which the cast in search relies
	 * on.
	 */
	final JSpinner seite = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
	final JButton suchenButton = new JButton("Suchen");
	final JButton linkButton = new JButton("Download-Link");
	final JLabel status = new JLabel(" ");
	final JTable table;
	private final DownloadTableModel tableModel;

	public FreetunesFrame(DownloadTableModel tableModel) {
		super("Video-Suche " + new Version().getVersion());
		this.tableModel = tableModel;
		table = new JTable(tableModel);
		table.setRowHeight(20);

		JPanel suche = new JPanel();
		suche.add(new JLabel("Suche:"));
		suche.add(suchFeld);
		suche.add(new JLabel("Seite:"));
		suche.add(seite);
		suche.add(suchenButton);
		suche.add(linkButton);
		suchenButton.addActionListener(e -> search());
		linkButton.addActionListener(e -> createLink());

		add(suche, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 450);
	}

	private void search() {
		tableModel.clear();
		status.setText(" ");
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new Youtube_Searcher(suchFeld.getText(), null, (Integer) seite.getValue());
	}

	private void createLink() {
		int row = table.getSelectedRow();
		// getSelectedRow gives -1 when nothing is selected.
		if (row < 0) {
			status.setText("Keine Zeile ausgewählt.");
			return;
		}
		String songID = tableModel.getDownloadEntry(row).getSongID();
		new Thread(() -> {
			// The row index goes along with the id so the result lands in that row. The repaint is
			// queued to the event thread because this code runs on the new thread.
			new Youtube_Link().ytDLcreator(songID, row);
			SwingUtilities.invokeLater(() -> tableModel.fireTableRowsUpdated(row, row));
		}).start();
	}

	public void noResultsMessage() {
		showStatus("Keine Ergebnisse gefunden.");
	}

	public void noConnectionMessage() {
		showStatus("Keine Verbindung zur Videoseite.");
	}

	private void showStatus(String text) {
		SwingUtilities.invokeLater(() -> status.setText(text));
	}

}
