/*
 * Builds a small repository tree in a temporary folder and runs TTSTcidInsertionTool on a plan
 * CSV, then compares the rewritten test sources. The tree holds a suite JSON pointing at a Java
 * suite class, that class listing PutTests and GetTests, and one source per test class.
 * makeGitRoot rebuilds the tree before each test, and insert rewrites the single plan file and
 * runs the tool on its folder. The cases check a ttsLog.tcid line added once at the top of the
 * named method, a repeat run that changes nothing, exact method-name matching, and how the tool
 * reports a bad column count or an unknown test.
 */
package com.quanoren.auto.commons.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TTSTcidInsertionToolTest {

    /**
     * The same ten columns the converter writes, so each data row below needs ten fields.
     */
    private static final String HEADER = "ID,Objective,Procedure,Verification,Environments,Author,Additional Tags,Automation Path,Execution Time,Notes\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File gitRoot;
    private File putTests;
    private File getTests;

    /**
     * Creates missing parent folders first, so nested source and plan paths can be written
     * directly.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String testClass(String name, String method) {
        return "public class " + name + " {\n"
                + "    @Test\n"
                + "    public void " + method + "() {\n"
                + "        run();\n"
                + "    }\n"
                + "}\n";
    }

    /**
     * Every call overwrites plans/plan.csv, and the tool gets the plan folder through -t and the
     * repository root through -g.
     */
    private String insert(String csv) throws Exception {
        File plan = write(new File(folder.getRoot(), "plans/plan.csv"), csv);
        return TTSLogToCSVConverterTest.runMain(false, "-t", plan.getParent(), "-g", gitRoot.getAbsolutePath());
    }

    @Before
    public void makeGitRoot() throws Exception {
        gitRoot = folder.newFolder("repo.java");
        // suitePath ties S3Suite.json, the prefix used in Automation Path, to the class
        // com.x.S3Suite.
        write(new File(gitRoot, "suites/S3Suite.json"), "{\"suitePath\": \"com.x.S3Suite\"}");
        // OldTests is commented out, so only PutTests and GetTests are listed as suite members.
        write(new File(gitRoot, "src/com/x/S3Suite.java"), "@RunWith(Suite.class)\n"
                + "@Suite.SuiteClasses({\n"
                + "//    OldTests.class,\n"
                + "    PutTests.class,\n"
                + "    GetTests.class})\n"
                + "public class S3Suite {}\n");
        putTests = write(new File(gitRoot, "src/com/x/PutTests.java"), testClass("PutTests", "testPut"));
        getTests = write(new File(gitRoot, "src/com/x/GetTests.java"), testClass("GetTests", "testGet"));
    }

    @Test
    public void insertsEachTcidOnceAtTheTopOfItsTestMethod() throws Exception {
        // A title line comes before the header, and the first row's Procedure holds a quoted
        // newline. Both must be handled for the two rows to be read.
        String csv = "Test plan export\n" + HEADER
                + "101,\"Put\",\"step one\nstep two\",\"v\",\"lab\",\"Automation\",,\"S3Suite.json/testPut\",0,\n"
                + "102,\"Get\",\"p\",\"v\",\"lab\",\"Automation\",,\"S3Suite.json/testGet\",0,\n";

        String out = insert(csv);

        assertTrue(out, out.contains("Found and converted 1 files ending in '.csv'"));
        // The tcid call goes right after the method's opening brace, indented eight spaces, with
        // the row's ID quoted.
        assertEquals(testClass("PutTests", "testPut").replace("() {\n", "() {\n        ttsLog.tcid(\"101\");\n"), read(putTests));
        assertEquals(testClass("GetTests", "testGet").replace("() {\n", "() {\n        ttsLog.tcid(\"102\");\n"), read(getTests));

        // A second run on the same plan finds the existing tcid, prints the skip message and
        // leaves the file unchanged, without a duplicate line.
        out = insert(csv);

        assertTrue(out, out.contains("testPut already has a tcid associated with it. Skipping test."));
        assertEquals(testClass("PutTests", "testPut").replace("() {\n", "() {\n        ttsLog.tcid(\"101\");\n"), read(putTests));
    }

    @Test
    public void onlyTheMethodOfTheRowsNameGetsItsTcid() throws Exception {
        // bulktestPut contains testPut inside its name and comes first in the class, so matching
        // on the name alone would hit the wrong method.
        String bulk = "    @Test\n    public void bulktestPut() {\n        run();\n    }\n";
        // replaceFirst hits the class's opening brace, which puts bulk above testPut.
        write(putTests, testClass("PutTests", "testPut").replaceFirst("\\{\n", "{\n" + bulk));

        insert(HEADER + "101,\"Put\",\"p\",\"v\",\"lab\",\"Automation\",,\"S3Suite.json/testPut\",0,\n");

        assertEquals(testClass("PutTests", "testPut").replace("() {\n", "() {\n        ttsLog.tcid(\"101\");\n")
                .replaceFirst("\\{\n", "{\n" + bulk), read(putTests));
    }

    /**
     * The timeout makes the test fail instead of hanging if the unclosed quote below keeps the
     * parser reading.
     */
    @Test(timeout = 10000)
    public void aRowWithTheWrongNumberOfColumnsAbandonsTheFile() throws Exception {
        // The first row has five fields instead of ten, and the second opens a quote it never
        // closes. The tool reports the column count and PutTests is left unchanged.
        String out = insert(HEADER + "101,\"Put\",\"p\",\"v\",\"S3Suite.json/testPut\"\n103,\"never closed\n");

        assertTrue(out, out.contains("Didn't find correct number of columns"));
        assertEquals(testClass("PutTests", "testPut"), read(putTests));

        // Ten fields, but the last one opens an unclosed quote, which is also reported as a column
        // mismatch.
        out = insert(HEADER + "103,\"Put\",\"p\",\"v\",\"lab\",\"Automation\",,\"S3Suite.json/testPut\",0,\"note\n");

        assertTrue(out, out.contains("Didn't find correct number of columns"));
    }

    @Test
    public void aTestMethodThatIsNotFoundFails() throws Exception {
        // No suite class has testNope, so the tool reports the failure and both test sources stay
        // as written.
        String out = insert(HEADER + "104,\"Nope\",\"p\",\"v\",\"lab\",\"Automation\",,\"S3Suite.json/testNope\",0,\n");

        assertTrue(out, out.contains("Failed to insert tcid for test testNope"));
        assertEquals(testClass("PutTests", "testPut"), read(putTests));
        assertEquals(testClass("GetTests", "testGet"), read(getTests));
    }
}
