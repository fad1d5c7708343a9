/*
 * Runs a search-results page request on a background thread and turns the returned HTML into table
 * rows. The constructor encodes the query, stores it with the page number and starts a thread
 * whose run method builds the results URL and hands it to executeSearch. executeSearch reads the
 * whole page, cuts out playlist blocks, then splits the text on fixed markup markers, one pass per
 * field, filling one DownloadEntry per result. Each rating goes through ratingStarCreator, which
 * leaves its answer in the shared ratingStar field. The finished entries go into the application's
 * table model, and the frame cursor and messages are updated.
 */
package com.Jalretra;

import comfreetunes.DownloadEntry;
import comfreetunes.FT4uApplication;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

public class Youtube_Searcher implements Observer, Runnable {

	private String suchText = null;
	private String suchThema = null;
	/**
	 * Page number appended to the query string by run.
	 */
	private Integer pageSeite = null;
	/**
	 * Written by ratingStarCreator and read by executeSearch right after, per result. It is never
	 * reset, so its value carries over between results.
	 */
	private String ratingStar = null;
	private Integer imageRating = 0;
	private String songRating = null;
	private String songRating2 = null;
	
	public void run()
	{           
	   if(suchText != null)
	   {
			//Variablen definieren
			URL page = null;
			
			try 
			{
		    	// Create a URL for the desired page	
				page = new URL("http://youtube.de/results?search_query="+suchText+"&page="+this.pageSeite);
				System.out.println(page);
				this.executeSearch(page);
			} 
			catch (MalformedURLException exception) 
			{
				// page is still null when URL construction fails, so this prints "Bad URL: null".
				System.out.println("Bad URL: " + page);
			}
		}
	}
	
	/**
	 * The search text is URL-encoded for the query string, so spaces become '+'. A null suchText
	 * throws here before any thread starts. The thread is started last so that run sees every
	 * field already set.
	 */
	public Youtube_Searcher(String suchText, String suchThema, Integer pageseite)
	{
		//Suchtext kodieren
		suchText = URLEncoder.encode(suchText, StandardCharsets.UTF_8);
		this.suchText = suchText;
		this.suchThema = suchThema;
		this.pageSeite = pageseite;
		
        Thread thread = new Thread(this);
        thread.start();

	}

	/**
	 * Each test runs on its own, so the last matching one decides; "4.5" gives "4_5_star.png". A
	 * rating that matches none leaves ratingStar as the previous result set it, or null if no
	 * result has set it yet.
	 */
	private void ratingStarCreator(String Rating)
	{
			
			if(Rating.equals("5.0"))
			{
				ratingStar = "5_star.png";
			}
			if(Rating.equals("4.5"))
			{
				ratingStar = "4_5_star.png";
			}
			if(Rating.equals("4.0"))
			{
				ratingStar = "4_star.png";
			}
			if(Rating.equals("3.5"))
			{
				ratingStar = "3_5_star.png";
			}
			if(Rating.equals("3.0"))
			{
				ratingStar = "3_star.png";
			}
			if(Rating.equals("2.5"))
			{
				ratingStar = "2_5_star.png";
			}
			if(Rating.equals("2.52.5"))
			{
				ratingStar = "2_5_star.png";
			}
			if(Rating.equals("2.0"))
			{
				ratingStar = "2_star.png";
			}
			if(Rating.equals("1.5"))
			{
				ratingStar = "1_5_star.png";
			}
			if(Rating.equals("1.0"))
			{
				ratingStar = "1_star.png";
			}
			if(Rating.equals("0.5"))
			{
				ratingStar = "0_5_star.png";
			}
			if(Rating.equals("noRating"))
			{
				ratingStar = "0_star.png";
			}
			if (Rating.contains("no-rating"))
			{
				ratingStar = "0_star.png";
			}
			System.out.println(ratingStar);
	}
	
