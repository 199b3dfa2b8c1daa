package com.draroto.testrunner;

/**
 * One row of a test_steps_result field
 */
public class TestStep {
	String action;
	String expected;
	String result;
	String comment;

	/**
	 * Only result and comment change; action and expected keep their grabbed values.
	 */
	public void setResult(TestResult testResult) {
		result = testResult.getResult();
		comment = testResult.getDetail();
	}
}
