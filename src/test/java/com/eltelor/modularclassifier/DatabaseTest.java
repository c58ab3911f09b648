/*
 * Checks two paths that read the sample terminology from the database. The first builds a concept
 * resolution store for namespace "sample", reads it back by Java deserialization and looks
 * concepts, roles and kinds up in each reference mode. The second loads a classifier through
 * ClassifierLoaderDatabase and classifies the sample request with it. Connection settings come
 * from the constants of WriteClassifierFile.
 */
package com.eltelor.modularclassifier;

import static com.eltelor.tooling.WriteClassifierFile.DATABASE;
import static com.eltelor.tooling.WriteClassifierFile.HOST;
import static com.eltelor.tooling.WriteClassifierFile.PASSWORD;
import static com.eltelor.tooling.WriteClassifierFile.PORT;
import static com.eltelor.tooling.WriteClassifierFile.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.modularclassifier.utils.ClassifierLoaderDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.Test;

public class DatabaseTest {
	@Test
	public void resolutionStoreLooksUpByNameCodeAndId() throws Exception {
		// The test expects CreateResolutionStore to leave a serialized ConceptResolution in a file
		// named conceptres in this directory. mkdirs creates the directory when the target folder
		// is fresh.
		File dir = new File("target/resolution");
		dir.mkdirs();
		ConceptResolutionImpl.CreateResolutionStore(USER, PASSWORD, HOST, PORT, DATABASE, "sample", dir.getPath());
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "conceptres")));
		ConceptResolution cr = (ConceptResolution) in.readObject();
		in.close();

		// setRefBy changes how identifiers are read and returned, so the same gid 4 is reached as
		// sample:Femur, sample:C4 and sample:1004. getIdentifierForConceptGid answers in the
		// current mode: C4 under CODE and 1004 under ID.
		cr.setRefBy("NAME");
		assertEquals("4", cr.getGidForConcept("sample:Femur"));
		assertEquals("2", cr.getGidForRole("sample:partOf"));
		assertEquals("Anatomy", cr.getKindForConceptGid("4"));
		cr.setRefBy("CODE");
		assertEquals("4", cr.getGidForConcept("sample:C4"));
		assertEquals("C4", cr.getIdentifierForConceptGid("4"));
		assertEquals("R2", cr.getRoleForGid("2"));
		cr.setRefBy("ID");
		assertEquals("4", cr.getGidForConcept("sample:1004"));
		assertEquals("1004", cr.getIdentifierForConceptGid("4"));
		assertEquals("2", cr.getGidForKind("102"));
		assertEquals(10, cr.getStartingConceptGID());
		assertEquals(4, cr.getStartingRoleGID());
	}

	@Test
	public void databaseLoaderGivesTheStoredClassifier() throws Exception {
		// Sample.file() runs only so that the sample classifier has been written before the loader
		// asks for it; its returned file is not used.
		Sample.file();
		ConnectionParams cp = new ConnectionParams();
		cp.setType("postgresql");
		cp.setJDBCDriver("org.postgresql.Driver");
		cp.setUrl("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE);
		cp.setUserName(USER);
		cp.setPassword(PASSWORD);

		ModularClassifier mc = Sample.classifier(new ClassifierLoaderDatabase(cp, "sample"));
		assertEquals("1.0", mc.getVersion());
		ClassifierSpace cs = mc.classifyConcept(Sample.request().getClassifierSpace()).getClassifierSpace();
		assertEquals("[sample:BoneFracture]", Sample.refs(Sample.concept(cs, "FractureOfFemur").getInferredParentArray()));

		// loadClassifier must throw for a namespace with no stored classifier. fail() throws an
		// AssertionError, which is an Error, so catch (Exception) does not swallow it when the
		// loader returns normally.
		try {
			new ClassifierLoaderDatabase(cp, "unknown").loadClassifier();
			fail();
		} catch (Exception e) {
			assertEquals("No classifier was found in the database for namespace: unknown", e.getMessage());
		}
	}
}
