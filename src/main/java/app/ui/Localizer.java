/*
 * Loads one language's key/value strings from asset files into a single shared Properties table
 * and looks translations up in it. load picks the first asset file whose name starts with the
 * language code, falling back to the default file, and translate returns the key itself when
 * nothing matches.
 */
package app.ui;

import android.content.res.Resources;

import com.valbenor.android.vip.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Localizer {
	private static Localizer instance = null;
    private Properties strings=null;
    private String languageCode="";
	private Resources resources;

	protected Localizer() {
    }	
	
    public static Localizer getInstance() {
        if(instance == null) {
        	instance = new Localizer();
        }
        return instance;
    }
    
	public void load(Resources res, String code) {
		// An empty code, or the code already loaded, returns at once; the code is recorded before
		// the files are read, so a repeat call with it returns early even after a read error.
		if(org.apache.commons.lang3.StringUtils.isEmpty(code) || languageCode.equals(code))
			return;
		languageCode = code;
		resources = res;
		String defLanguageFilePath=res.getString(R.string.localizationPath);
        String defaultFile=defLanguageFilePath+"/";
        defaultFile+=res.getString(R.string.defaultLocalizationFile);
        String fileToLoad=defaultFile;      
        try {
            String languageFiles[] = res.getAssets().list(defLanguageFilePath);
            for(String name:languageFiles) {
            	// E.g. code "de" matches a file named "de_DE.properties"; the first match in the
            	// asset listing wins.
            	if(name.startsWith(languageCode)) {
            		fileToLoad=defLanguageFilePath+"/"+name;
            		break;
            	}
            }
            // Cleared rather than merged, so keys from the previous language do not linger.
            if(strings==null)
            	strings = new Properties();
            else
            	strings.clear();
            InputStream is = res.getAssets().open(fileToLoad);
            strings.load(new InputStreamReader(is, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	public static String translate(String key) {
		String result = getInstance().strings != null? getInstance().strings.getProperty(key) : null;
		// A missing table or key returns the key, e.g. "common.button.ok" before any load.
		return result != null? result : key;
	}	
}
