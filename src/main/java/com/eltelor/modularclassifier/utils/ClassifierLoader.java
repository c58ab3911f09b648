package com.eltelor.modularclassifier.utils;

import com.eltelor.classifier.Classifier;
import com.eltelor.modularclassifier.ConceptResolution;

/**
 * 
 * Interface declaration for objects that can load serialized
 * classifiers.
 */
public interface ClassifierLoader
{
    /**
     * The shown implementations return null here until one of the load methods has run.
     */
    public String getVersion();
    public abstract Classifier loadClassifier() throws Exception;    
    public abstract ConceptResolution loadConceptResolution() throws Exception;    
}
