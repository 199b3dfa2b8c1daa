/*
 * Runs TestRunner.main in-process with stdout captured, against a MatrixStandIn HTTP server
 * started before and stopped after each test. Each test checks the printed text, the test file
 * written by a grab, or the fields written back to the server. Grab and run share TEST_FILE, and
 * each run test grabs first, so the run uses the file just written. Results are read back through
 * MatrixRestClient, and the server answers a GET with what the run last PUT to that path.
 */
package com.draroto.testrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draroto.client.matrixrestclient.MatrixRestClient;
import com.draroto.client.matrixrestclient.struct.FieldAndValue;
import com.draroto.client.matrixrestclient.struct.ItemAndValue;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.MatrixStandIn;

/**
 * Each job through TestRunner.main, against the stand-in server of stubs/
 */
public class TestRunnerTest {
	/**
	 * Under target/; each grab overwrites it.
	 */
	private static final String TEST_FILE = "target/test-grab.xml";
	/**
	 * A new server per test, so PUT bodies kept by one test never reach another.
	 */
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The port must match the one in config() and itemResults; any other credentials get 401.
		server = MatrixStandIn.start(Paths.get("stubs/data"), 8742, "demo:demo");
	}

	@After
	public void stopServer() {
		// stop(0) doesn't wait for open exchanges, so the port is free for the next test's start.
		server.stop(0);
	}

	private String main(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflushing stream; the finally restores stdout even when main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			TestRunner.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	/** --grab or --run of DEMO with the stand-in's config and TEST_FILE, then args */
	private String command(String mode, String... args) {
		// The four defaults come first and the caller's args after them; grabErrors expects a
		// later --project or --config to win.
		String[] all = new String[args.length + 4];
		all[0] = mode;
		all[1] = "--project=DEMO";
		all[2] = "--config=stubs/config.xml";
		all[3] = "--test=" + TEST_FILE;
		System.arraycopy(args, 0, all, 4, args.length);
		return main(all);
	}

	/** the test file's items and step numbers, e.g. "XTC-1 1 3" */
	private String grabbed() throws Exception {
		// Each match fills only one group, ref or num, in file order, so "XTC-1 1 3" is item XTC-1
		// holding steps 1 and 3.
		Matcher matcher = Pattern.compile("ref=\"([^\"]+)\"|num=\"(\\d+)\"")
				.matcher(new String(Files.readAllBytes(Paths.get(TEST_FILE))));
		List<String> found = new ArrayList<>();
		while (matcher.find()) {
			found.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		}
		return String.join(" ", found);
	}

	private String config(String password) throws Exception {
		// Writes a config with instance and user plus the given password markup, so "" leaves out
		// the password; target/ must exist for createTempFile.
		return Files.write(Files.createTempFile(Paths.get("target"), "config", ".xml"),
				("<config><instance>http://localhost:8742</instance><user>demo</user>" + password
						+ "</config>").getBytes()).toString();
	}

	/** each step's result and comment, then the test_result, user and date fields, on the server */
	private String itemResults(String ref) {
		MatrixRestClient rest = new MatrixRestClient("http://localhost:8742/rest/1");
		rest.setAuthorization("demo", "demo");
		ItemAndValue item = rest.getItem("DEMO", ref);
		List<String> results = new ArrayList<>();
		for (FieldAndValue fv : item.fieldValList.fieldVal) {
			if (fv.id == 71) {
				// Field 71's value is itself a JSON string holding the step list, so it is parsed
				// a second time; a step without result or comment shows as null/null.
				List<TestStep> steps = new Gson().fromJson(fv.value, new TypeToken<List<TestStep>>() {
				}.getType());
				for (TestStep step : steps) {
					results.add(step.result + "/" + step.comment);
				}
			} else {
				// Every other field goes in with its raw value.
				results.add(fv.value);
			}
		}
		return String.join(", ", results);
	}

	@Test
	public void helpAndArgumentErrors() {
		String help = main("--help");
		assertTrue(help, help.startsWith("USAGE:"));
		assertTrue(help, help.matches("(?s).*version: \\d.*continue='yes\\|no'.*"));
		String wrong = main("--bogus");
		assertTrue(wrong, wrong.startsWith("Arguments error: unknown argument: --bogus\n\nUSAGE:"));
		String none = main();
		assertTrue(none, none.startsWith("I can only grab and run for now\nUSAGE:"));
		String badItem = main("--grab", "--project=DEMO", "--item=XTC");
		assertTrue(badItem, badItem.startsWith("Arguments error: item is not the right format"));
	}

	@Test
	public void grabRangeGoesOnPastAMissingItem() throws Exception {
		// Of 1 to 5, XTC-4 fails and is skipped and XTC-5 gives no test, leaving 3 tests with 2 +
		// 1 + 3 = 6 steps.
		String printed = command("--grab", "--start=1", "--end=5");
		assertTrue(printed, printed.contains("Exception getting XTC-4 - we continue"));
		assertTrue(printed, printed.endsWith(TEST_FILE + " written: 3 tests found, 6 steps\n"));
		// XTC-5 has only manual steps
		assertEquals("XTC-1 1 3 XTC-2 2 XTC-3 1 2 3", grabbed());
		assertTrue(new String(Files.readAllBytes(Paths.get(TEST_FILE)))
				.contains("<step num=\"3\">sh stubs/step.sh ok yes logout done</step>"));
	}

	@Test
	public void grabOneItem() throws Exception {
		command("--grab", "--item=XTC-2");
		assertEquals("XTC-2 2", grabbed());
	}

	@Test
	public void grabFolderWithItsSubFolders() throws Exception {
		// The folder's tree yields XTC-1 and XTC-2, 2 + 1 = 3 steps.
		String printed = command("--grab", "--item=F-XTC-1");
		assertTrue(printed, printed.endsWith("written: 2 tests found, 3 steps\n"));
		assertEquals("XTC-1 1 3 XTC-2 2", grabbed());
	}

	@Test
	public void grabErrors() throws Exception {
		// The server answers 401 to this password, so listing projects fails.
		String wrongPassword = command("--grab", "--item=XTC-1",
				"--config=" + config("<password>wrong</password>"));
		assertTrue(wrongPassword, wrongPassword.startsWith("Exception API: Can't retrieve list of projects"));
		String noPassword = command("--grab", "--item=XTC-1", "--config=" + config(""));
		assertTrue(noPassword, noPassword.contains("missing instance, user or password"));
		String otherProject = command("--grab", "--project=OTHER", "--item=XTC-1");
		assertEquals("Exception API: You don't have access to OTHER\n", otherProject);
	}

	@Test
	public void runWritesResultsBack() throws Exception {
		// The grab leaves XTC-1 with steps 1 and 3, so step 2 never runs and reads back null/null
		// between the two ok steps.
		command("--grab", "--item=XTC-1");
		String printed = command("--run");
		assertTrue(printed, printed.contains("Writing back results\n\tdone"));
		assertEquals("ok/login accepted, null/null, ok/logout done, ok, " + System.getProperty("user.name")
				+ ", " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), itemResults("XTC-1"));
		// XTC-4 gets 404 from the server, so the write-back for it fails.
		Files.write(Paths.get(TEST_FILE), ("<batch><xtc project=\"DEMO\" ref=\"XTC-4\">"
				+ "<step num=\"1\">sh stubs/step.sh ok yes</step></xtc></batch>").getBytes());
		String missing = command("--run");
		assertTrue(missing, missing.endsWith("\tCan't write back : Can't retrieve XTC-4\n"));
	}

	@Test
	public void runStoppedTestFillsFailedUnlessNofail() throws Exception {
		command("--grab", "--item=XTC-3");
		// Steps 1 and 2 run before the abort; with --nofail the unrun step 3 stays null/null,
		// while a plain run below writes failed/no run into it.
		String printed = command("--run", "--nofail");
		assertTrue(printed, printed.contains("User asked us to abort this test"));
		String ran = "ok/document opened, error/export crashed, ";
		assertTrue(itemResults("XTC-3").startsWith(ran + "null/null, null/null, error"));
		command("--run");
		assertTrue(itemResults("XTC-3").startsWith(ran + "failed/no run, null/null, error"));
	}

	@Test
	public void runWithoutTestFile() {
		// A missing test file yields only this one line.
		String printed = command("--run", "--test=target/none.xml");
		assertEquals("Exception Can't load test file target/none.xml\n", printed);
	}
}
