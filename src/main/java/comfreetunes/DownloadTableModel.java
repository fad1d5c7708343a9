package comfreetunes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of the result table, one DownloadEntry each. Searches add rows from their own thread.
 */
public class DownloadTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = {"Name", "Zeit", "Bewertung", "Aufrufe", "Quelle", "Format", "Link"};

	private final List<DownloadEntry> entries = new CopyOnWriteArrayList<DownloadEntry>();
	// Rating picture name -> its icon, loaded once.
	private final Map<String, Icon> icons = new HashMap<String, Icon>();

	public DownloadEntry getDownloadEntry(int row) {
		return entries.get(row);
	}

	/**
	 * The rows are there when this returns; only the table event goes to the event thread.
	 */
	public void addDownloadEntries(DownloadEntry[] downloadEntries) {
		entries.addAll(Arrays.asList(downloadEntries));
		SwingUtilities.invokeLater(this::fireTableDataChanged);
	}

	public void clear() {
		entries.clear();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	public Class<?> getColumnClass(int column) {
		return column == 2 ? Icon.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		DownloadEntry entry = entries.get(row);
		switch (column) {
		case 0: return entry.getSongName();
		case 1: return entry.getTime();
		case 2: return icons.computeIfAbsent(entry.getRating(), name -> new ImageIcon(getClass().getResource("/" + name)));
		case 3: return entry.getViews();
		case 4: return entry.getQuelle();
		case 5: return entry.hqVideoDa;
		default: return entry.getParameter();
		}
	}

}
