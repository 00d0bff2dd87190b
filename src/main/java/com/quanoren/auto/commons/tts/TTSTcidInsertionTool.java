package com.quanoren.auto.commons.tts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TTSTcidInsertionTool {
    /**
     * This is the ten columns written by TTSLogToCSVConverter, from ID to Notes.
     */
    private static final int EXPECTED_TTS_COLUMNS = 10;
    private static final String SUITE_PATH_JSON_KEY = "suitePath";

    private static String gitRoot = "/data/git/rhino";
    private static boolean verbose = false;

    private static int numberOfFilesConverted = 0;
    private static int numberOfTestsUpdated = 0;
    private static int numberOfTestsSkipped = 0;
    private static int numberOfTestsFailed = 0;

    private static void insertTcidsFromTestPlanIntoTests(File file) throws Exception {
        verboseLog("*********************************************************************");
        verboseLog("Beginning conversion of " + file.getName());
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            boolean reachedTestCases = false;
            String line = br.readLine();
            while (line != null) {
                // Everything before this line are irrelevant, ignore it.
                if (line.startsWith("ID,Objective")) {
                    reachedTestCases = true;
                    // skip this line.
                    line = br.readLine();
                    continue; // skip this iteration;
                }
                else if (!reachedTestCases) {
                    line = br.readLine();
                    continue; // skip this iteration;
                }

                // Account for lines with multiple lines in a single line.
                // Count the double quotes.
                int numDoubleQuotes = StringUtils.countMatches(line, "\"");
                // An odd number of quotes means a quoted cell holds a newline, so physical lines
                // are joined until the count is even. readLine drops the newline, so the joined
                // cell loses its line breaks. The end of the file stops the joining.
                boolean shouldKeepRunning = (numDoubleQuotes % 2) != 0;
                while (shouldKeepRunning) {
                    String nextLine = br.readLine();
                    if (nextLine == null) {
                        break;
                    }
                    // Add the next line.
                    line = line + nextLine;
                    // Now recount the quotes.
                    numDoubleQuotes = StringUtils.countMatches(line, "\"");
                    // Check to see if this should still be running.
                    shouldKeepRunning = (numDoubleQuotes % 2) != 0;
                }

                // now we need to split the line into parts.
                // This is done by comma, but not comma inside double quotes.
                // The limit -1 keeps trailing empty fields, such as an empty Notes column.
                String[] testInfo = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                if (testInfo.length != EXPECTED_TTS_COLUMNS) {
                    System.out.println("Didn't find correct number of columns in one of the test cases in file " + file.getAbsolutePath() + ", only found " + testInfo.length);
                    // Just return and try the next file.
                    return;
                }
                // TCID is always the first column and an integer. No quotes.
                int tcid = Integer.valueOf(testInfo[0]);
                verboseLog("TCID being checked is " + tcid);
                // Automation Path is always column 7
                String autoPath = testInfo[7];
                if (autoPath.trim().isEmpty()) {
                    // This test doesn't have an automation path, skip it.
                    verboseLog("Test had no automation path, skipping test.");
                    numberOfTestsSkipped++;
                    line = br.readLine();
                    continue; // skip this iteration;
                }
                // Strip off the extra quotes.
                autoPath = autoPath.replace("\"", "");
                String[] suiteAndTest = autoPath.split("/");
                // The path must be exactly "suite/test". Anything else aborts the whole run, not
                // just this row.
                if (suiteAndTest.length != 2) {
                    throw new IllegalStateException("Automation path did not have both suite and test for autopath: " + autoPath);
                }
                // At this point we have the suite and the test
                String suiteDefName = suiteAndTest[0].trim();
                String testName = suiteAndTest[1].trim();
                verboseLog("Suite def is " + suiteDefName);
                verboseLog("Test name is " + testName);

                // The first file with this exact name anywhere under gitRoot is used. With
                // duplicate names, the result depends on listFiles order.
                File suiteDef = findFileWithName(suiteDefName, new File(gitRoot));
                if (suiteDef == null) {
                    System.out.println("Failed to insert tcid for test " + testName + ", could not find suite def " + suiteDefName);
                    numberOfTestsFailed++;
                    line = br.readLine();
                    continue; // skip this iteration;
                }
                verboseLog("Suite def found at " + suiteDef.getAbsolutePath());

                // Now get the actual test suite name.
                String testSuiteName = getTestSuiteFromSuiteDef(suiteDef) + ".java";
                File testSuiteFile = findFileWithName(testSuiteName, new File(gitRoot));
                if (testSuiteFile == null) {
                    System.out.println("Failed to insert tcid for test " + testName + ", could not find test suite "
                            + testSuiteName);
                    numberOfTestsFailed++;
                    line = br.readLine();
                    continue; // skip this iteration;
                }
                verboseLog("Test Suite found at " + testSuiteFile.getAbsolutePath());

                // Now add the tcid to the test in the test case.
                List<String> possibleTestCases = getTestCasesInSuite(testSuiteFile);
                boolean insertedTcid = false;
                for (String testCaseFileName : possibleTestCases) {
                    // Entries commented out in @SuiteClasses keep their "//" and are skipped, so
                    // only active test classes get edited.
                    if (testCaseFileName.contains("//")) {
                        // if there is a comment on the line
                        // there is a corresponding commented test case.
                        // don't handle it.
                        continue; // skip this iteration
                    }
                    File testCaseFile = findFileWithName(testCaseFileName, new File(gitRoot));
                    if (testCaseFile == null) {
                        System.out.println("Could not find test case " + testCaseFileName);
                        continue; // skip this iteration
                    }
                    verboseLog("Test case found at " + testCaseFile.getAbsolutePath());
                    // The first test class that declares the method gets the tcid, and the search
                    // stops there.
                    insertedTcid = addTcidToTestInTestCase(testName, tcid, testCaseFile);
                    if (insertedTcid) {
                        // we stop trying to insert this tcid.
                        break;
                    }
                }
                if (!insertedTcid) {
                    System.out.println("Failed to insert tcid for test " + testName);
                    numberOfTestsFailed++;
                }
                // get the next line
                line = br.readLine();
            }
        }
        finally {
            if (br != null) {
                br.close();
            }
        }
        verboseLog("Finished converting " + file.getName() + ", csv is located at " + file.getAbsolutePath().replace(".log", ".csv"));
        verboseLog("*********************************************************************");
        numberOfFilesConverted++;
    }

    private static String getTestSuiteFromSuiteDef(File suiteDef) throws Exception {
        BufferedReader suiteDefReader = null;
        try {
            suiteDefReader = new BufferedReader(new FileReader(suiteDef));
            StringBuilder suiteDefContents = new StringBuilder();
            String line = suiteDefReader.readLine();
            while (line != null) {
                suiteDefContents.append(line);
                line = suiteDefReader.readLine();
            }

            JSONObject jsonObject = new JSONObject(suiteDefContents.toString());
            String suiteName = jsonObject.getString(SUITE_PATH_JSON_KEY);
            // "a.b.MySuite" gives "MySuite". A path with no dot is kept whole, because lastIndexOf
            // returns -1.
            suiteName = suiteName.substring(suiteName.lastIndexOf(".") + 1);
            // we also need to remove quotes and strip the white space.
            suiteName = suiteName.replace("\"", "").trim();
            verboseLog("Suite name is " + suiteName);
            return suiteName;
        }
        finally {
            if (suiteDefReader != null) {
                suiteDefReader.close();
            }
        }
    }

    private static List<String> getTestCasesInSuite(File testSuiteFile) throws Exception {
        BufferedReader br = null;
        List<String> retVal = new ArrayList<String>();
        try {
            br = new BufferedReader(new FileReader(testSuiteFile));
            String line = br.readLine();
            // Every line after the first "@...SuiteClasses" line that contains ".class" is
            // collected. Collection stops at the first line without one.
            boolean startCheckingFilesNames = false;
            while (line != null) {
                if (startCheckingFilesNames) {
                    // If we finished reading file names
                    if (!line.contains(".class")) {
                        // line is complete.
                        break;
                    }
                    // keep the name up to ".class" and strip off the comma, so a closing brace
                    // on the same line is left out
                    String testCaseName = line.substring(0, line.indexOf(".class") + ".class".length())
                            .replace(",", "").trim();
                    // replace .class with .java
                    testCaseName = testCaseName.replace(".class", ".java");
                    verboseLog("Found test case " + testCaseName + " in suite " + testSuiteFile.getName());
                    retVal.add(testCaseName);
                    // We need to add all the possible test cases cause sometimes tests are commented out.
                }
                else if (line.contains("@") && line.contains("SuiteClasses")) {
                    // We want to start looking after this line.
                    startCheckingFilesNames = true;
                }
                // get the next line
                line = br.readLine();
            }
        }
        finally {
            if (br != null) {
                br.close();
            }
        }
        if (retVal.isEmpty()) {
            // A suite with no listed classes aborts the whole run.
            throw new IllegalStateException("Could not find any test cases in the suite.");
        }
        return retVal;
    }

    /**
     * @param testName
     * @param tcid
     * @param testCase
     * @return True if the test method was found in the test case, false otherwise.
     * @throws Exception
     */
    private static boolean addTcidToTestInTestCase(String testName, int tcid, File testCase) throws Exception {
        PrintWriter writer = null;
        BufferedReader br = null;
        boolean fileChanged = false;
        try {
            // Every line is copied to a sibling ".bak" file. That file replaces the original only
            // if the method was found.
            writer = new PrintWriter(testCase.getAbsolutePath().replaceAll("\\.java$", ".bak"), "UTF-8");
            br = new BufferedReader(new FileReader(testCase));
            boolean checkForTestMethod = false;
            boolean appendTcidInNextLine = false;
            String line = br.readLine();
            while (line != null) {
                writer.println(line);
                // Write the line now in case we need to stop early.

                if (line.contains("@Test")) {
                    checkForTestMethod = true;
                }
                else if (checkForTestMethod) {
                    // After @Test, lines are copied until the first one containing both "public"
                    // and "void". Only that line is checked for "testName()". Annotations in
                    // between are passed through.
                    while (true) {
                        if (line.contains("public") && line.contains("void")) {
                            // Only if the method has the test name should we add a tcid
                            if (Pattern.compile("\\b" + Pattern.quote(testName) + "\\(\\)").matcher(line).find()) {
                                appendTcidInNextLine = true;
                            }
                            checkForTestMethod = false;
                            break;
                        }
                        line = br.readLine();
                        writer.println(line);
                        if (line == null) {
                            // we should not reach the end of the file. We are supposed to find a public void method.
                            // If we can't find a valid method for this test. That's a problem.
                            throw new IllegalStateException("Could not find a method for the @Test annotation in test case " + testCase.getName());
                        }
                    }
                }

                if (appendTcidInNextLine) {
                    // we found the correct test case, modify things.
                    String methodDeclarationLine = line;
                    line = br.readLine();
                    // The line after the declaration decides. Any mention of "tcid" there counts
                    // as already tagged. A declaration on the file's last line makes line null,
                    // and this throws.
                    if (line.contains("tcid")) {
                        System.out.println(testName + " already has a tcid associated with it. Skipping test.");
                        // Do not write another tcid. Test is skipped instead.
                        numberOfTestsSkipped++;
                    }
                    else {
                        verboseLog("Adding tcid to test case " + testCase.getName() + " after line: \n " + methodDeclarationLine);
                        // The tcid needs to be inserted at the same level of indentation.
                        String whiteSpace = getCorrectAmountOfLeadingWhiteSpaceForTcid(methodDeclarationLine);
                        // The tcid is placed right after the declaration line, so the brace must
                        // be on that line.
                        writer.println(whiteSpace + "ttsLog.tcid(\"" + tcid + "\");");
                        numberOfTestsUpdated++;
                    }
                    appendTcidInNextLine = false;
                    // The file is marked changed even when skipped. The copy then replaces the
                    // original unchanged, and the caller stops searching other classes.
                    fileChanged = true;
                    // The line read after the method declaration still has to be written.
                    writer.println(line);
                }

                // get the next line
                line = br.readLine();
            }
        }
        finally {
            if (writer != null) {
                writer.close();
            }
            if (br != null) {
                br.close();
            }
        }
        if (fileChanged) {
            // The original is deleted before the move. A failed move leaves only the ".bak" file.
            Files.delete(testCase.toPath());
            // Now move the file
            File updatedFile = new File(testCase.getAbsolutePath().replaceAll("\\.java$", ".bak"));
            Files.move(updatedFile.toPath(), testCase.toPath());
        }
        else {
            // we didn't make any modifications to the file
            // delete the copy that was re-written.
            File writtenFile = new File(testCase.getAbsolutePath().replaceAll("\\.java$", ".bak"));
            Files.delete(writtenFile.toPath());
        }
        return fileChanged;
    }

    private static String getCorrectAmountOfLeadingWhiteSpaceForTcid(String methodLine) {
        // The position of the first non-white space item determines the amount of
        // white space.
        String retVal = "    "; // four spaces to start
        // check how many spaces at the start of the line.
        for (int i = 0; i < methodLine.length(); ++i) {
            if (methodLine.charAt(i) == ' ') {
                retVal += " ";
            }
            else {
                // we reached a non-white space
                break;
            }
        }
        return retVal;
    }

    private static File findFileWithName(String nameOfFile, File fileToCheck) {
        File retVal = null;
        if (fileToCheck.isDirectory()) {
            // listFiles returns null for unreadable directories, which would throw here.
            for (File fileInDir : fileToCheck.listFiles()) {
                retVal = findFileWithName(nameOfFile, fileInDir);
                if (retVal != null) {
                    break; // we found what we were looking for.
                }
            }
        }
        else if (fileToCheck.getName().equals(nameOfFile)) {
            // we found what we are looking for.
            retVal = fileToCheck;
        }
        return retVal;
    }

    private static void handleFileOrDirectory(File file) throws Exception {
        if (file.isDirectory()) {
            for (File fileInDir : file.listFiles()) {
                handleFileOrDirectory(fileInDir);
            }
        }
        // we only care about .csv files.
        else if (file.getName().endsWith(".csv")) {
            insertTcidsFromTestPlanIntoTests(file);
        }
    }

    private static void verboseLog(String message) {
        if (verbose) {
            System.out.println(message);
        }
    }

    public static void main(String[] args) throws Exception {
        List<Option> requiredOptions = new ArrayList<>();
        requiredOptions.add(TTSOptParser.Opt.TARGET_PATH.opt());

        List<Option> optionalOptions = new ArrayList<>();
        optionalOptions.add(TTSOptParser.Opt.GIT_ROOT.opt());
        optionalOptions.add(TTSOptParser.Opt.HELP.opt());
        optionalOptions.add(TTSOptParser.Opt.VERBOSE.opt());

        CommandLine command = TTSOptParser.parseOptions(args, requiredOptions, optionalOptions);

        if (TTSOptParser.printUsage(command, requiredOptions, optionalOptions)) {
            // they just want usage.
            return;
        }

        // Now we are guaranteed that everything is here and we can get our options safely.
        String targetPath = TTSOptParser.getRequiredOption(command, TTSOptParser.Opt.TARGET_PATH);
        File file = new File(targetPath);

        if (command.hasOption(TTSOptParser.Opt.GIT_ROOT.opt().getOpt())) {
            gitRoot = command.getOptionValue(TTSOptParser.Opt.GIT_ROOT.opt().getOpt());
        }

        if (command.hasOption(TTSOptParser.Opt.VERBOSE.opt().getOpt())) {
            verbose = true;
        }

        // handle the file or directory that was passed in
        handleFileOrDirectory(file);

        System.out.println("Tests Updated: " + numberOfTestsUpdated);
        System.out.println("Tests Skipped: " + numberOfTestsSkipped);
        System.out.println("Test Failed: " + numberOfTestsFailed);
        // Updated, skipped and failed are counted per test row. A tcid already present counts as
        // skipped, not updated.
        System.out.println("Total Tests Checked: " + (numberOfTestsSkipped + numberOfTestsUpdated + numberOfTestsFailed));
        System.out.println("Found and converted " + numberOfFilesConverted + " files ending in '.csv'");
    }
}
