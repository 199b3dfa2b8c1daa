/*
 * Parses command-line flags of the form --name or --name=value into local settings, then either
 * builds a Grabber (grab mode) or a TestExec (run mode) and runs it. Any argument problem is
 * signalled by throwing the private Help exception. Its handler prints an optional reason, the
 * usage text and the typical response format from TestResult. Any other exception is reported by
 * its message only. Grab mode is checked first, so it wins when both --grab and --run are given.
 */
package com.draroto.testrunner;

import com.draroto.lib.FileUtil;
import com.draroto.lib.StringUtil;

public class TestRunner {

    /**
     * Name of the response file each test execution must produce, matching the file named in the
     * help output.
     */
    public static final String RESPONSE_XML = "response.xml";

    /**
     * Used only for control flow inside main: a null reason means plain usage output (for --help
     * or no mode), while a non-null reason is printed as an argument error first.
     */
    private static class Help extends Exception {

        public String reason;

        public Help() {
            reason = null;
        }

        public Help(String reason) {
            this.reason = reason;
        }

    }

    public static void main(String[] args) {
        boolean grabMode = false;
        boolean runMode = false;
        boolean fillFail = true;
        String category = "XTC";
        String configFile = "config.xml";
        String testFile = "test.xml";
        Integer start = null;
        Integer end = null;
        String item = null;
        String project = null;
        try {
            // read the command
            for (String arg : args) {
                // Every argument must be a double-dash flag; bare values are rejected rather than
                // ignored.
                if (!arg.startsWith("--")) {
                    throw new Help("unknown argument: " + arg);
                }
                // Splitting on "=" means a value containing "=" yields three or more parts and is
                // rejected; "--category=" yields just ["category"] because trailing empty strings
                // are dropped, so it fails in the one-part switch.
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
                            case "nofail":
                                fillFail = false;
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
                                // The -1 fallback passed to stringToInt is later rejected by the
                                // start < 1 and end < 1 checks in grab mode.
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
            // process
            if (grabMode) {
                // Set only by the three-part item form, which asks the Grabber for a folder
                // instead of a single item.
                boolean grabFolder = false;
                // do we have a grab item set
                if (project == null) {
                    throw new Help("missing project");
                } else if (item == null) {
                    // A range needs both bounds positive and end not before start, e.g. --start=3
                    // --end=7 grabs items 3 to 7 while --start=5 --end=3 is refused.
                    if ((start == null) || (end == null) || (category == null) || (start < 1) || (end < 1) || (end < start)) {
                        throw new Help("missing item or start and null and category");
                    }
                } else {
                    // An item overrides any --category, --start and --end, e.g. "XTC-12" gives
                    // category XTC with start=end=12, and "F-XTC-12" gives the same range with
                    // grabFolder set; the first part of the three-part form is not used.
                    String[] itemParts = item.split("-");
                    switch (itemParts.length) {
                        case 2:
                            category = itemParts[0];
                            start = StringUtil.stringToInt(itemParts[1], -1);
                            if (start < 1) {
                                throw new Help("item is not the right format");
                            }
                            end = start;
                            break;
                        case 3:
                            grabFolder = true;
                            category = itemParts[1];
                            start = StringUtil.stringToInt(itemParts[2], -1);
                            if (start < 1) {
                                throw new Help("item is not the right format");
                            }
                            end = start;
                            break;
                        default:
                            throw new Help("item is not the right format");
                    }
                }
                // launch
                Grabber grabber = new Grabber(project, category, start, end, configFile, testFile, grabFolder);
                grabber.run();
            } else if (runMode) {
                // fillFail is assigned on the instance after construction but before run, so
                // --nofail takes effect for that run.
                TestExec exec = new TestExec(configFile, testFile, project);
                exec.fillFail = fillFail;
                exec.run();
            } else {
                // Reached when neither --grab nor --run was given, including when there are no
                // arguments at all.
                System.out.println("I can only grab and run for now");
                throw new Help();
            }
        } catch (Help ex) {
            // Explicit --help carries no reason, so only the usage text is shown.
            if (ex.reason != null) {
                System.out.println("Arguments error: " + ex.reason + "\n");
            }
            // The version line is read at help time through FileUtil using the "TestRunner" name.
            System.out.println("USAGE:\n"
                    + "java -jar TestRunner.jar [--help][--grab|--run][--nofail][--category=X][--start=n][--end=n][--item=XTC-n][--config=configfile][--test=testfile]\n"
                    + "   version: " + new FileUtil().getMyVersion("TestRunner") + "\n"
                    + "  --help: displays this help\n"
                    + "  --grab: generates a configuration file from a (set of) test execution items\n"
                    + "  --run: read the test execution items from the testfile and run the tests\n"
                    + "  --project=P: mandatory\n"
                    + "  --category=X: if specified, changes the default category (XTC)\n"
                    + "  --start=n --end=n: if both are present, the test will grab all XTC items from XTC-start to XTC-end\n"
                    + "  --item=XTC-n: will grab a single item instead of a start-end (or a single folder with --item=F-XTC-n)\n"
                    + "  --config=configile: the name of the config file to use (defaults to config.xml on the local folder)\n"
                    + "  --test=testfile: the name of the test file to generate (defaults to test.xml on the local folder)\n"
                    + "  --nofail: if specified, will avoid filling the subsequent steps with 'failed - no run'\n");
            System.out.println("\nXML response : each test execution must generate a response.xml file:");
            // Appends the expected response XML layout so users know what each test execution must
            // write.
            System.out.println(TestResult.getTypicalFormatForHelp());
        } catch (Exception ex) {
            // Failures from grabbing or running are reduced to their message here and the usage
            // text is not shown.
            System.out.println("Exception " + ex.getMessage());
        }
    }
}
