package com.draroto.testrunner;

import com.draroto.lib.FileUtil;
import com.draroto.lib.StringUtil;

public class TestRunner {
	public static final String RESPONSE_XML = "response.xml";

	public static void main(String[] args) {
		boolean grabMode = false;
		boolean runMode = false;
		String category = "XTC";
		String configFile = "config.xml";
		String testFile = "test.xml";
		Integer start = null;
		Integer end = null;
		String item = null;
		String project = null;

		try {
			for (String arg : args) {
				if (!arg.startsWith("--")) {
					throw new Help("unknown argument: " + arg);
				}
				String[] parts = arg.substring(2).split("=");
				switch (parts.length) {
					case 1:
						switch (parts[0]) {
							case "help":
								throw new Help();
							case "grab":
								grabMode = true;
								break;
							case "run":
								runMode = true;
								break;
							default:
								throw new Help("unknown argument: " + arg);
						}
						break;
					case 2:
						switch (parts[0]) {
							case "category":
								category = parts[1];
								break;
							case "start":
								start = StringUtil.stringToInt(parts[1], -1);
								break;
							case "end":
								end = StringUtil.stringToInt(parts[1], -1);
								break;
							case "item":
								item = parts[1];
								break;
							case "config":
								configFile = parts[1];
								break;
							case "test":
								testFile = parts[1];
								break;
							case "project":
								project = parts[1];
								break;
							default:
								throw new Help("unknown argument: " + arg);
						}
						break;
					default:
						throw new Help("unknown argument: " + arg);
				}
			}
			if (grabMode) {
				if (project == null) {
					throw new Help("missing project");
				}
				if (item == null) {
					if (start == null || end == null || category == null || start < 1 || end < 1
							|| end < start) {
						throw new Help("missing item or start and null and category");
					}
				} else {
					String[] itemParts = item.split("-");
					if (itemParts.length != 2) {
						throw new Help("item is not the right format");
					}
					category = itemParts[0];
					start = StringUtil.stringToInt(itemParts[1], -1);
					if (start < 1) {
						throw new Help("item is not the right format");
					}
					end = start;
				}
				Grabber grabber = new Grabber(project, category, start, end, configFile, testFile);
				grabber.run();
			} else if (runMode) {
				TestExec exec = new TestExec(configFile, testFile, project);
				exec.run();
			} else {
				System.out.println("I can only grab and run for now");
				throw new Help();
			}
		} catch (Help ex) {
			if (ex.reason != null) {
				System.out.println("Arguments error: " + ex.reason + "\n");
			}
			FileUtil fu = new FileUtil();
			System.out.println("USAGE:\njava -jar TestRunner.jar [--help][--grab|--run][--category=X][--start=n][--end=n][--item=XTC-n][--config=configfile][--test=testfile]\n   version: "
					+ fu.getMyVersion("TestRunner")
					+ "\n"
					+ "  --help: displays this help\n"
					+ "  --grab: generates a configuration file from a (set of) test execution items\n"
					+ "  --run: read the test execution items from the testfile and run the tests\n"
					+ "  --project=P: mandatory\n"
					+ "  --category=X: if specified, changes the default category (XTC)\n"
					+ "  --start=n --end=n: if both are present, the test will grab all XTC items from XTC-start to XTC-end\n"
					+ "  --item=XTC-n: will grab a single item instead of a start-end\n"
					+ "  --config=configile: the name of the config file to use (defaults to config.xml on the local folder)\n"
					+ "  --test=testfile: the name of the test file to generate (defaults to test.xml on the local folder)\n");
			System.out.println(
					"\nXML response : each test execution must generate a response.xml file:");
			System.out.println(TestResult.getTypicalFormatForHelp());
		} catch (Exception ex) {
			System.out.println("Exception " + ex.getMessage());
		}
	}

	private static class Help extends Exception {
		public String reason;

		public Help() {
			reason = null;
		}

		public Help(String text) {
			reason = text;
		}
	}
}
