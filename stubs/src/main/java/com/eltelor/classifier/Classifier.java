// Stand-in for the maker's classifier library (not served): holds a terminology's concepts and
// schema, and classifies new concepts against them by structural subsumption of normal forms.
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class Classifier implements Serializable {
	private OntylogSchema fSchema;
	// gid -> SemConcept of the loaded terminology
	private TreeMap fConcepts = new TreeMap();
	private transient LocalClassifierSpace fLocalSpace;
	private transient EqErrorHandler fEqErrorHandler;
	private transient CycleErrorHandler fCycleErrorHandler;

	public Classifier(OntylogSchema schema) {
		fSchema = schema;
	}

	public OntylogSchema getSchema() {
		return fSchema;
	}

	/** Adds a concept of the terminology. */
	public void addConcept(SemConcept concept) {
		fConcepts.put(concept.gid(), concept);
	}

	/** A concept of the terminology, or null for one that is not in it. */
	public SemConcept getConcept(Integer gid) {
		return (SemConcept) fConcepts.get(gid);
	}

	public LocalClassifierSpace getLocalSpace() {
		if (fLocalSpace == null)
			fLocalSpace = new LocalClassifierSpace();
		return fLocalSpace;
	}

	public void clearLocalClassifierSpace() {
		fLocalSpace = null;
	}

	public void setEqErrorHandler(EqErrorHandler handler) {
		fEqErrorHandler = handler;
	}

	public void setCycleErrorHandler(CycleErrorHandler handler) {
		fCycleErrorHandler = handler;
	}

	/**
	 * Reports each definitional cycle among the new concepts and stops there; else reports each new
	 * concept equivalent to another, and gives each new concept its direct supers and subs among all
	 * concepts.
	 */
	public void classifyLocalClassifierSpace(ProgressReporter reporter) {
		Collection news = getLocalSpace().getConcepts().values();
		reporter.beginTask("Classifying", news.size());
		if (!reportCycles(news)) {
			ArrayList all = new ArrayList(fConcepts.values());
			all.addAll(news);
			for (Iterator iter = news.iterator(); iter.hasNext();) {
				SemConcept c = (SemConcept) iter.next();
				ArrayList sups = new ArrayList();
				ArrayList subs = new ArrayList();
				for (Iterator others = all.iterator(); others.hasNext();) {
					SemConcept x = (SemConcept) others.next();
					boolean up = x != c && subsumes(x, c);
					boolean down = x != c && subsumes(c, x);
					if (up && down && x.gid().intValue() < c.gid().intValue())
						fEqErrorHandler.handleEq(c.gid().intValue(), x.gid().intValue());
					if (up)
						sups.add(x);
					if (down)
						subs.add(x);
				}
				c.setDirect(direct(sups, true), direct(subs, false));
				reporter.worked(1);
			}
		}
		reporter.done();
	}

	/** The most specific of the supers, or the most general of the subs. */
	private ArrayList direct(ArrayList found, boolean supers) {
		ArrayList direct = new ArrayList();
		for (Iterator iter = found.iterator(); iter.hasNext();) {
			SemConcept a = (SemConcept) iter.next();
			boolean isDirect = true;
			for (Iterator others = found.iterator(); others.hasNext() && isDirect;) {
				SemConcept b = (SemConcept) others.next();
				isDirect = b == a || !(supers ? subsumes(a, b) : subsumes(b, a));
			}
			if (isDirect)
				direct.add(a);
		}
		return direct;
	}

	/**
	 * True when c is subsumed by d: d's primitive concepts are all c's, each ungrouped role of d is
	 * matched by a role of c, and each role group of d by one role group of c.
	 */
	boolean subsumes(SemConcept d, SemConcept c) {
		if (c == d)
			return true;
		if (!c.primitiveAncestors().containsAll(d.primitiveAncestors()))
			return false;
		ArrayList cRoles = c.getCompRoles();
		HashMap cGroups = groups(cRoles);
		HashMap dGroups = groups(d.getCompRoles());
		for (Iterator iter = dGroups.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			ArrayList dGroup = (ArrayList) dGroups.get(key);
			boolean matched = false;
			if (key.equals("0")) {
				matched = groupMatchedBy(dGroup, cRoles);
			} else {
				for (Iterator cKeys = cGroups.keySet().iterator(); cKeys.hasNext() && !matched;) {
					Object cKey = cKeys.next();
					matched = !cKey.equals("0") && groupMatchedBy(dGroup, (ArrayList) cGroups.get(cKey));
				}
			}
			if (!matched)
				return false;
		}
		return true;
	}

	/** Roles by group: "0" for the ungrouped ones, else the defining concept and its group. */
	private HashMap groups(ArrayList roles) {
		HashMap groups = new HashMap();
		for (Iterator iter = roles.iterator(); iter.hasNext();) {
			SemRole r = (SemRole) iter.next();
			String key = r.getRoleGroup() == 0 ? "0" : r.getSemConId() + "/" + r.getRoleGroup();
			if (!groups.containsKey(key))
				groups.put(key, new ArrayList());
			((ArrayList) groups.get(key)).add(r);
		}
		return groups;
	}

	/** True when each role of d's group is matched by one of the roles. */
	private boolean groupMatchedBy(ArrayList dGroup, ArrayList cGroup) {
		for (Iterator iter = dGroup.iterator(); iter.hasNext();) {
			if (!matchedBy((SemRole) iter.next(), cGroup))
				return false;
		}
		return true;
	}

	/** True when one of the roles has d's modifier, d's role type or one below it, and a value that d's value subsumes. */
	private boolean matchedBy(SemRole d, ArrayList roles) {
		for (Iterator iter = roles.iterator(); iter.hasNext();) {
			SemRole r = (SemRole) iter.next();
			if (r.getModifier() == d.getModifier() && fSchema.isSubRole(r.getId(), d.getId())
					&& valueMatches(r.getValue(), d.getValue(), fSchema.getRightIdentity(d.getId())))
				return true;
		}
		return false;
	}

	/** True when value is subsumed by target, or, through right identity s, one of its s-roles' values is (r then s implies r). */
	private boolean valueMatches(SemConcept value, SemConcept target, int rightId) {
		if (subsumes(target, value))
			return true;
		if (rightId < 0)
			return false;
		for (Iterator iter = value.getCompRoles().iterator(); iter.hasNext();) {
			SemRole s = (SemRole) iter.next();
			if (fSchema.isSubRole(s.getId(), rightId) && valueMatches(s.getValue(), target, rightId))
				return true;
		}
		return false;
	}

	/** Reports each cycle of defined parents (role -1) and role values among the new concepts, once. */
	private boolean reportCycles(Collection news) {
		HashSet reported = new HashSet();
		for (Iterator iter = news.iterator(); iter.hasNext();) {
			SemConcept c = (SemConcept) iter.next();
			ArrayList path = new ArrayList();
			if (findPath(c, c, path, new HashSet())) {
				HashSet members = new HashSet();
				for (Iterator steps = path.iterator(); steps.hasNext();)
					members.add(((Object[]) steps.next())[0]);
				if (reported.add(members))
					fCycleErrorHandler.handleCycle(path);
			}
		}
		return !reported.isEmpty();
	}

	private boolean findPath(SemConcept from, SemConcept to, ArrayList path, HashSet visited) {
		ArrayList steps = new ArrayList();
		for (Iterator iter = from.getDefSups().iterator(); iter.hasNext();)
			steps.add(new Object[] {iter.next(), Integer.valueOf(-1)});
		for (Iterator iter = from.getDefRoles().iterator(); iter.hasNext();) {
			SemRole r = (SemRole) iter.next();
			steps.add(new Object[] {r.getValue(), Integer.valueOf(r.getId())});
		}
		for (Iterator iter = steps.iterator(); iter.hasNext();) {
			Object[] step = (Object[]) iter.next();
			SemConcept next = (SemConcept) step[0];
			// the terminology's own concepts lead to no new concept
			if (fConcepts.containsKey(next.gid()))
				continue;
			path.add(new Object[] {from, step[1]});
			if (next == to || (visited.add(next) && findPath(next, to, path, visited)))
				return true;
			path.remove(path.size() - 1);
		}
		return false;
	}
}
