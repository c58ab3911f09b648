// Stand-in for the maker's classifier library (not served): the role types of a terminology, with
// their domain and range kinds, parent roles and right identities, and the role modifiers.
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class OntylogSchema implements Serializable {
	/** The modifier names, indexed by modifier id; the same values as the service's RoleModifierEnum. */
	private static final String[] MODIFIERS = {"some", "all", "poss"};
	private static final int NONE = -1;

	// role gid -> {parent gid, domain kind gid, range kind gid, right identity gid}
	private HashMap fRoleTypes = new HashMap();

	public void addRoleType(String name, int gid, int parentGid, int domainKindGid, int rangeKindGid) {
		fRoleTypes.put(Integer.valueOf(gid), new int[] {parentGid, domainKindGid, rangeKindGid, NONE});
	}

	public void addRoleType(String name, int gid, int domainKindGid, int rangeKindGid) {
		addRoleType(name, gid, NONE, domainKindGid, rangeKindGid);
	}

	/** Makes role gid followed by roleGid imply role gid. */
	public void setRightIdentity(int gid, int roleGid) {
		roleType(gid)[3] = roleGid;
	}

	public void removeRoleType(int gid) {
		fRoleTypes.remove(Integer.valueOf(gid));
	}

	public int getRoleDomain(int gid) {
		return roleType(gid)[1];
	}

	public int getRoleRange(int gid) {
		return roleType(gid)[2];
	}

	public int getRightIdentity(int gid) {
		return roleType(gid)[3];
	}

	/** True when role sub is role sup or lies below it through parent roles. */
	public boolean isSubRole(int sub, int sup) {
		for (int r = sub; r != NONE; r = roleType(r)[0]) {
			if (r == sup)
				return true;
		}
		return false;
	}

	public int getIdForMod(String mod) {
		return Arrays.asList(MODIFIERS).indexOf(mod);
	}

	public String getNameForMod(int mod) {
		return MODIFIERS[mod];
	}

	private int[] roleType(int gid) {
		int[] type = (int[]) fRoleTypes.get(Integer.valueOf(gid));
		if (type == null)
			throw new IllegalArgumentException("No role type with gid: " + gid);
		return type;
	}
}
