/*
 * Loads a gzip-compressed, serialized SerializedModularClassifier from any URL. It reads the
 * object once, on the first loadClassifier or loadConceptResolution call, and reuses the cached
 * object afterwards; getVersion returns null until then.
 */
package com.eltelor.modularclassifier.utils;

import com.eltelor.classifier.Classifier;
import com.eltelor.modularclassifier.ConceptResolution;
import com.eltelor.modularclassifier.SerializedModularClassifier;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class ClassifierLoaderFile implements ClassifierLoader
{
    private String fFileLocation;
    private java.net.URL fUrl;
    private SerializedModularClassifier fClassifier;
    
    public String getVersion()
    {
        if (fClassifier == null)
            return null;
        
        return fClassifier.getVersion();
    }
    
    
    public ClassifierLoaderFile(URL url)
    {
        fFileLocation = url.toString();
        fUrl = url;
    }

    public Classifier loadClassifier() throws Exception
    {
        loadFromFile();
        return fClassifier.getClassifier();
    }
    
    public ConceptResolution loadConceptResolution() throws Exception
    {
        loadFromFile();
        return fClassifier.getResolution();
    }

    /**
     * Skips reading when the object is already loaded. The URL stream is closed in finally even
     * when decompression or deserialization fails, and such a failure leaves fClassifier null so
     * that a later call retries.
     */
    private void loadFromFile() throws Exception
    {
        if (fClassifier == null)
        {
            InputStream in = fUrl.openStream();
            try
            {
                ObjectInputStream objectIn = new ObjectInputStream(new GZIPInputStream(in));
                fClassifier = (SerializedModularClassifier)objectIn.readObject();
                objectIn.close();
            }
            finally
            {
                in.close();
            }
        }
    }    
}