	private void executeSearch(URL page)
	{
		 //Variablen definieren
        URLConnection conn = null;
        // Holds the whole response, each line followed by a newline, so the markers below can be
        // searched across line breaks.
        StringBuffer buf = new StringBuffer();
    
        String[] RatingStart = null;
        String[] RatingEnd = null;
        
        String[] nameStart = null;
        String[] nameEnd = null;
        
        String[] TimeStart = null;
        String[] timeEnd = null;
        
        String[] IDStart = null;
        String[] IDEnd = null;
        
        String[] viewStart = null;
        String[] viewEnd = null;
        
        String[] ImageURLStart = null;
        String[] ImageURLEnd = null;
        
		String songName = null;
		String runtime = null;
		String songID = null;
		
		
		
	try 
	{
    	//verbindung anfragen und zeilen auslesen
			conn = page.openConnection();
			conn.connect();
	        System.out.println("Verbindung geöffnet ...");
	        InputStreamReader in = new InputStreamReader(conn.getInputStream());
	        BufferedReader data = new BufferedReader(in);
	        String line;
	        
	        //Zeilen auslesen
	        System.out.println("lese Daten ...");
	        while ((line = data.readLine()) != null) {
	        	buf.append(line + "\n");  
	            }
	        data.close();
	        
	        // Drops the first character of the page. An empty response makes this throw
	        // StringIndexOutOfBoundsException, which the IOException handler below does not catch.
	        String Website = buf.substring(1);
	        
	        //Entferne Playlist-Werte
	        
	        if(Website.contains("playlist-entry"))
	        {
	        	// Each part after the first begins inside a playlist block. Its text up to the
	        	// clear-list marker is removed from the whole page, every copy at once, so
	        	// playlist markup adds no time, name or ID markers.
	        	String[] playlistStart = Website.split("<div class=\"playlist-entry\">");
	        	for (int i = 1  ; i < playlistStart.length ; i++ )
		        {
	        		String[] playlistEnd = playlistStart[i].split("<div class=\"playlist-clear-list-left\"></div>");
	        		Website = Website.replace(playlistEnd[0], "");
		        }
	        }
	        
	        //TIME
	        TimeStart = Website.split("<div class=\"video-time\"><span id=\"video-run-time-");
	        
	        //Download-entries erstellen
	        DownloadEntry[] downloadEntries = new DownloadEntry[TimeStart.length - 1];
	    
	        // The number of time markers fixes the array size. Every later loop writes
	        // downloadEntries[i-1] and stops at that size, so extra name, rating, ID, view or image
	        // matches are skipped. Fewer matches leave fields unset.
	        for (int i = 1  ; i < TimeStart.length ; i++ )
	        {

		       	timeEnd = TimeStart[i].split("<div class=\"video-main-content\"");
		       	// Takes the five characters starting at offset 13. A shorter time picks up the
		       	// following '<', which the next line strips: "3:45<" becomes "3:45".
		       	runtime = timeEnd[0].substring(13, 18);
		       	System.out.println(runtime);
		       	
		       	downloadEntries[i-1] = new DownloadEntry();
		       	downloadEntries[i-1].setTime(runtime.replace("<", ""));
		       	downloadEntries[i-1].setQuelle("Youtube");
	        }
		        
	        //URL
	        for (int i = 1  ; i < TimeStart.length ; i++ )
	        {
	        	URL entryUrl = new URL("http://www.music-downloader.example");
	           	downloadEntries[i-1].setUrl(entryUrl);
	        }
	        
	        //NAME
	        nameStart = Website.split("rel=\"nofollow\"><img title=\"");
		       
	        for (int i = 1  ; i < nameStart.length && i < TimeStart.length ; i++ )
	        {
		       	// The name is the title attribute text, ending at the whitespace before the src
		       	// attribute.
		       	nameEnd = nameStart[i].split("\"    src=\"");
		       	songName = nameEnd[0];
		       	System.out.println(songName);
		       	
		       	downloadEntries[i-1].setSongName(songName);
	        }
	        
			 	//RATING
		        RatingStart = Website.split("class=\"video-rating-grid \">");
		        
		        for (int i = 1  ; i < RatingStart.length && i < TimeStart.length ; i++ )
		        {
		        	int startRating = 0;
		        	int endRating = 0;
		        
		        	RatingEnd = RatingStart[i].split("<div class=\"video-clear-list-left\"></div>");
		        	
		        	// Only results with a rating sprite are parsed; the value sits between the
		        	// sprite class prefix and the title attribute, so "ratingVS-4.5" yields "4.5".
		        	if(RatingEnd[0].contains("master-sprite ratingVS ratingVS"))
		        	{

		        		startRating = RatingEnd[0].indexOf("<button class=\"master-sprite ratingVS ratingVS-");
			       	    endRating = RatingEnd[0].indexOf("\" title=\"");
			       	    songRating = RatingEnd[0].substring(startRating, endRating).replace("<button class=\"master-sprite ratingVS ratingVS-", "");	      
			       	    ratingStarCreator(songRating);
		        	}
		        	else
		        	{
		        		// A result without a rating sprite shows zero stars.
		        		ratingStar = "0_star.png";
		        	}
		       		
		       	    downloadEntries[i-1].setRating(ratingStar);
		        }
		       
	        //Suchtext(unnötig)
		       
	        for (int i = 1  ; i < TimeStart.length ; i++ )
	        {
		       	downloadEntries[i-1].setSongBlack("Unbekannt");
	        }
	        
	        //SongID
	        IDStart = Website.split("<a id=\"add-to-quicklist-");
		       
	        for (int i = 1  ; i < IDStart.length && i < TimeStart.length ; i++ )
	        {
		       	IDEnd = IDStart[i].split("ql=\"");
		       	// The ID is the first 11 characters after the quicklist marker; a shorter
		       	// remainder throws StringIndexOutOfBoundsException.
		       	songID = IDEnd[0].substring(0, 11);
		       	System.out.println(songID);
		       	
		       	downloadEntries[i-1].setSongID(songID);
	        }
		       
	       //Views
	        String view = null;
	        int viewEndIndex = 0;
	        viewStart = Website.split("class=\"video-view-count\">");
		       
	        for (int i = 1  ; i < viewStart.length && i < TimeStart.length ; i++ )
	        {
		       	viewEnd = viewStart[i].split("<span class=\"video-username\">");
		       	viewEndIndex = viewEnd[0].indexOf("</span>");
		       	// The count is the text before the closing span, with the words "Aufrufe" or
		       	// "Views" and all whitespace removed, so "1.234 Aufrufe" becomes "1.234".
		       	view = viewEnd[0].substring(0, viewEndIndex).replace("Aufrufe", "").replace("Views", "").replaceAll("\\s", "");
		       	System.out.println(view);
		       	
		       	downloadEntries[i-1].setViews(view);
	        }
	       
	        //Imageurl
    	 	String ImageURL = null;
 	    	int imageStart = 0;
 		   
 	    	ImageURLStart = Website.split("this.parentNode.getAttribute");
	       
             for (int i = 1  ; i < ImageURLStart.length && i < TimeStart.length ; i++ )
             {

    		       	ImageURLEnd = ImageURLStart[i].split("default.jpg', '");
    		       	imageStart = ImageURLEnd[0].indexOf("http://");
    		       	ImageURL = ImageURLEnd[0].substring(imageStart, ImageURLEnd[0].length());
    		       	
    		       	System.out.println(ImageURL);
            
    		       	downloadEntries[i-1].setImageURL(ImageURL+"default.jpg");
             }

	        // Row count taken before adding, so an unchanged count afterwards means no entries
	        // were added.
	        int rowcount = FT4uApplication.getInstance().getTableModel().getRowCount();
			  
	        FT4uApplication.getInstance().getTableModel().addDownloadEntries(downloadEntries);
	    
			// The cursor is reset on success here and on connection failure in the handler below.
			FT4uApplication.getInstance().getFreetunesFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        
			if(rowcount == FT4uApplication.getInstance().getTableModel().getRowCount())
	        {
	        	FT4uApplication.getInstance().getFreetunesFrame().noResultsMessage();
	        }
			
		}
		catch (IOException e) 
		{
			//para hier verbindungsfehler anzeigen
			FT4uApplication.getInstance().getFreetunesFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Any IOException from connecting or reading ends up here, after the cursor is
			// restored, so the user sees a connection message instead of results.
			FT4uApplication.getInstance().getFreetunesFrame().noConnectionMessage();
			
			System.out.println("IO Error:" + e.getMessage());
		}
	}

	public void update(Observable observable, Object arg) {
	}
	
}
