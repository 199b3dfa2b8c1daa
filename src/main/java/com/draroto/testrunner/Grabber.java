/*
 * Builds an XML batch file of runnable test steps from items of a project. run loads the config,
 * creates the empty batch document, connects and checks project access, and then fetches items. It
 * fetches either the refs category-start through category-end, or every item under folder
 * F-category-start in the category's folder tree. For each item, the steps whose action starts
 * with "run:" become numbered step elements under an xtc element that names the project and ref.
 * The shared testDoc and the running totals are then saved and reported.
 */
package com.draroto.testrunner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draroto.client.matrixrestclient.MatrixRestClient;
import com.draroto.client.matrixrestclient.struct.CategoryAndItems;
import com.draroto.client.matrixrestclient.struct.FieldAndValue;
import com.draroto.client.matrixrestclient.struct.Item;
import com.draroto.client.matrixrestclient.struct.ItemAndValue;
import com.draroto.lib.MatrixLibException;
import com.draroto.lib.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class Grabber {
	MatrixRestClient rest;
	/**
	 * Running totals of items and steps written, printed once the file is saved.
	 */
	int totXtc = 0;
	int totStep = 0;
	String configFile;
	String project;
	String category;
	/**
	 * In range mode, start and end bound the refs inclusively; in folder mode only start is used,
	 * to name the folder F-category-start.
	 */
	int start;
	int end;
	String testFile;
	Document testDoc;
	Element mainTestElem;
	Config config;
	boolean grabFolder;

	public Grabber(String project, String category, int start, int end, String configFile,
			String testFile, boolean grabFolder) {
		this.project = project;
		this.category = category;
		this.start = start;
		this.end = end;
		this.configFile = configFile;
		this.testFile = testFile;
		this.grabFolder = grabFolder;
	}

	public void run() throws Exception {
		config = new Config();
		config.loadConfig(configFile);
		createTest();
		createClient();
		if (grabFolder) {
			CategoryAndItems categoryAndItems = rest.getCategory(project, category);
			if (categoryAndItems == null || categoryAndItems.folder == null) {
				throw new MatrixLibException("API: can't retrieve " + category + " folders");
			}
			// For example, category TC with start 3 selects folder F-TC-3; the walk begins outside
			// it, so inside starts as false.
			grabFolder(categoryAndItems.folder, "F-" + category + "-" + start, false);
		} else {
			// Inclusive range: start 1 and end 3 fetch TC-1, TC-2 and TC-3. If end is below start,
			// nothing is fetched, but an empty batch is still saved.
			for (int loop = start; loop <= end; loop++) {
				grabTest(category + "-" + loop);
			}
		}
		saveTest();
		System.out.println(testFile + " written: " + totXtc + " tests found, " + totStep + " steps");
	}

	private void createTest() {
		// The root batch element that every xtc element is appended to; it must exist before any
		// grabTest call.
		testDoc = XmlUtil.stringToXmlDocSafe("<batch />");
		mainTestElem = testDoc.getDocumentElement();
	}

	private void saveTest() throws Exception {
		XmlUtil.storeXml(testDoc, new File(testFile));
	}

	/**
	 * Grabs every item inside the folder folderRef of that tree, sub-folders included
	 */
	private void grabFolder(Item node, String folderRef, boolean inside) {
		// Once a node whose ref equals folderRef is reached, inside stays true for its whole
		// subtree.
		inside = inside || folderRef.equals(node.ref);
		// A node with an itemList is treated as a folder and recursed into. A leaf is fetched only
		// inside the target folder and only if its ref does not start with F-, so empty folders
		// are skipped.
		if (node.itemList != null) {
			for (Item child : node.itemList) {
				grabFolder(child, folderRef, inside);
			}
		} else if (inside && !node.ref.startsWith("F-")) {
			grabTest(node.ref);
		}
	}

	private void grabTest(String ref) {
		// Created lazily, so an item with no run: step adds no xtc element and is not counted.
		Element xtcElem = null;
		try {
			ItemAndValue item = rest.getItem(project, ref);
			if (item == null || item.fieldValList == null || item.fieldValList.fieldVal == null) {
				throw new MatrixLibException("API: can't retrieve " + ref);
			}
			for (FieldAndValue fv : item.fieldValList.fieldVal) {
				// if this is the steps list
				if (fv.value.contains("run:")) {
					Gson gson = new Gson();
					ArrayList<TestStep> steps;
					try {
						steps = gson.fromJson(fv.value, new TypeToken<List<TestStep>>() {
						}.getType());
						if (steps != null) {
							int stepNo = 1;
							for (TestStep step : steps) {
								if (step.action.startsWith("run:")) {
									if (xtcElem == null) {
										xtcElem = testDoc.createElement("xtc");
										xtcElem.setAttribute("project", project);
										xtcElem.setAttribute("ref", ref);
										mainTestElem.appendChild(xtcElem);
										System.out.println(ref);
										totXtc++;
									}
									Element stepElem = testDoc.createElement("step");
									stepElem.setAttribute("num", "" + stepNo);
									// Drops the 4-character run: prefix, so "run:test.sh a"
									// becomes "test.sh a".
									String actualAction = step.action.substring(4);
									XmlUtil.appendTextToElement(testDoc, stepElem, actualAction);
									xtcElem.appendChild(stepElem);
									System.out.println("\tstep " + stepNo + ": " + actualAction);
									totStep++;
								}
								// stepNo advances for every step, skipped ones included, so num
								// keeps the step's position in the item: a run: step third in the
								// list gets num 3.
								stepNo++;
							}
						}
					}
					catch (Exception ex) {
						// A JSON error skips only this field; step elements already appended stay,
						// and the item's other fields are still checked.
						System.out.println("can't decode json");
					}
				}
			}
		}
		catch (MatrixLibException ex) {
			// A failed fetch is reported and skipped, so one bad ref does not stop the batch.
			System.out.println("Exception getting " + ref + " - we continue");
		}
	}

	private void createClient() throws MatrixLibException {

		// The REST base is the configured instance URL with /rest/1 appended.
		rest = new MatrixRestClient(config.getInstance() + "/rest/1");
		rest.setAuthorization(config.getUser(), config.getPassword());
		ArrayList<String> allProjects = rest.getAllProjects();
		if (allProjects == null) {
			throw new MatrixLibException(
					"API: Can't retrieve list of projects. Please check instance, user, password, project settings");
		}
		// Needs an exact, case-sensitive match of the project name; without one, run stops before
		// any item is fetched or the file is saved.
		for (String pro : allProjects) {
			if (pro.equals(project)) {
				return;
			}
		}
		throw new MatrixLibException("API: You don't have access to " + project);
	}
}
