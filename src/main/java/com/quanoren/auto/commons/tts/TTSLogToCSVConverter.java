package com.quanoren.auto.commons.tts;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

/**
 * Reads log files, gathers the Summary, Procedure, Verification, Environment, Automation Path and
 * TCID lines for each test, and writes one CSV row per test that has an automation path and no
 * TCID. Counters and settings are static, so one run covers the whole tree.
 */
public class TTSLogToCSVConverter {
    private static boolean verbose = false;
    private static String environmentParameter = null;

    private static final String PROCEDURE_PREFIX = "Procedure:";
    private static final String VERIFICATION_PREFIX = "Verification:";
    private static final String TCID_PREFIX = "TCID:";
    private static final String SUMMARY_PREFIX = "Summary:";
    private static final String AUTOMATION_PATH_PREFIX = "Automation Path:";
    private static final String ENVIRONMENT_PREFIX = "Environment:";
    private static final String AUTOMATION_AUTHOR = "Automation";
    private static final String DEFAULT_ENVIRONMENT = "miniRhino";

    private static int numberOfFilesConverted = 0;
    private static int numberOfTestsConverted = 0;
    private static int numberOfTestsFailed = 0;
    private static int numberOfTestsSkipped = 0;

    private static void convertTTSLogFileToCSV(File file) throws Exception {
        debugLog("*********************************************************************");
        debugLog("Beginning conversion of " + file.getName());
        BufferedReader br = null;
        PrintWriter writer = null;
        try {
            br = new BufferedReader(new FileReader(file));
            // The CSV sits next to the log with the ".log" ending replaced by ".csv".
            writer = new PrintWriter(file.getAbsolutePath().replaceAll("\\.log$", ".csv"), "UTF-8");
            // construct the headers
            writer.print("ID,");
            String tcid = "";
            writer.print("Objective,");
            String summary = "";
            writer.print("Procedure,");
            StringBuilder procedure = new StringBuilder();
            writer.print("Verification,");
            StringBuilder verification = new StringBuilder();
            writer.print("Environments,");
            String environment = "";
            writer.print("Author,");
            // ignore tags
            writer.print("Additional Tags,");
            writer.print("Automation Path,");
            String automationPath = "";
            // ignore expected run length
            writer.print("Execution Time,");
            writer.println("Notes");
            String line = br.readLine();
            boolean endOfFile = false;
            while (!endOfFile) {
                // The end of the file ends the last test like an empty line.
                if (line == null) {
                    line = "";
                    endOfFile = true;
                }
                // there is at least one procedure
                if (line.contains(PROCEDURE_PREFIX)) {
                    // Index 1 is the text after the first prefix, empty if the prefix ends the
                    // line. If the prefix appears twice, text after the second one is lost.
                    String procedureStepToAdd = line.split(PROCEDURE_PREFIX, -1)[1] + "\n";
                    if (procedureStepToAdd.contains("\"")) {
                        // Double quotes become single quotes because each field is later wrapped
                        // in double quotes. A raw quote would break the quote-parity line joining
                        // in the insertion tool.
                        procedureStepToAdd = procedureStepToAdd.replace("\"", "'");
                    }
                    // Each step ends in "\n", so the quoted CSV cell spans several lines.
                    procedure.append(procedureStepToAdd);
                }
                // there is at lest one verification
                else if (line.contains(VERIFICATION_PREFIX)) {
                    String verificationStepToAdd = line.split(VERIFICATION_PREFIX, -1)[1] + "\n";
                    if (verificationStepToAdd.contains("\"")) {
                        verificationStepToAdd = verificationStepToAdd.replace("\"", "'");
                    }
                    verification.append(verificationStepToAdd);
                }
                // there should only be one summary
                else if (line.contains(SUMMARY_PREFIX)) {
                    // A later Summary line in the same test overwrites the earlier one.
                    summary = line.split(SUMMARY_PREFIX, -1)[1];
                    // Check for Quotes
                    if (summary.contains("\"")) {
                        summary = summary.replace("\"", "'");
                    }
                }
                // this is the automation path
                else if (line.contains(AUTOMATION_PATH_PREFIX)) {
                    // Automation path, environment and tcid are not quote-escaped. Tcid is also
                    // written unquoted, so a comma in it would shift the columns.
                    automationPath = line.split(AUTOMATION_PATH_PREFIX, -1)[1];
                }
                // this is the environment
                else if (line.contains(ENVIRONMENT_PREFIX)) {
                    environment = line.split(ENVIRONMENT_PREFIX, -1)[1];
                }
                // this is tcid if the test has one
                else if (line.contains(TCID_PREFIX)) {
                    tcid = line.split(TCID_PREFIX, -1)[1];
                }

                // handle an empty line
                // an empty line means we are done with this test
                if (line.isEmpty() && !automationPath.isEmpty()) {
                    // have we automated it already?
                    if (!tcid.isEmpty()) {
                        System.out.println("Ignoring test found with a tcid. TCID: " + tcid);
                        numberOfTestsSkipped++;
                    }
                    else {
                        // generate our output
                        String procedureString = procedure.toString();
                        String verificationString = verification.toString();
                        // Any missing summary, procedure or verification counts as a failure and
                        // is not written.
                        if (procedureString.isEmpty() || verificationString.isEmpty() || summary.isEmpty()) {
                            // skip this test and print a message about it
                            System.out.println("Skipping " + automationPath + "\nProcedure was empty: " + procedureString.isEmpty()
                                    + "\nVerification was empty: " + verificationString.isEmpty() + "\nSummary was empty: " + summary.isEmpty());
                            numberOfTestsFailed++;
                        }
                        else if (!hasEnvironment(environment)) {
                            // skip this test and print a message about it
                            System.out.println("Skipping " + automationPath + "\nEnvironment was empty.");
                            numberOfTestsFailed++;
                        }
                        else {
                            // Use the default environment parameter if not set.
                            if (Strings.isNullOrEmpty(environment)) {
                                environment = environmentParameter;
                            }
                            // construct a new line with all the strings in it
                            writer.print(tcid + ",");
                            writer.print("\"" + summary + "\",");
                            writer.print("\"" + procedureString + "\",");
                            writer.print("\"" + verificationString + "\",");
                            writer.print("\"" + environment + "\",");
                            writer.print("\"" + AUTOMATION_AUTHOR + "\",");
                            // The empty field is the Additional Tags column.
                            writer.print(",");
                            writer.print("\"" + automationPath + "\",");
                            // "0," is Execution Time. Notes is left empty, so the row still has
                            // ten fields.
                            writer.print("0,");
                            writer.print("\n");
                            numberOfTestsConverted++;
                        }
                    }
                }

                // reset all our variables before looking at the next test
                if (line.isEmpty()) {
                    summary = "";
                    tcid = "";
                    environment = "";
                    automationPath = "";
                    procedure.setLength(0);
                    verification.setLength(0);
                }

                // get the next line
                line = br.readLine();
            }
        }
        finally {
            // The writer is closed before the reader, so the CSV is flushed even when reading
            // throws.
            if (writer != null) {
                writer.close();
            }
            if (br != null) {
                br.close();
            }
        }
        debugLog("Finished converting " + file.getName() + ", csv is located at " + file.getAbsolutePath().replaceAll("\\.log$", ".csv"));
        debugLog("*********************************************************************");
        // This is only counted when the whole file converted without an exception.
        numberOfFilesConverted++;
    }

