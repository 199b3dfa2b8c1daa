/*
 * Holds one step's outcome, read from a response XML file. Its root carries result, user, date and
 * continue attributes, with optional details and global child elements. failedNoRun builds a
 * failed result for steps that never ran. TestExec reads continue to stop a test, and uses the
 * user, date and global values to update the item.
 */
package com.draroto.testrunner;

import com.draroto.lib.XmlUtil;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestResult {
	private boolean ok;
	private String result;
	private String user;
	private String date;
	private boolean contin;
	private String detail;
	private String globalResult;

	/**
	 * Sample response layout, returned as text for help output.
	 */
	static public String getTypicalFormatForHelp() {
		return "   <execution result='ok' user='xyz' date='2015/10/25' continue='yes|no'>\n"
				+ "      <details>(text for details)</details>\n"
				+ "      <global>(optional global test result)</global>\n" + "   </execution>";
	}

	/**
	 * The result of a step that was not run because its test was stopped
	 */
	static TestResult failedNoRun() {
		TestResult result = new TestResult();
		// Only result and detail are set: ok and contin stay false, and user, date and
		// globalResult stay null.
		result.result = "failed";
		result.detail = "no run";
		return result;
	}

	/**
	 * Reads an xml response file and fills this TestResult object
	 */
	public void decodeFromXml(String path) throws XmlUtil.XmlUtilException {

		Document doc = XmlUtil.loadXmlFile(path);
		Element execution = doc.getDocumentElement();
		String continueAtt = execution.getAttribute("continue");
		this.result = execution.getAttribute("result");
		// DOM returns an empty string for an absent attribute, so ok is true only when the value
		// is exactly "ok".
		this.ok = result.equals("ok");
		this.user = execution.getAttribute("user");
		this.date = execution.getAttribute("date");
		// A missing or empty continue means continue; any other value, such as "no" or "YES",
		// stops the test.
		if (StringUtils.isNotEmpty(continueAtt)) {
			this.contin = continueAtt.equals("yes");
		} else {
			this.contin = true;
		}
		this.detail = XmlUtil.getChildElementText(execution, "details");
		this.globalResult = XmlUtil.getChildElementText(execution, "global");
	}

	public boolean isOk() {
		return ok;
	}

	public String getResult() {
		return result;
	}

	public String getUser() {
		return user;
	}

	public String getDate() {
		return date;
	}

	public boolean isContinue() {
		return contin;
	}

	public String getDetail() {
		return detail;
	}

	public String getGlobalResult() {
		return globalResult;
	}
}
