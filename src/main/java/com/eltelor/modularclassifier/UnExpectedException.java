/*
 * Checked exception whose message comes from an UnexpectedError when built from one;
 * getUnexpectedError returns null for string-built instances.
 */
package com.eltelor.modularclassifier;

import com.eltelor.mc.types.UnexpectedError;

public class UnExpectedException extends Exception
{
  
    UnexpectedError fUE;
    public UnExpectedException (String msg)
    {
        super(msg);
    }
    
    public UnExpectedException (UnexpectedError ue)
    {
       super (ue.getMessage());
       fUE = ue;
    }
    
    public UnexpectedError getUnexpectedError()
    {
        return fUE;
    }
}
