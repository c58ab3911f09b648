/*
 * Loads a gzip-compressed, Java-serialized SerializedModularClassifier for one namespace from the
 * DTS_CLASSIFIER_GRAPH table. The first call to loadClassifier or loadConceptResolution runs the
 * query and caches the result, so later calls in either order reuse it without touching the
 * database. getVersion returns null until one of those calls has run.
 */
package com.eltelor.modularclassifier.utils;

import com.eltelor.classifier.Classifier;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.modularclassifier.ConceptResolution;
import com.eltelor.modularclassifier.SerializedModularClassifier;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;

import oracle.sql.BLOB;

public class ClassifierLoaderDatabase implements ClassifierLoader
{
    private ConnectionParams fCP;
    private SerializedModularClassifier fClassifier;
    private String fKBId;
    
    public String getVersion()
    {
        if (fClassifier == null)
            return null;
        
        return fClassifier.getVersion();
    }
    
    
    public ClassifierLoaderDatabase(ConnectionParams cp, String knowledge_base_identifier)
    {
        fCP = cp;
        fKBId = knowledge_base_identifier;
    }
    
    /*
     * @see com.eltelor.modularclassifier.utils.ClassifierLoader#loadClassifier()
     */
    public Classifier loadClassifier() throws Exception
    {
        loadFromDatabase();
        return fClassifier.getClassifier();
    }

    /*
     * @see com.eltelor.modularclassifier.utils.ClassifierLoader#loadConceptResolution()
     */
     public ConceptResolution loadConceptResolution() throws Exception
     {
          loadFromDatabase();
         return fClassifier.getResolution();
     }
      
     /**
      * Does nothing once fClassifier is set. Otherwise it queries by namespace id and throws if no
      * row matched, leaving fClassifier null so that the next call queries again.
      */
     private void loadFromDatabase() throws Exception 
     {
        if (fClassifier == null)
         {
                Connection connection = SQL.getConnection(fCP);
                try
                {
                    PreparedStatement statement = connection.prepareStatement("Select SERIALIZED_CLASSIFIER from DTS_CLASSIFIER_GRAPH " +
                            "where NAMESPACE_ID = ?");
                    statement.setString(1, fKBId);
    
                    ResultSet resultSet = statement.executeQuery();
                
                    // Each matching row is deserialized in turn, so when several rows share the
                    // namespace the last one read is kept.
                    while (resultSet.next())
                    {
                        InputStream stream = null;
                    
                        // For type "oracle" the column is read through the Oracle BLOB class; all
                        // other types use the standard JDBC binary stream.
                        if (fCP.getType().equals("oracle"))
                        {
                            BLOB serializedClassifier = (BLOB) resultSet.getBlob(1);
                            stream = serializedClassifier.getBinaryStream();
                        }
                        else
                        {
                             stream = resultSet.getBinaryStream(1);
                        }
                
                        // The column holds gzip data wrapping a Java object stream, the same
                        // format that ClassifierLoaderFile reads.
                        ObjectInputStream objectIn = new ObjectInputStream(new GZIPInputStream(stream));
                        fClassifier = (SerializedModularClassifier)objectIn.readObject();
                        objectIn.close();
                    }
                
                    if (fClassifier == null)
                    {
                        throw new Exception("No classifier was found in the database for namespace: " + fKBId);
                    }
                    resultSet.close();
                    statement.close();
                }
                finally
                {
                    // Runs even when the query, the deserialization or the not-found check throws.
                    connection.close();
                }
         }
     }
}
