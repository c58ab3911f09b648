// Stand-in for the maker's classifier library (not served): one role of a concept's definition,
// "concept -modifier role-> value" in a role group (0 for none).
package com.eltelor.classifier;

import java.io.Serializable;

public class SemRole implements Serializable {
	private int fSemConId;
	private int fId;
	private int fModifier;
	private SemConcept fValue;
	private int fRoleGroup;

	public SemRole(Integer conceptGid, int roleGid, int modifier, SemConcept value, String group) {
		fSemConId = conceptGid.intValue();
		fId = roleGid;
		fModifier = modifier;
		fValue = value;
		fRoleGroup = Integer.parseInt(group);
	}

	/** The gid of the concept whose definition holds this role. */
	public int getSemConId() {
		return fSemConId;
	}

	public int getId() {
		return fId;
	}

	public int getModifier() {
		return fModifier;
	}

	public SemConcept getValue() {
		return fValue;
	}

	public int getRoleGroup() {
		return fRoleGroup;
	}

	public void setRoleGroup(int group) {
		fRoleGroup = group;
	}
}
