// Stand-in for the maker's classifier library (not served): a concept's definition (kind,
// primitive flag, defined parents and roles) and, once classified, its direct supers and subs.
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class SemConcept implements Serializable {
	/** The classifier that the concepts being classified belong to. */
	public static Classifier classifier;

	private Integer fGid;
	private int fKind;
	private boolean fPrimitive;
	private ArrayList fDefSups = new ArrayList();
	private ArrayList fDefRoles = new ArrayList();
	private transient ArrayList fDirSups = new ArrayList();
	private transient ArrayList fDirSubs = new ArrayList();

	public SemConcept(Integer gid) {
		fGid = gid;
	}

	public Integer gid() {
		return fGid;
	}

	public void setKind(int kindGid) {
		fKind = kindGid;
	}

	public void setPrimitive(boolean primitive) {
		fPrimitive = primitive;
	}

	public boolean isPrimitive() {
		return fPrimitive;
	}

	public void addDefSup(SemConcept sup) {
		fDefSups.add(sup);
	}

	public ArrayList getDefSups() {
		return fDefSups;
	}

	public void addDefRole(SemRole role) {
		fDefRoles.add(role);
	}

	public ArrayList getDefRoles() {
		return fDefRoles;
	}

	public ArrayList getDirSups() {
		return fDirSups;
	}

	public ArrayList getDirSubs() {
		return fDirSubs;
	}

	void setDirect(ArrayList sups, ArrayList subs) {
		fDirSups = sups;
		fDirSubs = subs;
	}

	/** The primitive concepts of its normal form: itself if primitive, and those of each defined parent. */
	HashSet primitiveAncestors() {
		HashSet prims = new HashSet();
		if (fPrimitive)
			prims.add(this);
		for (Iterator iter = fDefSups.iterator(); iter.hasNext();)
			prims.addAll(((SemConcept) iter.next()).primitiveAncestors());
		return prims;
	}

	/**
	 * The roles of its normal form, as new SemRole objects: its defined roles and those inherited
	 * from its defined parents, each keeping the concept and group it was defined in, ordered by both.
	 */
	public ArrayList getCompRoles() {
		ArrayList roles = new ArrayList();
		addCompRoles(roles, new HashSet());
		Collections.sort(roles, Comparator.comparingInt(SemRole::getSemConId).thenComparingInt(SemRole::getRoleGroup));
		return roles;
	}

	private void addCompRoles(ArrayList roles, HashSet seen) {
		if (!seen.add(fGid))
			return;
		for (Iterator iter = fDefRoles.iterator(); iter.hasNext();) {
			SemRole r = (SemRole) iter.next();
			roles.add(new SemRole(fGid, r.getId(), r.getModifier(), r.getValue(), Integer.toString(r.getRoleGroup())));
		}
		for (Iterator iter = fDefSups.iterator(); iter.hasNext();)
			((SemConcept) iter.next()).addCompRoles(roles, seen);
	}
}
