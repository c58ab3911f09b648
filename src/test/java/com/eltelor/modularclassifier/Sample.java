/*
 * Shared helpers for the tests: write the sample classifier file once, build a ModularClassifier
 * from a loader and wait until it is ready, read the request from request.xml or build one from
 * XML fragments, and turn results into "namespace:identifier" lists for comparison.
 */
package com.eltelor.modularclassifier;

import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.Concept;
import com.eltelor.mc.types.ConceptRef;
import com.eltelor.modularclassifier.utils.ClassifierLoader;
import com.eltelor.tooling.WriteClassifierFile;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

/** The sample terminology of stubs/sample, and requests on it. */
public class Sample {
	/**
	 * Cached after the first write. file() is synchronized, so concurrent callers still write the
	 * file only once.
	 */
	private static File fFile;

	/** The sample's classifier file, written once by the tooling stand-in, which also stores it in the database. */
	public static synchronized File file() throws Exception {
		if (fFile == null) {
			// The arguments are the definitions file, the gzip output path, namespace sample and
			// version 1.0. The tests' requests must use that version to avoid a version mismatch.
			WriteClassifierFile.main(new String[] {"stubs/sample/definitions.txt", "target/sample-classifier.gz", "sample", "1.0"});
			fFile = new File("target/sample-classifier.gz");
		}
		return fFile;
	}

	/** A ModularClassifier loaded through the loader, once it is ready. */
	public static ModularClassifier classifier(ClassifierLoader loader) throws Exception {
		ModularClassifier mc = new ModularClassifier(Logger.getLogger("test"));
		mc.initClassifier(loader);
		// Polls every 100 ms for at most 100 tries, about ten seconds. The classifier is returned
		// even if it is still not ready, so a slow load shows up as a later assertion failure.
		for (int k = 0; k < 100 && mc.getClassifierState() != ModularClassifier.STATE_READY; k++)
			Thread.sleep(100);
		return mc;
	}

	public static ClassifierSpaceDocument request() throws Exception {
		return ClassifierSpaceDocument.Factory.parse(new File("stubs/sample/request.xml"));
	}

	public static ClassifierSpaceDocument space(String version, String concepts) throws Exception {
		// Every request uses namespace sample, extension namespace local and refby NAME, so
		// concepts are referred to by names such as sample:Fracture.
		return ClassifierSpaceDocument.Factory.parse("<ClassifierSpace xmlns='http://eltelor.com/mc/types'><version>" + version
			+ "</version><namespaceId>sample</namespaceId><extensionNamespaceId>local</extensionNamespaceId><refby>NAME</refby>"
			+ concepts + "</ClassifierSpace>");
	}

	/** A defined concept of kind Finding under parent "namespace:identifier", with the roles' XML. */
	public static String concept(String name, String parent, String roles) {
		// The concept is always of kind Finding and never primitive.
		return "<concept><identifier>" + name + "</identifier><kind>Finding</kind><primitive>false</primitive>"
			+ ref("definedParent", parent) + roles + "</concept>";
	}

	public static String role(String role, String value, int group) {
		// The role is always in namespace sample with modifier some, and its value is always a
		// sample concept.
		return "<definedRole><namespaceId>sample</namespaceId><identifier>" + role + "</identifier><roleModifier>some</roleModifier>"
			+ ref("roleValue", "sample:" + value) + "<roleGroup>" + group + "</roleGroup></definedRole>";
	}

	private static String ref(String tag, String ref) {
		// For example, "sample:Bone" gives namespaceId sample and identifier Bone. A reference
		// without a colon throws ArrayIndexOutOfBoundsException at r[1].
		String[] r = ref.split(":");
		return "<" + tag + "><namespaceId>" + r[0] + "</namespaceId><identifier>" + r[1] + "</identifier></" + tag + ">";
	}

	/**
	 * Returns the first concept whose identifier matches, ignoring its namespace. It returns null
	 * when none matches, so chained calls then throw NullPointerException.
	 */
	public static Concept concept(ClassifierSpace cs, String identifier) {
		for (Concept c : cs.getConceptArray()) {
			if (c.getIdentifier().equals(identifier))
				return c;
		}
		return null;
	}

	public static String refs(ConceptRef... refs) {
		// List.toString gives "[a:b, c:d]", or "[]" for no references.
		ArrayList list = new ArrayList();
		for (ConceptRef r : refs)
			list.add(r.getNamespaceId() + ":" + r.getIdentifier());
		return list.toString();
	}
}
