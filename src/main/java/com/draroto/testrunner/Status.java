/*
 * Records a step's number, its process return code and the TestResult decoded for it.
 */
package com.draroto.testrunner;

public class Status {
	int step;
	int returnCode;
	TestResult result;

	public Status(int step, int returnCode, TestResult result) {
		this.step = step;
		this.returnCode = returnCode;
		this.result = result;
	}
}
