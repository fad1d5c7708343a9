/*
 * Supplies the application's fixed version string, returned unchanged by getVersion.
 */
package com.Jalretra;

public class Version {
	
    public String getVersion(){
        	return "1.2.0.1";
    }    
    
}
