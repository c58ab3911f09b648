/*
 * Classifies a batch of extension concepts against a preloaded classifier and returns the result
 * as an XML document. initClassifier loads the Classifier and ConceptResolution on a background
 * thread and moves the state to STATE_READY. classifyConcept then validates a request, gives fresh
 * gids to its extension role types and concepts, and registers them in the schema and a local
 * classifier space. It runs classification and turns either the collected equivalence or cycle
 * errors, or the resulting concepts, back into XML. The error handlers installed at load time
 * append to shared lists that classifyConcept clears before each run, and its finally block
 * removes the per-request role types and local concepts again.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.Classifier;
import com.eltelor.classifier.CycleErrorHandler;
import com.eltelor.classifier.EqErrorHandler;
import com.eltelor.classifier.LocalClassifierSpace;
import com.eltelor.classifier.ProgressReporter;
import com.eltelor.classifier.SemConcept;
import com.eltelor.classifier.SemRole;
import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.ClassifyError;
import com.eltelor.mc.types.Concept;
import com.eltelor.mc.types.ConceptRef;
import com.eltelor.mc.types.CycleError;
import com.eltelor.mc.types.EqError;
import com.eltelor.mc.types.ExtensionRoleType;
import com.eltelor.mc.types.Role;
import com.eltelor.mc.types.RoleModifierEnum;
import com.eltelor.mc.types.RoleRef;
import com.eltelor.mc.types.UnexpectedError;
import com.eltelor.modularclassifier.utils.ClassifierLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.xmlbeans.XmlOptions;

public class ModularClassifier {
	/**
	 * Assigned by the loader thread before its error handlers are installed and before the
	 * resolution is loaded, so it can be non-null while the state is still STATE_LOADING.
	 */
	public Classifier fClassifier;

	/**
	 * Translates between gids and namespace-prefixed identifiers, kinds, role domains and ranges,
	 * and role modifier names; loaded after fClassifier and bound to its schema.
	 */
	private ConceptResolution fResolution;
	private Logger fLog;
	/**
	 * Holds one of the STATE_ constants; only the loader thread sets STATE_READY, and it does so
	 * after both loads succeed.
	 */
	private int fClassifierState;
	private Thread fThread;
	/**
	 * Next gid to hand to a request concept; reset to the resolution's starting concept gid at the
	 * start of each request.
	 */
	private int fUniqueConceptGid;
	/**
	 * Next gid to hand to a request role type; reset to the resolution's starting role gid at the
	 * start of each request.
	 */
	private int fUniqueRoleGid;
	private LocalClassifierSpace fLocalClassifierSpace;
	/**
	 * Maps Integer gid to SemConcept for the concepts of the current request; besides lookups,
	 * createConceptRef uses membership here to choose the extension namespace.
	 */
	private HashMap fExtensionConceptsToClassify;
	/**
	 * Maps gid string to ExtensionRoleType for the current request; its size tells the finally
	 * block how many role types were registered.
	 */
	private HashMap fExtensionRoleTypes;
	private String fVersion;
	/**
	 * Filled by the cycle handler during classification and emptied by clearErrors.
	 */
	private ArrayList fCycleErrors = new ArrayList();
	private ArrayList fEqErrors = new ArrayList();
	/**
	 * Incremented once per reported cycle, so every CycleError from one cycle shares an id; for
	 * example, the second cycle in a request is tagged "2".
	 */
	private int fCycleId;
	/** When ready and is set to READY, concepts can be classified.
	  */
	public final static int STATE_READY = 2;

	/** The state of the classifier while it is loading.
	  */
	public final static int STATE_LOADING = 1;

	/** The initial state of the classifier before it has been loaded.
	  */
	public final static int STATE_IDLE = 0;

	/**
	 * The state starts at STATE_IDLE, and nothing is loaded until initClassifier is called.
	 */
	public ModularClassifier(Logger log) {

		setClassifierState(STATE_IDLE);
		try {
			fLog = log;

		} catch (Exception e) {
			fLog.severe(e.toString());
		}
	}

	public String getVersion() {
		return fVersion;
	}

	public void setVersion(String v) {
		fVersion = v;
	}

	/**
	 * Loads on a background thread and returns once an earlier load has ended. The state is
	 * STATE_LOADING until loading and resolution setup both succeed, then STATE_READY, and callers
	 * poll getClassifierState.
	 */
	public synchronized void initClassifier(final ClassifierLoader cl) throws Exception {
		// Rejecting a null loader here keeps the state unchanged and starts no thread.
		if (cl == null) {
			throw new Exception("Classifier loader not set, set classifier loader before calling initClassifier");
		}
		//Interrupt a loading thread that is still running.
		if (fThread != null && fThread.isAlive()) {
			// Interrupting only asks the thread to stop; the join that follows is what guarantees
			// it has finished.
			fThread.interrupt();
			// wait for it, so that it cannot overwrite the classifier loaded below
			fThread.join();
		}
		// Set before the thread starts, so a caller polling right after this method returns
		// already sees STATE_LOADING.
		setClassifierState(STATE_LOADING);

		Runnable r = new Runnable() {
			public void run() {
				try {
					fLog.info("Creating classifier...");
					fClassifier = cl.loadClassifier();
					fVersion = cl.getVersion();
					// Records each pair of gids the classifier reports as equivalent as one
					// EqError. Both refs are built while classifyConcept's concept map is still
					// filled, so request concepts get the extension namespace.
					fClassifier.setEqErrorHandler(new EqErrorHandler() {
						public void handleEq(int firstGid, int secondGid) {
							try {
								com.eltelor.mc.types.EqError eq = com.eltelor.mc.types.EqError.Factory.newInstance();
								eq.setConcept1(createConceptRef(firstGid));
								eq.setConcept2(createConceptRef(secondGid));
								fEqErrors.add(eq);

							} catch (Exception e) {
								// Any failure becomes an unchecked exception carrying the original
								// exception's text.
								throw new RuntimeException("Error in EqHandler: " + e);
							}
						}
					});
					fClassifier.setCycleErrorHandler(new CycleErrorHandler() {
						public void handleCycle(ArrayList cycleList) {
							try {
								// Each handleCycle call is one cycle, so the counter advances
								// before its members are recorded.
								fCycleId++;
								Iterator iter = cycleList.iterator();

								while (iter.hasNext()) {

									// Each list element is a two-slot array holding the SemConcept
									// and the Integer role id that links it in the cycle. A role
									// id of -1 or below is written as the literal "-1" rather than
									// resolved to a name.
									Object[] obj = (Object[]) iter.next();
									SemConcept tmp = (SemConcept) obj[0];
									Integer role_id = (Integer) obj[1];

									com.eltelor.mc.types.CycleError c = com.eltelor.mc.types.CycleError.Factory.newInstance();
									c.setConcept(createConceptRef(tmp));

									if (role_id.intValue() > -1)
										c.setRole(fResolution.getRoleForGid(Integer.toString(role_id.intValue())));
									else
										c.setRole("-1");

									c.setCycleId(Integer.toString(fCycleId));
									fCycleErrors.add(c);
								}

							} catch (Exception e) {
								throw new RuntimeException("Error in CycleHandler: " + e);
							}
						}
					});

					fLog.info("Classifier created.");

					fLog.info("Creating ConceptResolution...");
					// The resolution is given the classifier's schema so that its role and kind
					// gids match the classifier just loaded.
					fResolution = cl.loadConceptResolution();
					fResolution.setSchema(fClassifier.getSchema());
					fLog.info("ConceptResolution created.");

					// A failed load never reaches this line, so the state stays STATE_LOADING.
					setClassifierState(STATE_READY);
					//report ready

					fLog.info("Classifier loaded successfully.");
				} catch (Exception ie) {
					//report the error
					fLog.severe(ie.getMessage());

					if (fClassifier != null)
						fLog.info("Classifier being unloaded.");

					// Requests a collection to reclaim whatever the failed load allocated;
					// fClassifier keeps its reference.
					System.gc();

				}

			}
		};

		// The load runs on this thread and the method returns at once; completion is observed only
		// through getClassifierState.
		fThread = new Thread(r);
		fThread.start();

	}
	/** Sets the state of the classifier.
	   */
	public void setClassifierState(int state) {
		// Stores any value without checking it against the STATE_ constants.
		fClassifierState = state;
	}

	/**
	 * Returns the state that the classifier is currently in.
	 * The initial state is STATE_IDLE. After the classifier is loaded,
	 * the state is STATE_READY, which is when concepts can be classified.
	 * 
	 * @return int.
	 *
	 */

	public int getClassifierState() {
		return fClassifierState;
	}

	/**
	 * Returns the state that the classifier is currently in as a String.
	 * STATE_IDLE and STATE_LOADING give "Loading", STATE_READY gives "Ready".
	 * 
	 * @return String
	 *
	 */

	public String getPrintableClassifierState() {
		// Stays null for a value that is none of the three constants, which the default branch
		// leaves unset.
		String state = null;

		switch (fClassifierState) {
			// STATE_IDLE is reported as "Loading" too, so callers cannot tell an unstarted
			// classifier from a loading one by this text.
			case STATE_IDLE :
				{
					state = "Loading";
					break;
				}

			case STATE_LOADING :
				{
					state = "Loading";
					break;
				}

			case STATE_READY :
				{
					state = "Ready";
					break;
				}

			
			default :
				{
					break;
				}
		}

		return state;
	}

	/**
	 * Resets the cycle counter, so cycle ids restart at 1 for each request.
	 */
	private void clearErrors() {
		fCycleId = 0;
		fEqErrors.clear();
		fCycleErrors.clear();
	}

	/**
	 * Most failures are returned inside the document with hasError set rather than thrown, because
	 * the try block turns any exception into an UnexpectedError.
	 */
	public synchronized ClassifierSpaceDocument classifyConcept(ClassifierSpace cc) throws Exception {

		ClassifierSpaceDocument ccr = ClassifierSpaceDocument.Factory.newInstance();
		XmlOptions opts = new XmlOptions();
		ArrayList validation_errs = new ArrayList();
		opts.setErrorListener(validation_errs);

		// The error listener collects each validation error into validation_errs instead of
		// throwing.
		boolean is_valid = cc.validate(opts);

		if (!is_valid) { //parse errors exist

			StringBuffer buf = new StringBuffer(1024);
			// An invalid request is echoed back as the response's space with the errors appended,
			// one per line. This return comes before the try, so the finally block does not run.
			ccr.setClassifierSpace(cc);

			for (int k = 0; k < validation_errs.size(); k++) {
				buf.append(validation_errs.get(k));
				buf.append("\r\n");
			}

			com.eltelor.mc.types.UnexpectedError err = ccr.getClassifierSpace().addNewUnexpectedError();
			err.setErrorName("XML Validation Error");
			err.setMessage(buf.toString());
			ccr.getClassifierSpace().setHasError(true);

			return ccr;

		}

		// A fresh response space copies only the header fields; concepts or errors are added
		// later.
		ClassifierSpace cs = ccr.addNewClassifierSpace();
		cs.setVersion(cc.getVersion());
		cs.setNamespaceId(cc.getNamespaceId());
		cs.setExtensionNamespaceId(cc.getExtensionNamespaceId());
		cs.setRefby(cc.getRefby());

		// New maps are made per request; the numbers are only initial capacities.
		fExtensionConceptsToClassify = new HashMap(1000);
		fExtensionRoleTypes = new HashMap(10);

		try {

			// Checked inside the try, so a call made while not ready gets an UnexpectedError in
			// the response rather than an exception.
			if (getClassifierState() != STATE_READY) {

				fLog.severe("The classifier is not ready, current state is: " + getPrintableClassifierState());
				throw new Exception("The classifier is not ready, current state is: " + getPrintableClassifierState());
			}

			// Cleared before classification, so errors from an earlier request never appear in
			// this response.
			clearErrors();

			// The request version must equal the version captured from the loader; a null request
			// version fails here and is reported as an unexpected error.
			if (!cc.getVersion().equals(getVersion())) {

				throw new Exception("Version mismatch: Received version " + cc.getVersion() + ", expected version is: " + getVersion());

			}

			fLocalClassifierSpace = fClassifier.getLocalSpace();
			// A static field, so every SemConcept shares this classifier reference.
			com.eltelor.classifier.SemConcept.classifier = fClassifier;
			fResolution.setRefBy(cs.getRefby().toString());
			fResolution.setExtensionNamespaceID(cc.getExtensionNamespaceId());
			fResolution.setNamespaceID(cc.getNamespaceId());

			// Role gids restart each request; for example, a starting gid of 5000 and three
			// extension role types give 5000, 5001 and 5002.
			fUniqueRoleGid = fResolution.getStartingRoleGID();

			int orig_gid = fUniqueRoleGid;
			Integer the_gid = null;

			ExtensionRoleType ext_roles[] = cc.getExtensionRoleTypeArray();

			// register the extension role types under new gids
			for (int k = 0; k < ext_roles.length; k++) {

				// The first pass registers every role name before any schema entry is made, so a
				// parent or right-identity role may name another role of the same request
				// regardless of order.
				the_gid = new Integer(fUniqueRoleGid);
				ExtensionRoleType erd = ext_roles[k];
				fExtensionRoleTypes.put(the_gid.toString(), erd);
				fResolution.addExtensionRoleType(the_gid.toString(), erd.getIdentifier(), erd.getNamespaceId());
				fUniqueRoleGid++;
			}

			for (int k = 0; k < ext_roles.length; k++) {

				// The second pass re-walks from orig_gid, so the kth role type gets the same gid
				// it received in the first pass.
				the_gid = new Integer(orig_gid);
				ExtensionRoleType erd = ext_roles[k];
				RoleRef right_id_role = erd.getRightId();
				RoleRef par_role = erd.getParentRole();

				if (par_role != null) {

					String par_role_gid = fResolution.getGidForRole(fResolution.prependNamespace(par_role.getNamespaceId(), par_role.getIdentifier()));

					// With a parent, the role type is added under the parent's gid; domain and
					// range kinds are translated to gids in both branches.
					fClassifier.getSchema().addRoleType(
						fResolution.prependNamespace(erd.getNamespaceId(), erd.getIdentifier()),
						the_gid.intValue(),
						Integer.parseInt(par_role_gid),
						Integer.parseInt(fResolution.getGidForKind(erd.getDomainKind())),
						Integer.parseInt(fResolution.getGidForKind(erd.getRangeKind())));

				} else {

					fClassifier.getSchema().addRoleType(
						fResolution.prependNamespace(erd.getNamespaceId(), erd.getIdentifier()),
						the_gid.intValue(),
						Integer.parseInt(fResolution.getGidForKind(erd.getDomainKind())),
						Integer.parseInt(fResolution.getGidForKind(erd.getRangeKind())));
				}

				if (right_id_role != null) {

					String right_id_role_gid = fResolution.getGidForRole(fResolution.prependNamespace(right_id_role.getNamespaceId(), right_id_role.getIdentifier()));
					// Links the new role to its right-identity role by gid.
					fClassifier.getSchema().setRightIdentity(the_gid, Integer.parseInt(right_id_role_gid));

				}

				orig_gid++;
			}

			Concept cons[] = cc.getConceptArray();
			fUniqueConceptGid = fResolution.getStartingConceptGID();
			the_gid = null;
			SemConcept new_sem_cons[] = new SemConcept[cons.length];

			// Every request concept is created and mapped before any definition is resolved, so
			// parents and role values that are themselves request concepts can be found in the
			// map.
			for (int k = 0; k < cons.length; k++) {

				Concept con = cons[k];
				the_gid = new Integer(fUniqueConceptGid);

				fResolution.addExtensionConcept(the_gid.toString(), con.getIdentifier(), con.getKind(), cc.getExtensionNamespaceId());
				SemConcept sem_con = new SemConcept(the_gid);
				fExtensionConceptsToClassify.put(the_gid, sem_con);
				new_sem_cons[k] = sem_con;
				fUniqueConceptGid++;
			}
			fLog.info("Creating new concept(s) for classify...");
			for (int k = 0; k < cons.length; k++) {

				Concept con = cons[k];
				SemConcept sem_con = new_sem_cons[k];

				resolveExtensionConceptForClassify(sem_con, con);
			}

			fLog.info("New concept(s) created.");

			// Only the request's concepts are added to the local space; existing concepts are
			// reached through fClassifier.
			fLocalClassifierSpace.addConcepts(fExtensionConceptsToClassify);

			fLog.info("Starting Classification...");
			// Progress is ignored; each callback is empty.
			fClassifier.classifyLocalClassifierSpace(new ProgressReporter() {
				public void worked(int amount) {
				}
				public void subTask(String taskName) {
				}
				public void done() {
				}
				public void beginTask(String taskName, int totalWork) {
				}
			});

			fLog.info("Classification complete.");

			// Equivalence errors take precedence, so when both kinds occur only the EqErrors are
			// returned. Returning inside the try still runs the finally cleanup.
			if (fEqErrors.size() > 0) {

				com.eltelor.mc.types.ClassifyError cet = com.eltelor.mc.types.ClassifyError.Factory.newInstance();
				cet.setEqErrorArray((com.eltelor.mc.types.EqError[]) fEqErrors.toArray(new com.eltelor.mc.types.EqError[0]));
				cs.setHasError(true);
				cs.setClassifyError(cet);
				return ccr;

			} else if (fCycleErrors.size() > 0) {

				com.eltelor.mc.types.ClassifyError cet = com.eltelor.mc.types.ClassifyError.Factory.newInstance();
				cet.setCycleErrorArray((com.eltelor.mc.types.CycleError[]) fCycleErrors.toArray(new com.eltelor.mc.types.CycleError[0]));
				cs.setHasError(true);
				cs.setClassifyError(cet);
				return ccr;

			}

			// Each concept held in the local space after classification is converted; the array is
			// sized from the map, so every slot is filled.
			Map concepts_in_space = fLocalClassifierSpace.getConcepts();
			Concept concepts[] = new Concept[concepts_in_space.size()];
			Iterator iter = concepts_in_space.values().iterator();
			int k = 0;

			while (iter.hasNext()) {

				SemConcept con = (SemConcept) iter.next();
				Concept new_con = resolveResultConcept(con);
				concepts[k] = new_con;
				k++;
			}

			cs.setConceptArray(concepts);

		} catch (Exception ex) {
			// The error carries the exception class name, its text and its stack frames joined
			// without separators.
			fLog.warning("Unexpected exception during classification: " + ex);
			UnexpectedError uet = UnexpectedError.Factory.newInstance();
			uet.setErrorName(ex.getClass().getName());
			uet.setMessage(ex.toString());
			StackTraceElement trace[] = ex.getStackTrace();
			int sz = trace.length;
			StringBuffer buf = new StringBuffer(1024);

			for (int k = 0; k < sz; k++) {
				buf.append(trace[k].toString());
			}

			uet.setStacktrace(buf.toString());
			cs.setUnexpectedError(uet);
			cs.setHasError(true);

		} finally {
			// the classifier or resolution may not be loaded yet
			if (fClassifier != null) {
				if (fResolution != null) {
					// Reads the request's role types again so that their gids can be looked up by
					// namespaced name.
					ExtensionRoleType ext_roles[] = cc.getExtensionRoleTypeArray();

					// only the roles registered before an exception, in request order
					for (int k = 0; k < fExtensionRoleTypes.size(); k++) {
						ExtensionRoleType erd = ext_roles[k];
						String role_key = fResolution.prependNamespace(erd.getNamespaceId(), erd.getIdentifier());
						fClassifier.getSchema().removeRoleType(Integer.parseInt(fResolution.getGidForRole(role_key)));
					}
				}

				// Emptying the local space lets the next request start with no leftover concepts.
				fClassifier.clearLocalClassifierSpace();
			}
			// Cleared last, after all ConceptRefs for this response have been built with the
			// namespace choice they need.
			fExtensionConceptsToClassify.clear();
			fExtensionRoleTypes.clear();
		}

		return ccr;
	}

	/**
	 * Fills a new concept's defined parents, primitive flag, kind and defined roles. Kinds are
	 * chained: each parent must match the kind before it, starting from the request's declared
	 * kind. For example, a declared kind A with parents of kinds A and B fails on the second
	 * parent. The kind stored is the last parent's kind.
	 */
	private void resolveExtensionConceptForClassify(SemConcept new_concept, Concept con) throws Exception {

		String identifier = null;
		boolean no_parents = true;

		try {

			identifier = con.getIdentifier();
			String kind = con.getKind();
			String last_kind = null;

			ConceptRef supers[] = con.getDefinedParentArray();
			int sz = supers.length;

			if (sz > 0) {
				no_parents = false;
			}

			for (int k = 0; k < sz; k++) {

				if (kind != null) {
					last_kind = kind;
				}

				ConceptRef par = supers[k];
				String par_key = fResolution.prependNamespace(par.getNamespaceId(), par.getIdentifier());
				String gid = fResolution.getGidForConcept(par_key);
				kind = fResolution.getKindForConceptGid(gid);

				if (last_kind != null && (!last_kind.equalsIgnoreCase(kind))) {
					throw new Exception(
						"Kind for concept: "
							+ identifier
							+ " is: "
							+ last_kind
							+ " and does not agree with kind of parent concept: "
							+ supers[k].getIdentifier()
							+ " which is of kind: "
							+ kind
							+ ". Kinds of parents must be the same.");
				}

				// A parent is looked up in the loaded classifier first, then among the request's
				// own concepts.
				SemConcept sup = fClassifier.getConcept(new Integer(gid));

				if (sup == null) {
					sup = (SemConcept) fExtensionConceptsToClassify.get(new Integer(gid));
				}

				new_concept.addDefSup(sup);
			}

			new_concept.setPrimitive(con.getPrimitive());
			// The kind gid comes from the last parent examined; this runs before the parent check
			// below.
			new_concept.setKind(Integer.parseInt(fResolution.getGidForKind(kind)));

			String domain = null;
			String range = null;

			Role roles[] = con.getDefinedRoleArray();

			// A concept with no defined parents is rejected here, after its kind has already been
			// set.
			if (no_parents) {
				throw new Exception("Concept: " + identifier + " cannot be classified. Concepts to be classified must have at least one defining parent.");
			}
			for (int k = 0; k < roles.length; k++) {

				Role role = roles[k];
				String role_key = fResolution.prependNamespace(role.getNamespaceId(), role.getIdentifier());
				ConceptRef con_role_val = role.getRoleValue();
				String con_key = fResolution.prependNamespace(con_role_val.getNamespaceId(), con_role_val.getIdentifier());
				String mod = fResolution.getIdForRoleMod(role.getRoleModifier().toString());
				String role_type = fResolution.getGidForRole(role_key);
				String role_val = fResolution.getGidForConcept(con_key);
				String grp = Integer.toString(role.getRoleGroup());
				domain = fResolution.getDomainForRole(role_key);

				// If no kind was found, the first role's domain is adopted, and every later role
				// must match it.
				if (kind == null) {
					kind = domain;
				}

				if (!kind.equalsIgnoreCase(domain)) {
					throw new Exception(
						"Role: "
							+ role.getIdentifier()
							+ " has a domain of: "
							+ domain
							+ " and may not be used on a concept of kind: "
							+ kind);
				}
				range = fResolution.getRangeForRole(role_key);

				// The role's range must match the kind of the concept used as its value.
				if (!range.equalsIgnoreCase(fResolution.getKindForConceptGid(role_val))) {
					throw new Exception(
						"Role: "
							+ role.getIdentifier()
							+ " has a range of: "
							+ range
							+ " and may not be used with concept: "
							+ role.getRoleValue().getIdentifier()
							+ " which is of kind: "
							+ fResolution.getKindForConceptGid(role_val));
				}

				SemConcept role_value = fClassifier.getConcept(new Integer(role_val));

				if (role_value == null) {
					role_value = (SemConcept) fExtensionConceptsToClassify.get(new Integer(role_val));
				}

				// The role group is passed as a string, and the modifier and role type as gids
				// parsed from the resolution.
				SemRole r = new SemRole(new_concept.gid(), Integer.parseInt(role_type), Integer.parseInt(mod), role_value, grp);
				new_concept.addDefRole(r);
			}
		} catch (Exception e) {
			// Rethrows unchanged, so the caller's catch reports the original exception.
			throw e;
		}
	}

	/**
	 * Builds the XML form of one classified concept: its identifier and kind come from its gid,
	 * followed by inferred and defined parents, inferred children, computed roles after
	 * regrouping, and defined roles. Each reference chooses its namespace through
	 * createConceptRef.
	 */
	public Concept resolveResultConcept(SemConcept c) throws Exception {

		Concept ct = Concept.Factory.newInstance();
		String name = fResolution.getIdentifierForConceptGid(c.gid().toString());

		ct.setIdentifier(name);
		ct.setPrimitive(c.isPrimitive());
		ct.setKind(fResolution.getKindForConceptGid(c.gid().toString()));

		ArrayList sups = c.getDirSups();
		Iterator iter = sups.iterator();
		SemConcept tmp = null;
		ConceptRef inf_pars[] = new ConceptRef[sups.size()];
		int k = 0;

		while (iter.hasNext()) {

			tmp = (SemConcept) iter.next();

			// The concept with gid 0 is left out, and the array is cut to the parents kept.
			if (tmp.gid().intValue() != 0) { //skip the concept with gid 0
				inf_pars[k] = createConceptRef(tmp);
				k++;
			}
		}

		// The copy trims the unused tail; for example, three supers of which one has gid 0 give an
		// array of length 2.
		ct.setInferredParentArray(Arrays.copyOf(inf_pars, k));

		sups = c.getDefSups();
		iter = sups.iterator();
		tmp = null;
		ConceptRef def_pars[] = new ConceptRef[sups.size()];
		k = 0;

		while (iter.hasNext()) {

			tmp = (SemConcept) iter.next();

			if (tmp.gid().intValue() != 0) { //skip the concept with gid 0
				def_pars[k] = createConceptRef(tmp);
				k++;
			}
		}

		ct.setDefinedParentArray(Arrays.copyOf(def_pars, k));

		ArrayList subs = c.getDirSubs();
		iter = subs.iterator();
		// Children are not filtered, so every slot is filled and the array keeps its full length.
		ConceptRef inf_children[] = new ConceptRef[subs.size()];
		k = 0;

		while (iter.hasNext()) {

			tmp = (SemConcept) iter.next();
			inf_children[k] = createConceptRef(tmp);
			k++;
		}

		ct.setInferredChildArray(inf_children);

		ArrayList roles = c.getCompRoles();
		// Computed roles are regrouped and sorted in place before they are emitted.
		reNumberRoleGroups(roles);
		iter = roles.iterator();
		SemRole tmp_role = null;

		while (iter.hasNext()) {

			tmp_role = (SemRole) iter.next();
			Role r = ct.addNewInferredRole();

			// A role whose gid belongs to a request role type takes that role type's namespace;
			// any other role takes the classifier's namespace.
			ExtensionRoleType ert = (ExtensionRoleType) fExtensionRoleTypes.get(Integer.toString(tmp_role.getId()));

			if (ert != null) {
				r.setNamespaceId(ert.getNamespaceId());
			} else {
				r.setNamespaceId(fResolution.getNamespaceID());
			}

			String mod = fResolution.getNameForRoleMod(Integer.toString(tmp_role.getModifier()));
			com.eltelor.mc.types.RoleModifierEnum.Enum role_mod = null;

			// Any modifier name other than SOME or ALL, including an unknown one, is written as
			// POSS.
			if (mod.equals(RoleModifierEnum.SOME.toString())) {
				role_mod = RoleModifierEnum.SOME;
			} else if (mod.equals(RoleModifierEnum.ALL.toString())) {
				role_mod = RoleModifierEnum.ALL;
			} else {
				role_mod = RoleModifierEnum.POSS;
			}

			r.setRoleModifier(role_mod);

			r.setIdentifier(fResolution.getRoleForGid(Integer.toString(tmp_role.getId())));
			r.setRoleValue(createConceptRef(tmp_role.getValue()));
			r.setRoleGroup(tmp_role.getRoleGroup());
		}

		// Defined roles are emitted with their original group numbers, without regrouping.
		roles = c.getDefRoles();
		iter = roles.iterator();
		tmp_role = null;

		while (iter.hasNext()) {

			tmp_role = (SemRole) iter.next();
			Role r = ct.addNewDefinedRole();

			ExtensionRoleType ert = (ExtensionRoleType) fExtensionRoleTypes.get(Integer.toString(tmp_role.getId()));

			if (ert != null) {
				r.setNamespaceId(ert.getNamespaceId());
			} else {
				r.setNamespaceId(fResolution.getNamespaceID());
			}

			com.eltelor.mc.types.RoleModifierEnum.Enum role_mod = null;
			String mod = fResolution.getNameForRoleMod(Integer.toString(tmp_role.getModifier()));

			if (mod.equals(RoleModifierEnum.SOME.toString())) {
				role_mod = RoleModifierEnum.SOME;
			} else if (mod.equals(RoleModifierEnum.ALL.toString())) {
				role_mod = RoleModifierEnum.ALL;
			} else {
				role_mod = RoleModifierEnum.POSS;
			}

			r.setRoleModifier(role_mod);

			r.setIdentifier(fResolution.getRoleForGid(Integer.toString(tmp_role.getId())));
			r.setRoleValue(createConceptRef(tmp_role.getValue()));
			r.setRoleGroup(tmp_role.getRoleGroup());
		}

		return ct;
	}

	/**
	 * Keeps group 0 as it is and renumbers nonzero groups from 1 in order of appearance, starting
	 * a new number whenever the source concept id or the original group changes between roles. For
	 * example, (concept 7, group 3), (7, 3), (7, 5), (9, 3) become groups 1, 1, 2, 3.
	 */
	private void reNumberRoleGroups(ArrayList roles) {

		int rg = 0;
		int orig_rg = 0;

		Iterator iter = roles.iterator();
		SemRole tmp_role = null;

		int cur_id = 0;
		int last_id = 0;

		while (iter.hasNext()) {

			tmp_role = (SemRole) iter.next();
			cur_id = tmp_role.getSemConId();

			if (tmp_role.getRoleGroup() > 0) {

				if (cur_id != last_id || tmp_role.getRoleGroup() != orig_rg) {
					rg++;
				}

				orig_rg = tmp_role.getRoleGroup();
				tmp_role.setRoleGroup(rg);
			}

			last_id = tmp_role.getSemConId();
		}

		//need to sort these on role group since the changes in roleGroup number could change sort order
		Collections.sort(roles, new Comparator() {
			// Collections.sort is stable, so roles in the same group keep their relative order,
			// and group 0 roles move to the front.
			public int compare(Object first, Object second) {
				SemRole firstRole = (SemRole) first;
				SemRole secondRole = (SemRole) second;

				if (firstRole.getRoleGroup() < secondRole.getRoleGroup()) {
					return -1;
				}

				if (firstRole.getRoleGroup() > secondRole.getRoleGroup()) {
					return 1;
				} else {
					return 0;
				}

			} //compare
		}); //Comparator
	} //reNumberRoleGroups

	/**
	 * Delegates by gid, so both overloads apply the same namespace choice.
	 */
	private ConceptRef createConceptRef(SemConcept con) throws Exception {
		return createConceptRef(con.gid().intValue());
	}

	private ConceptRef createConceptRef(int gid) throws Exception {
		Integer key = new Integer(gid);
		ConceptRef cr = ConceptRef.Factory.newInstance();

		// A gid counts as an extension concept only while the request map holds it; after the
		// finally block clears the map, every reference gets the main namespace.
		if (fExtensionConceptsToClassify.get(key) == null) {
			cr.setNamespaceId(fResolution.getNamespaceID());
		} else {
			cr.setNamespaceId(fResolution.getExtensionNamespaceID());
		}

		cr.setIdentifier(fResolution.getIdentifierForConceptGid(key.toString()));
		return cr;
	}

	/**
	 * Loads nothing; it loops forever yielding the thread, and the catch is reached only if that
	 * loop throws.
	 */
	public static void main(String args[]) {

		try {

			while (true) {
				Thread.yield();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}

	}

}
