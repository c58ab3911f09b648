// Stand-in for the maker's classifier library (not served): told of each definitional cycle, as a
// list of Object[] {SemConcept, Integer role gid, or -1 for a defined parent}.
package com.eltelor.classifier;

import java.util.ArrayList;

public interface CycleErrorHandler {
	public void handleCycle(ArrayList cycleList);
}
