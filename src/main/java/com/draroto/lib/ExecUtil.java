package com.draroto.lib;

public class ExecUtil {

	public static class ExecResult {
		/**
		 * The process exit code, as returned by waitFor.
		 */
		private final int intResult;

		ExecResult(int intResult) {
			this.intResult = intResult;
		}

		public int getIntResult() {
			return intResult;
		}
	}

	public static class ExecException extends Exception {
		ExecException(Exception exception) {
			super(exception.getMessage(), exception);
		}
	}

	/**
	 * Runs a command line in the current folder, its output going to ours, and waits for its end
	 */
	public static ExecResult execDetails(String command) throws ExecException {
		try {
			// The line is split on whitespace with no quoting and no shell, so a single argument
			// cannot contain spaces.
			Process process = new ProcessBuilder(command.trim().split("\\s+")).inheritIO().start();
			return new ExecResult(process.waitFor());
		} catch (Exception ex) {
			throw new ExecException(ex);
		}
	}
}
