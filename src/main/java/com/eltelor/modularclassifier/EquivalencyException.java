/*
 * Carries either a message or an array of EqError values, read back through getListOfEqErrors;
 * each constructor leaves the other one null.
 */
package com.eltelor.modularclassifier;

public class EquivalencyException extends Exception{
    com.eltelor.mc.types.EqError[] fEQErrors;
    public EquivalencyException(String message) {
        super(message);
    }

    public EquivalencyException(com.eltelor.mc.types.EqError[] ee){
	fEQErrors = ee;
    }

    public com.eltelor.mc.types.EqError[] getListOfEqErrors(){
	return fEQErrors;
    }
}
