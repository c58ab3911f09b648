/*
 * Exercises ModularClassifier against the sample terminology, loaded once from the classifier
 * file. It covers inferred parents, children and roles of a classified request, the root left out
 * of parents, equivalence and cycle errors, and the unexpected errors for invalid input or an
 * unready classifier. Requests are XML built by Sample's helpers, with namespace "sample" and
 * extension namespace "local". Results come back in the returned ClassifierSpace with errors
 * attached rather than thrown.
 */
package com.eltelor.modularclassifier;

import static com.eltelor.modularclassifier.Sample.concept;
import static com.eltelor.modularclassifier.Sample.refs;
import static com.eltelor.modularclassifier.Sample.role;
import static com.eltelor.modularclassifier.Sample.space;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltelor.classifier.Classifier;
import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.mc.types.Concept;
import com.eltelor.mc.types.CycleError;
import com.eltelor.mc.types.EqError;
import com.eltelor.mc.types.Role;
import com.eltelor.modularclassifier.utils.ClassifierLoaderFile;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModularClassifierTest {
	/**
	 * Loaded once in load() and shared by the tests. The reload checks use a separate instance, so
	 * this one stays ready.
	 */
	private static ModularClassifier fMC;

	@BeforeClass
	public static void load() throws Exception {
		fMC = Sample.classifier(new ClassifierLoaderFile(Sample.file().toURI().toURL()));
	}

	/**
	 * Builds a request of the given version around the concept XML, classifies it and returns the
	 * response's space.
	 */
	private static ClassifierSpace classify(ModularClassifier mc, String version, String concepts) throws Exception {
		return mc.classifyConcept(space(version, concepts).getClassifierSpace()).getClassifierSpace();
	}

	@Test
	public void classifiesNewConceptsAgainstTheTerminology() throws Exception {
		ClassifierSpace cs = fMC.classifyConcept(Sample.request().getClassifierSpace()).getClassifierSpace();
		assertFalse(cs.getHasError());

		Concept femur = concept(cs, "FractureOfFemur");
		assertEquals("[sample:Fracture]", refs(femur.getDefinedParentArray()));
		assertEquals("[sample:BoneFracture]", refs(femur.getInferredParentArray()));
		// Inferred children mix terminology concepts (sample:) with other new concepts of the same
		// request (local:).
		assertEquals("[sample:FemurFracture, sample:FemurShaftFracture, local:FractureOfFemurShaft]",
			refs(femur.getInferredChildArray()));
		// onsetSite, new in the request, lies below findingSite, and partOf is findingSite's right identity
		assertEquals("[local:FractureOfFemur]", refs(concept(cs, "FractureOfFemurShaft").getInferredParentArray()));

		Concept open = concept(cs, "OpenFractureOfFemurShaft");
		assertEquals("[local:FractureOfFemurShaft]", refs(open.getInferredParentArray()));
		// Each role is rendered as "namespace:identifier modifier [values] group", so the whole
		// list compares as one string.
		ArrayList roles = new ArrayList();
		for (Role r : open.getInferredRoleArray())
			roles.add(r.getNamespaceId() + ":" + r.getIdentifier() + " " + r.getRoleModifier() + " " + refs(r.getRoleValue()) + " " + r.getRoleGroup());
		assertEquals("[local:onsetSite some [sample:FemurShaft] 1, sample:directSite some [sample:Bone] 2]", roles.toString());
	}

	@Test
	public void rootIsLeftOutOfParents() throws Exception {
		// Sample.concept always writes primitive false. The only "false" in this XML is in that
		// element, so the replace yields a primitive concept under Root.
		String primitive = concept("UnderRoot", "sample:Root", "").replace("false", "true");
		Concept c = classify(fMC, "1.0", primitive).getConceptArray(0);
		assertEquals("[]", refs(c.getDefinedParentArray()));
		assertEquals("[]", refs(c.getInferredParentArray()));
	}

	@Test
	public void equivalentConceptGivesEqError() throws Exception {
		// A Finding under Fracture with findingSite Bone in group 1 has the same definition as
		// sample:BoneFracture. One EqError pairs them, with the new concept first.
		ClassifierSpace cs = classify(fMC, "1.0", concept("SameAsBoneFracture", "sample:Fracture", role("findingSite", "Bone", 1)));
		assertTrue(cs.getHasError());
		EqError[] eq = cs.getClassifyError().getEqErrorArray();
		assertEquals(1, eq.length);
		assertEquals("[local:SameAsBoneFracture, sample:BoneFracture]", refs(eq[0].getConcept1(), eq[0].getConcept2()));
	}

	@Test
	public void conceptsDefinedThroughEachOtherGiveCycleErrors() throws Exception {
		// A is defined under B and B under A. This gives two CycleErrors, one per member, sharing
		// cycle id 1; role -1 marks a defined-parent link rather than a role.
		ClassifierSpace cs = classify(fMC, "1.0", concept("A", "local:B", "") + concept("B", "local:A", ""));
		CycleError[] ce = cs.getClassifyError().getCycleErrorArray();
		assertEquals(2, ce.length);
		assertEquals("[local:A, local:B]", refs(ce[0].getConcept(), ce[1].getConcept()));
		for (CycleError c : ce) {
			assertEquals("1", c.getCycleId());
			assertEquals("-1", c.getRole());
		}
	}

	@Test
	public void invalidRequestComesBackAsItWasWithValidationError() throws Exception {
		// The concept has no identifier, so validation fails. The concept comes back unchanged, as
		// its kind Finding shows.
		ClassifierSpace cs = classify(fMC, "1.0", "<concept><kind>Finding</kind><primitive>true</primitive></concept>");
		assertTrue(cs.getHasError());
		assertEquals("XML Validation Error", cs.getUnexpectedError().getErrorName());
		assertEquals("Finding", cs.getConceptArray(0).getKind());
	}

	@Test
	public void unexpectedErrors() throws Exception {
		String fine = concept("X", "sample:Fracture", "");
		// Each row holds a version, the concept XML and a fragment expected in the error message;
		// c[2] also names the row when the assertion fails. The rows are, in order: wrong version,
		// partOf whose domain is not Finding, findingSite with a non-Anatomy value, a parent of
		// another kind, no defining parent, and an unknown parent.
		String[][] cases = {
			{"0.9", fine, "Version mismatch"},
			{"1.0", concept("X", "sample:Fracture", role("partOf", "Bone", 0)), "has a domain of: Anatomy"},
			{"1.0", concept("X", "sample:Fracture", role("findingSite", "Fracture", 0)), "has a range of: Anatomy"},
			{"1.0", concept("X", "sample:Femur", ""), "does not agree with kind of parent concept: Femur"},
			{"1.0", "<concept><identifier>X</identifier><kind>Finding</kind><primitive>true</primitive></concept>", "must have at least one defining parent"},
			{"1.0", concept("X", "sample:Unknown", ""), "No concept found with identifier: sample:Unknown"},
		};
		for (String[] c : cases)
			assertTrue(c[2], classify(fMC, c[0], c[1]).getUnexpectedError().getMessage().contains(c[2]));
		// A classifier that was never given a loader reports that it is not ready instead of
		// classifying.
		ClassifierSpace cs = classify(new ModularClassifier(Logger.getLogger("test")), "1.0", fine);
		assertTrue(cs.getUnexpectedError().getMessage().contains("The classifier is not ready"));
		// a new role type that was never registered
		ClassifierSpace request = Sample.request().getClassifierSpace();
		request.setVersion("0.9");
		// The full sample request at version 0.9 goes to a separately loaded classifier, leaving
		// fMC untouched.
		ModularClassifier fresh = Sample.classifier(new ClassifierLoaderFile(Sample.file().toURI().toURL()));
		assertTrue(fresh.classifyConcept(request).getClassifierSpace().getUnexpectedError().getMessage().contains("Version mismatch"));
		// requests are refused while the classifier is loaded again
		final CountDownLatch loading = new CountDownLatch(1);
		// This loader blocks in loadClassifier until the latch is released, which keeps the
		// classifier mid-load while the next request is sent. The test would hang if
		// initClassifier waited for loading to finish.
		fresh.initClassifier(new ClassifierLoaderFile(Sample.file().toURI().toURL()) {
			public Classifier loadClassifier() throws Exception {
				loading.await();
				return super.loadClassifier();
			}
		});
		assertTrue(classify(fresh, "1.0", fine).getUnexpectedError().getMessage().contains("The classifier is not ready"));
		// Releasing the latch lets the pending load finish instead of waiting forever.
		loading.countDown();
	}
}
