/*
 * Runs TTSLogToCSVConverter.main on a temporary folder of test logs and checks the totals it
 * prints and the CSV it writes next to each .log file. runMain is shared with
 * TTSTcidInsertionToolTest, where passing false runs TTSTcidInsertionTool.main instead. In both
 * cases TestSupport.printed captures and returns what main prints.
 */
package com.quanoren.auto.commons.tts;

import com.quanoren.auto.commons.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.cli.MissingArgumentException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TTSLogToCSVConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * converter chooses which tool's main runs, and args are passed to it unchanged.
     */
    static String runMain(boolean converter, String... args) throws Exception {
        return TestSupport.printed(() -> {
            if (converter) {
                TTSLogToCSVConverter.main(args);
            } else {
                TTSTcidInsertionTool.main(args);
            }
        });
    }

    @Test
    public void convertsEachAutomatedTestWithoutTcidOfEveryLogInAFolder() throws Exception {
        File logs = folder.newFolder("tts.logs");
        // The blocks are separated by blank lines. testPut is complete and is converted. testOld
        // carries a TCID. testMissing has no Procedure and an empty Verification. The block with
        // no Automation Path is counted in none of the totals, since 2 + 1 + 1 covers only four of
        // the five blocks. The last block has no Environment and no trailing newline.
        String log = "Summary: Put an object\n"
                + "Procedure: put it\n"
                + "Verification: it is \"there\"\n"
                + "Automation Path: S3Suite.json/testPut\n"
                + "Environment: lab\n"
                + "\n"
                + "Summary: Already tagged\n"
                + "Procedure: p\n"
                + "Verification: v\n"
                + "Automation Path: S3Suite.json/testOld\n"
                + "TCID: 77\n"
                + "\n"
                + "Summary: No steps\n"
                + "Verification:\n"
                + "Automation Path: S3Suite.json/testMissing\n"
                + "\n"
                + "Summary: A block with no path\n"
                + "TCID: 99\n"
                + "Procedure: stray step\n"
                + "\n"
                + "Summary: Last one\n"
                + "Procedure: last step\n"
                + "Verification: last check\n"
                + "Automation Path: S3Suite.json/testLast";
        Files.write(new File(logs, "run.log").toPath(), log.getBytes(StandardCharsets.UTF_8));
        // Not a .log file, so it is ignored and no notes.csv appears.
        Files.write(new File(logs, "notes.txt").toPath(), "Summary: x\n".getBytes(StandardCharsets.UTF_8));

        String out = runMain(true, "-t", logs.getAbsolutePath(), "-e", "miniRhino");

        assertTrue(out, out.contains("Total Tests Converted: 2\n"));
        assertTrue(out, out.contains("Total Tests Failed (Missing summary, procedure, verification, or environment): 1\n"));
        assertTrue(out, out.contains("Total Tests Skipped (Already had tcids): 1\n"));
        assertTrue(out, out.contains("Found and converted 1 files ending in '.log'"));
        List<String> csv = Files.readAllLines(new File(logs, "run.csv").toPath(), StandardCharsets.UTF_8);
        assertEquals("ID,Objective,Procedure,Verification,Environments,Author,Additional Tags,Automation Path,Execution Time,Notes",
                csv.get(0));
        String rows = String.join("\n", csv.subList(1, csv.size()));
        // ID is left empty, and each field keeps the space that followed its colon. Procedure and
        // Verification end with a newline, and double quotes become single quotes. Author is
        // "Automation" and execution time is 0. The last row has no Environment line, so it takes
        // the -e value miniRhino.
        assertEquals(",\" Put an object\",\" put it\n\",\" it is 'there'\n\",\" lab\",\"Automation\",,\" S3Suite.json/testPut\",0,\n"
                + ",\" Last one\",\" last step\n\",\" last check\n\",\"miniRhino\",\"Automation\",,\" S3Suite.json/testLast\",0,",
                rows);
        assertFalse(new File(logs, "notes.csv").exists());
    }

    /**
     * -v without -t makes main throw MissingArgumentException rather than print an error.
     */
    @Test(expected = MissingArgumentException.class)
    public void aMissingTargetPathIsRefused() throws Exception {
        runMain(true, "-v");
    }
}
