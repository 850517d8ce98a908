/*
 * Common SAX handler for the app's XML parsers. It times a whole document, and single elements
 * through protected helpers, logging under the subclass's simple name. It logs parse warnings and
 * errors before handing them to DefaultHandler. It can also collect element text: a subclass calls
 * startBuffering when a text element opens and getBufferContent when it closes, and characters
 * appends only while a buffer exists.
 */
package be.lorrifen.letsgo.db.xml;

import android.util.Log;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseParser extends DefaultHandler{

    /**
     * A constant switch; when false, each timing method does nothing and only the error logging
     * and buffering remain.
     */
    private static final boolean calculateDuration = true;

    private long startElement = 0;
    private long totalElement = 0;
    private int elements = 0;
    private long start;

    /****************************************************************************************************
     *                                        Logging
     ********************************************************************************************************/

    @Override
    public void startDocument() throws SAXException {

        if(calculateDuration) {
            start = System.currentTimeMillis();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        if(calculateDuration) {
            long end = System.currentTimeMillis();

            // Milliseconds held as a float, so dividing by 1000 keeps the fraction: 2500 ms logs
            // as 2.5 seconds.
            float deltaTime = end - start;
            Log.d(getClass().getSimpleName(), "Duration : " + deltaTime / 1000 + " seconds");
        }
    }

    protected void startElementTimer() {
        if(calculateDuration) {
            startElement = System.currentTimeMillis();
            elements++;
        }
    }

    protected void logStep(String description) {
        if(calculateDuration) {
            // Measures from the same mark as endElementTimer but adds nothing to the total, so it
            // can be called several times within one element.
            long delay = System.currentTimeMillis() - startElement;
            Log.d(getClass().getSimpleName(), description + " : " + delay / 1000.0 + " s");
        }
    }

    protected void endElementTimer(String description) {
        if(calculateDuration) {
            long delay = System.currentTimeMillis() - startElement;
            Log.d(getClass().getSimpleName(), description + " : " + delay / 1000.0 + " s");
            totalElement += delay;
        }
    }

    protected void logMeanTime() {
        if(calculateDuration) {
            // Divides longs in milliseconds, which truncates before the conversion: 7 ms over 2
            // elements gives 3 ms, logged as 0.003 s.
            Log.d(getClass().getSimpleName(), "Mean time : " + (totalElement / elements) / 1000.0 + " s");
        }
    }
    @Override
    public void warning(SAXParseException exception) throws SAXException {
        Log.w(getClass().getSimpleName(), "Warning when parsing this XML !", exception);
        // DefaultHandler ignores warnings and recoverable errors, so parsing continues after these
        // are logged.
        super.warning(exception);
    }

    @Override
    public void error(SAXParseException exception) throws SAXException {
        Log.e(getClass().getSimpleName(), "Error when parsing this XML !", exception);
        super.error(exception);
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        Log.e(getClass().getSimpleName(), "Fatal error when parsing this XML !", exception);
        // DefaultHandler rethrows the exception here, which ends the parse.
        super.fatalError(exception);
    }

    /********************************************************************************************************
     *                                        File Buffering
     ********************************************************************************************************/

    private StringBuilder buffer = null;

    protected void startBuffering() {
        buffer = new StringBuilder();
    }

    protected void stopBuffering() {
        buffer = null;
    }

    /**
     * Returns an empty string when no buffer is active; passing true also ends buffering, so later
     * text is no longer kept.
     */
    protected String getBufferContent(boolean stopBuffering) {
        String s = buffer != null ? buffer.toString() : "";
        if(stopBuffering) stopBuffering();
        return s;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Outside a buffering span the text goes to DefaultHandler, which ignores it.
        if(buffer != null){
            buffer.append(ch, start, length);
        }else{
            super.characters(ch, start, length);
        }
    }
}
