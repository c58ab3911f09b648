// Stand-in for the maker's classifier library (not served): the new concepts of one
// classification, by gid.
package com.eltelor.classifier;

import java.util.Map;
import java.util.TreeMap;

public class LocalClassifierSpace {
	private TreeMap fConcepts = new TreeMap();

	public void addConcepts(Map concepts) {
		fConcepts.putAll(concepts);
	}

	public Map getConcepts() {
		return fConcepts;
	}
}
