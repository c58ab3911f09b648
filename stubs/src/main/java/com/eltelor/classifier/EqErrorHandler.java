// Stand-in for the maker's classifier library (not served): told of each new concept that is
// equivalent to another concept.
package com.eltelor.classifier;

public interface EqErrorHandler {
	public void handleEq(int firstGid, int secondGid);
}
