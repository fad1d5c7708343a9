package comfreetunes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.Jalretra.Version;
import com.Jalretra.Youtube_Link;
import com.sun.net.httpserver.HttpServer;

import youtube.YoutubeStandIn;

/**
 * Drives the window that the program's start opens, against the video site stand-in.
 */
class FT4uApplicationTest {

	private static HttpServer standIn;
	private static FreetunesFrame frame;
	private static DownloadTableModel model;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server take a free port; the proxy properties below use whichever port
		// it got.
		standIn = YoutubeStandIn.start(0, Path.of("stubs/videos.txt"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
		FT4uApplication.main(new String[0]);
		frame = FT4uApplication.getInstance().getFreetunesFrame();
		model = FT4uApplication.getInstance().getTableModel();
	}

	@AfterAll
	static void stop() {
		frame.dispose();
		standIn.stop(0);
	}

	@Test
	void windowShowsVersion() {
		assertTrue(frame.isVisible());
		assertTrue(frame.getTitle().contains(new Version().getVersion()), frame.getTitle());
	}

	@Test
	void searchListsMatchingVideosButNoPlaylist() throws Exception {
		search("rock", 1);
		assertEquals(List.of("Rock am Ring Live", "Classic Rock Hymne", "Rock Ballade", "Punk Rock Konzert"), column(0));
		assertEquals(List.of("4:05", "3:58", "10:12", "2:47"), column(1));
		assertEquals(List.of("1.234", "56.789", "789", "3.210"), column(3));
		List<String> ratings = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		for (int row = 0; row < model.getRowCount(); row++) {
			ratings.add(model.getDownloadEntry(row).getRating());
			ids.add(model.getDownloadEntry(row).getSongID());
		}
		// Read from the entries because column 2 yields icons, not picture names.
		assertEquals(List.of("4_5_star.png", "3_star.png", "0_star.png", "2_5_star.png"), ratings);
		assertEquals(List.of("Ab3dE5gH7jK", "Bc4eF6hJ8kL", "Cd5fG7jK9lM", "Ef7hJ9lM1nP"), ids);
		assertEquals("Youtube", model.getValueAt(0, 4));
	}

	@Test
	void secondPageAndSearchesWithoutMatch() throws Exception {
		// The page ends with a channel result: a title without a video.
		search("rock", 2);
		assertEquals(List.of("Indie Rock Session", "Rock Gitarren Solo", "Hard Rock Cover", "Soft Rock Radio"), column(0));
		search("blues & rhythm", 1);
		assertEquals(List.of("Rhythm & Blues Nacht"), column(0));
		for (String text : new String[] {"rock polka", ""}) {
			search(text, 1);
			// The status text is posted later to the event thread, so the cursor wait in search is
			// not enough.
			waitFor(() -> frame.status.getText().equals("Keine Ergebnisse gefunden."));
			assertEquals(0, model.getRowCount());
		}
	}

	@Test
	void unreachableSiteShowsNoConnection() throws Exception {
		int closedPort;
		// Opening and then closing a socket gives a port where, most likely, nothing listens any
		// more, so the proxy connection fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			search("rock", 1);
			waitFor(() -> frame.status.getText().equals("Keine Verbindung zur Videoseite."));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
		}
	}

	@Test
	void downloadLinkIsMp4WhereTheSiteHasOneElseFlv() throws Exception {
		search("rock", 1);
		// The site's page for a video it no longer has holds no player arguments.
		new Youtube_Link().ytDLcreator("Zz9yX8wV7uT", 0);
		assertNull(model.getDownloadEntry(0).hqVideoDa);
		createLink(-1);
		assertEquals("Keine Zeile ausgewählt.", frame.status.getText());
		createLink(0);
		createLink(1);
		DownloadEntry mp4 = model.getDownloadEntry(0);
		DownloadEntry flv = model.getDownloadEntry(1);
		// Link creation runs on its own thread, so poll until both rows are filled.
		waitFor(() -> mp4.hqVideoDa != null && flv.hqVideoDa != null);
		assertEquals("MP4", mp4.hqVideoDa);
		assertTrue(mp4.getParameter().matches("http://youtube\\.com/get_video\\?video_id=Ab3dE5gH7jK&t=[a-z0-9]+&fmt=18"), mp4.getParameter());
		assertEquals("FLV", flv.hqVideoDa);
		assertTrue(flv.getParameter().matches("http://youtube\\.com/get_video\\?video_id=Bc4eF6hJ8kL&t=[a-z0-9]+"), flv.getParameter());
		// The site answers only a token that its watch page gave for this video.
		assertEquals(200, ((HttpURLConnection) new URL(flv.getParameter()).openConnection()).getResponseCode());
		// Lets the queued row update run before the cell is read.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("FLV", model.getValueAt(1, 5));
	}

	/**
	 * Types the search into the window and waits until the wait cursor is gone.
	 */
	private static void search(String text, int page) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.suchFeld.setText(text);
			frame.seite.setValue(page);
			frame.suchenButton.doClick();
		});
		// The frame sets the wait cursor when a search starts; a default cursor marks the search
		// as finished.
		waitFor(() -> frame.getCursor().getType() == Cursor.DEFAULT_CURSOR);
		// Flushes the table event queued after new rows were added.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static void createLink(int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if (row < 0) {
				frame.table.clearSelection();
			} else {
				frame.table.setRowSelectionInterval(row, row);
			}
			frame.linkButton.doClick();
		});
	}

	private static List<Object> column(int column) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < model.getRowCount(); row++) {
			values.add(model.getValueAt(row, column));
		}
		return values;
	}

	/**
	 * Polls up to 100 times, sleeping 100 ms each time, so about ten seconds. The condition is
	 * checked once more after the loop, so a condition met during the last sleep still passes.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

}
