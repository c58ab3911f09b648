// Stand-in for the maker's tooling that produces classifier files (outside this project): builds the
// concept resolution from the terminology's tables with ConceptResolutionImpl.CreateResolutionStore,
// the Classifier from a definitions file (see stubs/sample/definitions.txt), and writes both as a
// gzip-compressed, serialized SerializedModularClassifier to a file and into DTS_CLASSIFIER_GRAPH.
// Arguments: [definitions file] [output file] [namespace id] [version]; the database is set by the
// system properties db.host, db.port, db.name, db.user and db.password.
package com.eltelor.tooling;

import com.eltelor.classifier.Classifier;
import com.eltelor.classifier.OntylogSchema;
import com.eltelor.classifier.SemConcept;
import com.eltelor.classifier.SemRole;
import com.eltelor.common.sql.SQL;
import com.eltelor.modularclassifier.ConceptResolution;
import com.eltelor.modularclassifier.ConceptResolutionImpl;
import com.eltelor.modularclassifier.SerializedModularClassifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class WriteClassifierFile {
	public static final String HOST = System.getProperty("db.host", "localhost");
	public static final int PORT = Integer.getInteger("db.port", 5432).intValue();
	public static final String DATABASE = System.getProperty("db.name", "mc");
	public static final String USER = System.getProperty("db.user", "mc");
	public static final String PASSWORD = System.getProperty("db.password", "mc");

	public static void main(String[] args) throws Exception {
		File definitions = new File(args.length > 0 ? args[0] : "stubs/sample/definitions.txt");
		File out = new File(args.length > 1 ? args[1] : "target/sample-classifier.gz").getAbsoluteFile();
		String namespace = args.length > 2 ? args[2] : "sample";
		String version = args.length > 3 ? args[3] : "1.0";

		out.getParentFile().mkdirs();
		ConceptResolution cr = ConceptResolutionImpl.CreateResolutionStore(USER, PASSWORD, HOST, PORT, DATABASE, namespace, out.getParent());
		Classifier classifier = build(cr, namespace, Files.readAllLines(definitions.toPath()));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream objectOut = new ObjectOutputStream(new GZIPOutputStream(bytes));
		objectOut.writeObject(new SerializedModularClassifier(classifier, cr, version));
		objectOut.close();
		Files.write(out.toPath(), bytes.toByteArray());

		Connection conn = SQL.getConnection(USER, PASSWORD, HOST, PORT, DATABASE);
		PreparedStatement delete = conn.prepareStatement("DELETE FROM DTS_CLASSIFIER_GRAPH WHERE NAMESPACE_ID = ?");
		delete.setString(1, namespace);
		delete.executeUpdate();
		PreparedStatement insert = conn.prepareStatement("INSERT INTO DTS_CLASSIFIER_GRAPH (NAMESPACE_ID, SERIALIZED_CLASSIFIER) VALUES (?, ?)");
		insert.setString(1, namespace);
		insert.setBytes(2, bytes.toByteArray());
		insert.executeUpdate();
		conn.close();
		System.out.println("Wrote classifier version " + version + " of namespace " + namespace + " to " + out + " and DTS_CLASSIFIER_GRAPH");
	}

	private static Classifier build(ConceptResolution cr, String namespace, List lines) throws Exception {
		OntylogSchema schema = new OntylogSchema();
		Classifier classifier = new Classifier(schema);
		HashMap concepts = new HashMap();
		for (Iterator iter = lines.iterator(); iter.hasNext();) {
			String[] t = ((String) iter.next()).trim().split("\\s+");
			if (t[0].equals("concept")) {
				SemConcept c = new SemConcept(Integer.valueOf(cr.getGidForConcept(namespace + ":" + t[1])));
				concepts.put(t[1], c);
				classifier.addConcept(c);
			}
		}
		for (Iterator iter = lines.iterator(); iter.hasNext();) {
			String[] t = ((String) iter.next()).trim().split("\\s+");
			if (t[0].equals("role")) {
				int gid = roleGid(cr, namespace, t[1]);
				int domain = Integer.parseInt(cr.getGidForKind(t[2]));
				int range = Integer.parseInt(cr.getGidForKind(t[3]));
				if (t.length > 4 && !t[4].equals("-"))
					schema.addRoleType(t[1], gid, roleGid(cr, namespace, t[4]), domain, range);
				else
					schema.addRoleType(t[1], gid, domain, range);
				if (t.length > 5)
					schema.setRightIdentity(gid, roleGid(cr, namespace, t[5]));
			} else if (t[0].equals("concept")) {
				SemConcept c = (SemConcept) concepts.get(t[1]);
				c.setPrimitive(t[2].equals("primitive"));
				c.setKind(Integer.parseInt(cr.getGidForKind(cr.getKindForConceptGid(c.gid().toString()))));
				String[] parents = t[3].equals("-") ? new String[0] : t[3].split(",");
				for (int k = 0; k < parents.length; k++)
					c.addDefSup((SemConcept) concepts.get(parents[k]));
				for (int k = 4; k + 3 < t.length; k += 4)
					c.addDefRole(new SemRole(c.gid(), roleGid(cr, namespace, t[k]), schema.getIdForMod(t[k + 1]),
						(SemConcept) concepts.get(t[k + 2]), t[k + 3]));
			}
		}
		return classifier;
	}

	private static int roleGid(ConceptResolution cr, String namespace, String name) throws Exception {
		return Integer.parseInt(cr.getGidForRole(namespace + ":" + name));
	}
}
