package uk.co.welnovel.nre.data;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import uk.co.welnovel.nre.util.Logger;

public class SAXXMLParserTFL
{        
	private static final java.lang.String TAG = "SAXXMLParserTFL";

	// Keeps the last successfully parsed result; returned again if a later parse fails.
	private static List<TFLLineStatus> tflLineStatuses;

    /**
     * Returns the result of the last successful parse if this one fails, or null if none has
     * succeeded yet. The cached result is static, so all callers share it.
     */
    public static List<TFLLineStatus> parse(String xmlData) 
    { 
        try 
        { 
            SAXParserFactory spf = SAXParserFactory.newInstance();        
            SAXParser sp = spf.newSAXParser(); 
            XMLReader xr = sp.getXMLReader();

            // Never fetch external entities referenced by the document.
            xr.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity resolves to empty input, so no systemId is ever
                    // opened.
                    return new InputSource(new StringReader(""));
                }
            });
             
            /*
             * Create the Handler to handle each of 
             * the XML tags.
             */
            SAXXMLHandlerTFL handler = new SAXXMLHandlerTFL();
            xr.setContentHandler(handler); 
            xr.parse(new InputSource(new StringReader(xmlData)));  
            
          // The field is assigned only after the whole document has parsed, so a failure partway
          // through leaves the earlier result in place.
          tflLineStatuses = handler.getTFLLineStatus();
        } 
        catch(Exception ex)
        { 
        	Logger.e(TAG, "SAXXMLParser: parse() failed");
        	Logger.e(TAG, "ex = " + ex.getMessage());
        } 
         
        return tflLineStatuses; 

    } 
}
