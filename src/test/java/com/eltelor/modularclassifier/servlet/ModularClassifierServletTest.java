/*
 * Starts an embedded Jetty server on a free local port, hosting ModularClassifierServlet at
 * /rtc/rtc. Init parameters tell the servlet to load the sample classifier file, and startup waits
 * until the classifier is ready. Tests then go through MCProxy, which turns error results into
 * typed exceptions, and through raw HTTP connections for GET and for a malformed POST.
 */
package com.eltelor.modularclassifier.servlet;

import static com.eltelor.modularclassifier.Sample.concept;
import static com.eltelor.modularclassifier.Sample.refs;
import static com.eltelor.modularclassifier.Sample.role;
import static com.eltelor.modularclassifier.Sample.space;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.modularclassifier.CycleException;
import com.eltelor.modularclassifier.EquivalencyException;
import com.eltelor.modularclassifier.ModularClassifier;
import com.eltelor.modularclassifier.Sample;
import com.eltelor.modularclassifier.UnExpectedException;
import com.eltelor.modularclassifier.client.MCProxy;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The servlet hosted in Jetty on the sample classifier file, and MCProxy pointed at it. */
public class ModularClassifierServletTest {
	private static Server fServer;
	private static String fUrl;

	@BeforeClass
	public static void start() throws Exception {
		ModularClassifierServlet servlet = new ModularClassifierServlet();
		ServletHolder holder = new ServletHolder(servlet);
		// The servlet loads from a file at Sample.file()'s path, for namespace sample.
		holder.setInitParameter("ClassifierSerialization", "File");
		holder.setInitParameter("FileLocation", Sample.file().getPath());
		holder.setInitParameter("kbID", "sample");
		holder.setInitParameter("kbName", "target/sample");
		// A positive init order initializes the servlet when the server starts rather than on the
		// first request, so loading begins before the wait below.
		holder.setInitOrder(1);
		// Port 0 lets the system pick a free port; the real port is read back from the connector
		// for the URL.
		fServer = new Server(new InetSocketAddress("localhost", 0));
		// Context path /rtc plus servlet mapping /rtc gives the URL path /rtc/rtc.
		new ServletContextHandler(fServer, "/rtc").addServlet(holder, "/rtc");
		fServer.start();
		fUrl = "http://localhost:" + ((ServerConnector) fServer.getConnectors()[0]).getLocalPort() + "/rtc/rtc";
		// Reads the servlet's fRTC field directly, waiting up to about ten seconds for the
		// classifier to be ready.
		for (int k = 0; k < 100 && servlet.fRTC.getClassifierState() != ModularClassifier.STATE_READY; k++)
			Thread.sleep(100);
	}

	@AfterClass
	public static void stop() throws Exception {
		fServer.stop();
	}

	@Test
	public void proxyGetsTheClassifiedSpace() throws Exception {
		ClassifierSpace cs = new MCProxy(fUrl).classifyConcepts(Sample.request()).getClassifierSpace();
		assertEquals("[sample:BoneFracture]", refs(concept(cs, "FractureOfFemur").getInferredParentArray()));
	}

	@Test
	public void proxyThrowsForErrors() throws Exception {
		// Each error kind comes back as its own exception: cycles, equivalences, and unexpected
		// errors such as a version mismatch.
		MCProxy proxy = new MCProxy(fUrl);
		try {
			proxy.classifyConcepts(space("1.0", concept("A", "local:B", "") + concept("B", "local:A", "")));
			fail();
		} catch (CycleException e) {
			assertEquals(2, e.getArrayOfCycleErrors().length);
		}
		try {
			proxy.classifyConcepts(space("1.0", concept("Same", "sample:Fracture", role("findingSite", "Bone", 1))));
			fail();
		} catch (EquivalencyException e) {
			assertEquals("BoneFracture", e.getListOfEqErrors()[0].getConcept2().getIdentifier());
		}
		try {
			proxy.classifyConcepts(space("0.9", concept("X", "sample:Fracture", "")));
			fail();
		} catch (UnExpectedException e) {
			assertTrue(e.getUnexpectedError().getMessage().contains("Version mismatch"));
		}
		// A request already flagged hasError must be refused by MCProxy itself. Port 1 has no
		// server, so this message can only come from the check before any connection.
		ClassifierSpaceDocument flagged = Sample.request();
		flagged.getClassifierSpace().setHasError(true);
		try {
			new MCProxy("http://localhost:1/rtc/rtc").classifyConcepts(flagged);
			fail();
		} catch (Exception e) {
			assertEquals("Classifier space cannot contain errors", e.getMessage());
		}
	}

	@Test
	public void getAndUnparsableBodyAreRefused() throws Exception {
		HttpURLConnection get = (HttpURLConnection) new URL(fUrl).openConnection();
		// A Scanner with the \A delimiter reads the whole body as one token.
		assertEquals("Http GET not supported.", new Scanner(get.getInputStream()).useDelimiter("\\A").next());

		HttpURLConnection post = (HttpURLConnection) new URL(fUrl).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "text/xml");
		// A body that is not a SOAP message gives HTTP 500, with a SOAP fault (faultstring) on the
		// error stream.
		post.getOutputStream().write("not a SOAP message".getBytes());
		assertEquals(500, post.getResponseCode());
		assertTrue(new Scanner(post.getErrorStream()).useDelimiter("\\A").next().contains("faultstring"));
	}
}
