/*
 * Serializable holder that bundles a Classifier, its ConceptResolution and a version string, so
 * that the loaders can read all three from one gzip-compressed object stream. The fields are set
 * either by the three-argument constructor or by the setters.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.Classifier;

import java.io.Serializable;

public class SerializedModularClassifier implements Serializable
{
    private Classifier fClassifier;
    private ConceptResolution fResolution;
    private String fVersion;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public SerializedModularClassifier()
    {
    }

    public SerializedModularClassifier(Classifier classifier, 
                                       ConceptResolution resolution,
                                       String version)
    {
        fClassifier = classifier;
        fResolution = resolution;
        fVersion = version;
    }

    public Classifier getClassifier()
    {
        return fClassifier;
    }
    
    public void setClassifier(Classifier classifier)
    {
        fClassifier = classifier;
    }

    public ConceptResolution getResolution()
    {
        return fResolution;
    }
    
    public void setResolution(ConceptResolution resolution)
    {
        fResolution = resolution;
    }

    public String getVersion()
    {
        return fVersion;
    }
    
    public void setVersion(String v)
    {
        fVersion = v;
    }
}
