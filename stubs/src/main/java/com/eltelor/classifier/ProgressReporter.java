// Stand-in for the maker's classifier library (not served): reports a classification's progress.
package com.eltelor.classifier;

public interface ProgressReporter {
	public void beginTask(String taskName, int totalWork);

	public void subTask(String taskName);

	public void worked(int amount);

	public void done();
}
