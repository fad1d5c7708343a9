package com.Jalretra;

import comfreetunes.DownloadEntry;
import comfreetunes.FT4uApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds the download link for one video and writes it into the table row that ytDLcreator was
 * given.
 */
public class Youtube_Link {

	private String downloadLink = null;
	private String downloadLinkFLV = null;
	private int selRow = 0;
	
	public void ytDLcreator(String songID, int row)
	{
		// Stored before fetching because checkURL uses it to look up the DownloadEntry it updates.
		selRow = row;
		//replace spaces
		String ID = songID.replaceAll("\\s", "");
	    
		//Variablen definieren
        URL page = null;
        String Seite = "http://youtube.com/watch?v=" + ID;
        try 
        {
			page = new URL(Seite);
		} 
        catch (MalformedURLException e)
        {
			System.out.println("Bad URL: " + page);
		}
        URLConnection conn = null;
        StringBuffer buf = new StringBuffer();
    
        
     try {
    	//Verbindung anfragen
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
	        
	        //Video_id raussuchen
	        int startT = buf.indexOf("\"t\": \"");
	        int endT = buf.indexOf(", \"hl\":");
	        // The t value is the text between the t key and the hl key, with the key prefix
	        // stripped. If a marker is missing, substring throws, and the handler below reports it.
	        String gefundenT = buf.substring(startT, endT).replace("\"t\": \"", "");
	        int startID = buf.indexOf("\"video_id\": \"");
	        int endID = buf.indexOf(", \"l\": ");
	        String gefundenID = buf.substring(startID, endID);
	        String dlcreat = gefundenID + "&t=" + gefundenT;
	        // Quotes, spaces and commas are dropped and colons become '=', so "video_id": "abc"
	        // plus t value xyz" ends up as video_id=abc&t=xyz.
	        String Final = dlcreat.replace("\"", "").replace(":", "=").replace(" ", "").replace("sw=0.05", "").replace(",", "");
	        this.downloadLinkFLV = "http://youtube.com/get_video?" + Final;
	        this.checkURL();
	        
		} 
     catch (IOException | StringIndexOutOfBoundsException e) {
			System.out.println("IO Error:" + e.getMessage());
		}
	}

	/**
	 * Tries the fmt=18 variant first. A success status with a positive content length marks the row
	 * MP4 with that URL; otherwise the row gets the plain FLV link.
	 */
	private void checkURL() throws IOException 
	{
		// Create a URL
        URL download = new URL(this.downloadLinkFLV + "&fmt=18");
        
        HttpURLConnection connection = (HttpURLConnection) download.openConnection();
        connection.connect();

        // Check for valid content length.
        int contentLength = connection.getContentLength();
        if (connection.getResponseCode() / 100 != 2) 
        {
        	contentLength = -1;
        }
        connection.disconnect();

        System.out.println(contentLength);
        // getContentLength returns -1 when the length is unknown, so an error status and both
        // unknown and zero lengths fall back to FLV.
        if (contentLength < 1 || contentLength == -1) 
        {
        	DownloadEntry entry = FT4uApplication.getInstance().getTableModel().getDownloadEntry(selRow);
        	this.downloadLink = this.downloadLinkFLV;
			entry.hqVideoDa = "FLV";
			entry.setParameter(this.downloadLink);
        }
        else
        {
        	DownloadEntry entry = FT4uApplication.getInstance().getTableModel().getDownloadEntry(selRow);
			entry.hqVideoDa = "MP4";
			entry.setParameter(download.toString());
        }
	}
	
}
