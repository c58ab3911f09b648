/*
 * Carries either a message or an array of CycleError values; each constructor leaves the other one
 * null.
 */
package com.eltelor.modularclassifier;

public class CycleException extends Exception{
    com.eltelor.mc.types.CycleError[] fCE;
    public CycleException(String message) {
        super(message);
    }

    public CycleException(com.eltelor.mc.types.CycleError[] ce){
	fCE = ce;
    }

    public com.eltelor.mc.types.CycleError[] getArrayOfCycleErrors(){
	return fCE;
    }
}