    private static void debugLog(String message) {
        if (verbose) {
            System.out.println(message);
        }
    }

    /**
     * True when either source is non-empty. With no -e, environmentParameter is "" rather than
     * null.
     */
    private static boolean hasEnvironment(String logEnvironment) {
        // Either the log or the command line has to supply an environment.
        return !Strings.isNullOrEmpty(logEnvironment) || !Strings.isNullOrEmpty(environmentParameter);
    }

    private static void handleFileOrDirectory(File file) throws Exception {
        if (file.isDirectory()) {
            // listFiles can return null for an unreadable directory, and this loop would then
            // throw NullPointerException.
            for (File fileInDir : file.listFiles()) {
                handleFileOrDirectory(fileInDir);
            }
        }
        // we only care about .log files for now.
        else if (file.getName().endsWith(".log")) {
            convertTTSLogFileToCSV(file);
        }
    }

    public static void main(String[] args) throws Exception {
        List<Option> requiredOptions = new ArrayList<>();
        requiredOptions.add(TTSOptParser.Opt.TARGET_PATH.opt());

        List<Option> optionalOptions = new ArrayList<>();
        optionalOptions.add(TTSOptParser.Opt.HELP.opt());
        optionalOptions.add(TTSOptParser.Opt.VERBOSE.opt());
        optionalOptions.add(TTSOptParser.Opt.ENVIRONMENT.opt());

        CommandLine command = TTSOptParser.parseOptions(args, requiredOptions, optionalOptions);

        if (TTSOptParser.printUsage(command, requiredOptions, optionalOptions)) {
            // they just want usage.
            return;
        }

        // Now we are guaranteed that everything is here and we can get our options safely.
        String targetPath = TTSOptParser.getRequiredOption(command, TTSOptParser.Opt.TARGET_PATH);
        // This must be set before the traversal starts, because hasEnvironment reads the static
        // field.
        environmentParameter = TTSOptParser.getOptionalOption(command, TTSOptParser.Opt.ENVIRONMENT);

        File file = new File(targetPath);

        if (command.hasOption(TTSOptParser.Opt.VERBOSE.opt().getOpt())) {
            verbose = true;
        }

        // handle the file or directory that was passed in
        handleFileOrDirectory(file);

        System.out.println("Total Tests Converted: " + numberOfTestsConverted);
        System.out.println("Total Tests Failed (Missing summary, procedure, verification, or environment): " + numberOfTestsFailed);
        System.out.println("Total Tests Skipped (Already had tcids): " + numberOfTestsSkipped);
        // Checked is the sum of the three counters. Tests with no automation path are not counted
        // at all.
        System.out.println("Total Tests Checked: " + (numberOfTestsConverted + numberOfTestsFailed + numberOfTestsSkipped));
        System.out.println("Found and converted " + numberOfFilesConverted + " files ending in '.log'");

    }
}
