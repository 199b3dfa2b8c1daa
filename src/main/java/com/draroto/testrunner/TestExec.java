/*
 * Runs the steps of a batch XML file in the xtc/step format that Grabber writes, and writes the
 * outcomes back to each item. run loads the config, then createClient connects and finds the ids
 * of the XTC category's test_result, test_steps_result, user and date fields. Only after that does
 * loadTest read the batch, because it relies on those ids and on the client. loadTest runs each
 * step's text as a command and decodes the response file TestRunner.RESPONSE_XML into a
 * TestResult. It then merges the collected statuses into the item's steps JSON, sets the result,
 * user and date fields, and sends the item back.
 */
package com.draroto.testrunner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draroto.client.matrixrestclient.MatrixRestClient;
import com.draroto.client.matrixrestclient.struct.CategoryAndItems;
import com.draroto.client.matrixrestclient.struct.Field;
import com.draroto.client.matrixrestclient.struct.FieldAndValue;
import com.draroto.client.matrixrestclient.struct.ItemAndValue;
import com.draroto.lib.ExecUtil;
import com.draroto.lib.MatrixLibException;
import com.draroto.lib.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class TestExec {
	String configFile;
	String project;
	String testFile;
	Config config;
	Document testDoc;
	private MatrixRestClient rest;
	/**
	 * Stays -1 until createClient finds the matching field; createClient rejects any id of 0 or
	 * below, including the 0 default of the user and date ids.
	 */
	private int testResultFieldId = -1;
	private int testStepsResultFieldId = -1;
	private int userFieldId;
	private int dateFieldId;
	/**
	 * When true, the steps left over after a test is stopped are recorded as failed and never run.
	 */
	boolean fillFail = true;

	TestExec(String configFile, String testFile, String project) {
		this.configFile = configFile;
		this.testFile = testFile;
		this.project = project;
	}

	void run() throws Exception {
		config = new Config();
		config.loadConfig(configFile);
		createClient();
		loadTest(testFile);
	}

	private void loadTest(String testFile) throws Exception {
		try {
			testDoc = XmlUtil.loadXmlFile(testFile);
			// Only xtc children of the root are visited; other elements are ignored.
			for (Element xtcElem = XmlUtil.getFirstChildElement(testDoc.getDocumentElement(),
					"xtc"); xtcElem != null; xtcElem = XmlUtil.getNextSiblingElement(xtcElem,
							"xtc")) {
				// Per-test try: any failure is printed and the loop moves on to the next xtc
				// element.
				try {
					// The highest step num seen, later used to check that the item's steps list is
					// long enough.
					int maxStep = -1;
					ArrayList<Status> status = new ArrayList<>();
					// Shadows the project field: the item is fetched and updated in the project
					// named by this xtc element, while the field ids came from the constructor's
					// project.
					String project = xtcElem.getAttribute("project");
					String ref = xtcElem.getAttribute("ref");
					System.out.println(project + " / " + ref);
					Element stepElem = XmlUtil.getFirstChildElement(xtcElem, "step");
					boolean abortTest = false;
					// For the item's result, user and date, the last non-empty value reported by
					// any step wins.
					String globalResult = null;
					String globalUser = null;
					String globalDate = null;
					while (stepElem != null && !abortTest) {
						int num = XmlUtil.getIntAttribute(stepElem, "num");
						if (num > maxStep) {
							maxStep = num;
						}
						System.out.println("\t" + num);
						String command = stepElem.getTextContent().trim();
						// Deleted before each command so that a previous step's response cannot be
						// read as this step's. If the command writes none, decoding fails and the
						// step is reported as unreadable.
						new File(TestRunner.RESPONSE_XML).delete();
						int intRes = -1;
						TestResult result = new TestResult();
						try {
							ExecUtil.ExecResult execResult = ExecUtil.execDetails(command);
							intRes = execResult.getIntResult();
							System.out.println("\t\treturn code: " + intRes);
							try {
								// Decode failures are rewrapped as IOException, so they reach the
								// response-file handler below.
								result.decodeFromXml(TestRunner.RESPONSE_XML);
							} catch (Exception ex) {
								throw new IOException(ex.getMessage());
							}
							// A response with continue other than yes stops the remaining steps of
							// this test only.
							abortTest = !result.isContinue();
							if (abortTest) {
								System.out.println("User asked us to abort this test");
							}
							if (StringUtils.isNotEmpty(result.getGlobalResult())) {
								globalResult = result.getGlobalResult();
							}
							if (StringUtils.isNotEmpty(result.getDate())) {
								globalDate = result.getDate();
							}
							if (StringUtils.isNotEmpty(result.getUser())) {
								globalUser = result.getUser();
							}
							// Only steps whose response was read get a Status. A step that failed
							// to launch or left an unreadable response leaves its stored result
							// unchanged, and the loop goes on to the next step.
							status.add(new Status(num, intRes, result));
						} catch (ExecUtil.ExecException ex) {
							System.out.println(
									"Unable to launch test (" + command + "): " + ex.getMessage());
							result = null;
						} catch (IOException ex) {
							System.out.println("Unable to read response file response.xml: "
									+ ex.getMessage());
							result = null;
						} catch (Exception ex) {
							System.out.println("Unknown exception: " + ex.getMessage());
							result = null;
						}
						stepElem = XmlUtil.getNextSiblingElement(stepElem, "step");
					}
					// the steps a stopped test did not run are written back as failed
					for (; fillFail && stepElem != null; stepElem = XmlUtil
							.getNextSiblingElement(stepElem, "step")) {
						int num = XmlUtil.getIntAttribute(stepElem, "num");
						maxStep = Math.max(maxStep, num);
						// Return code -1 marks these steps; for example, stopping at step 2 of 4
						// adds failed entries for steps 3 and 4.
						status.add(new Status(num, -1, TestResult.failedNoRun()));
					}
					// Nothing is written back if no step was recorded or the highest num is 0 or
					// below.
					if (maxStep > 0 && status.size() > 0) {
						boolean writeBack = false;
						ItemAndValue item = rest.getItem(project, ref);
						if (item == null || item.fieldValList == null
								|| item.fieldValList.fieldVal == null) {
							throw new MatrixLibException("Can't retrieve " + ref);
						}
						boolean resultFieldFound = false;
						boolean userFieldFound = false;
						boolean dateFieldFound = false;
						// Fields are matched by the ids that createClient found.
						for (FieldAndValue fv : item.fieldValList.fieldVal) {
							// if this is the steps list
							if (fv.id == testStepsResultFieldId) {
								Gson gson = new Gson();
								ArrayList<TestStep> steps;
								try {
									steps = gson.fromJson(fv.value,
											new TypeToken<List<TestStep>>() {
											}.getType());
									// A list of at least maxStep entries keeps every index num-1
									// in range; for example, maxStep 4 needs 4 entries. A shorter
									// list leaves the field alone, and nothing is written back.
									if (steps != null && steps.size() >= maxStep) {
										for (Status oneStatus : status) {
											// Status.step is the 1-based num from the batch file,
											// so step 1 maps to index 0.
											steps.get(oneStatus.step - 1)
													.setResult(oneStatus.result);
										}
										// The whole list is re-serialised, so steps without a
										// Status keep their stored results.
										fv.value = gson.toJson(steps);
										// writeBack is set only here, so result, user or date
										// changes alone never trigger an update.
										writeBack = true;
									}
								} catch (Exception ex) {
									System.out.println("can't decode json for " + ref);
								}
							} else if (fv.id == testResultFieldId) {
								resultFieldFound = true;
								if (StringUtils.isNotEmpty(globalResult)) {
									fv.value = globalResult;
								}
							} else if (fv.id == userFieldId) {
								userFieldFound = true;
								if (StringUtils.isNotEmpty(globalUser)) {
									fv.value = globalUser;
								}
							} else if (fv.id == dateFieldId) {
								dateFieldFound = true;
								if (StringUtils.isNotEmpty(globalDate)) {
									fv.value = globalDate;
								}
							}
						}
						// Global values whose field the item did not carry yet are appended, so
						// the update includes them too.
						if (writeBack) {
							System.out.println("Writing back results");
							if (StringUtils.isNotEmpty(globalResult) && !resultFieldFound) {
								FieldAndValue fv = new FieldAndValue();
								fv.id = testResultFieldId;
								fv.value = globalResult;
								item.fieldValList.fieldVal.add(fv);
							}
							if (StringUtils.isNotEmpty(globalUser) && !userFieldFound) {
								FieldAndValue fv = new FieldAndValue();
								fv.id = userFieldId;
								fv.value = globalUser;
								item.fieldValList.fieldVal.add(fv);
							}
							if (StringUtils.isNotEmpty(globalDate) && !dateFieldFound) {
								FieldAndValue fv = new FieldAndValue();
								fv.id = dateFieldId;
								fv.value = globalDate;
								item.fieldValList.fieldVal.add(fv);
							}
							try {
								// Sends the whole modified field list with the item's existing
								// title and labels and the fixed text "Automated run".
								rest.updateItem(project, ref, item.title, "Automated run",
										item.fieldValList, item.labels);
								System.out.println("\tdone");
							} catch (Exception ex) {
								// A failed update is reported for this item only; the next xtc
								// element is still processed.
								System.out.println("\tCan't write back : " + ex.getMessage());
							}
						}
					}
				} catch (Exception e) {
					// Also catches the MatrixLibException for an item that could not be fetched.
					System.out.println("\tCan't write back : " + e.getMessage());
				}
			}
		} catch (XmlUtil.XmlUtilException ex) {
			// Reached for errors outside the per-test try, such as a batch file that cannot be
			// loaded.
			throw new Exception("Can't load test file " + testFile);
		}
	}

	private void createClient() throws MatrixLibException {
		rest = new MatrixRestClient(config.getInstance() + "/rest/1");
		rest.setAuthorization(config.getUser(), config.getPassword());
		// Only checks that the project list can be read, not that it contains this project.
		ArrayList<String> allProjects = rest.getAllProjects();
		if (allProjects == null) {
			throw new MatrixLibException(
					"Can't retrieve list of projects. Please check instance, user, password, project settings");
		}
		// Field ids are found by field type in the XTC category; if a type repeats, the last field
		// of that type wins.
		CategoryAndItems categoryAndItems = rest.getCategory(project, "XTC");
		if (categoryAndItems != null && categoryAndItems.fieldList != null) {
			for (Field field : categoryAndItems.fieldList) {
				switch (field.fieldType) {
					case "test_result":
						this.testResultFieldId = field.id;
						break;
					case "test_steps_result":
						this.testStepsResultFieldId = field.id;
						break;
					case "user":
						this.userFieldId = field.id;
						break;
					case "date":
						this.dateFieldId = field.id;
						break;
				}
			}
			// All four fields are required; missing any one stops run before the batch file is
			// read.
			if (testResultFieldId <= 0) {
				throw new MatrixLibException("Can't find test_result field for XTC category for project " + project
						+ ". Please check instance, user, password, project settings");
			}
			if (testStepsResultFieldId <= 0) {
				throw new MatrixLibException(
						"Can't find test_steps_result field for XTC category for project "
								+ project
								+ ". Please check instance, user, password, project settings");
			}
			if (userFieldId <= 0) {
				throw new MatrixLibException("Can't find user field for XTC category for project "
						+ project
						+ ". Please check instance, user, password, project settings");
			}
			if (dateFieldId <= 0) {
				throw new MatrixLibException("Can't find date field for XTC category for project "
						+ project
						+ ". Please check instance, user, password, project settings");
			}
			return;
		} else {
			throw new MatrixLibException(
					"Can't retrieve XTC category for project " + project
							+ ". Please check instance, user, password, project settings");
		}
	}
}
