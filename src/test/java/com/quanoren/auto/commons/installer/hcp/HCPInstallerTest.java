/*
 * Drives the cluster deploy flow. ArcDeployConfig edits an INI-style cluster.cfg in the deploy
 * directory, and HCPInstaller turns it into a deploy command and a post-install command and runs
 * both on the node. ArcDeployLogs then gathers the results. A second test checks that a config
 * without its settings section is refused, and a third round-trips the JAXB beans for directory
 * listings and build info. Node.records() serves as the node's command log, newest last.
 */
package com.quanoren.auto.commons.installer.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.AfterClass;
import org.junit.Test;

import com.quanoren.auto.commons.cmd.Node;
import com.quanoren.auto.commons.cmd.RunCommand;
import com.quanoren.auto.commons.installer.hcp.bean.BuildInfoAnnotation;
import com.quanoren.auto.commons.installer.hcp.bean.HCPEntriesAnnotation;
import com.quanoren.auto.commons.installer.hcp.bean.HCPEntryAnnotationAttributes;

public class HCPInstallerTest {

    private static final String DEPLOY = "/home/install/arc-deploy";

    @AfterClass
    public static void closeConnections() throws Exception {
        RunCommand.closeAllConnections();
    }

    private static Path config(String text) throws Exception {
        // Always writes the same cluster.cfg in DEPLOY, so each call overwrites the file left by
        // the previous test.
        Path config = Paths.get(DEPLOY, "cluster.cfg");
        Files.write(config, text.getBytes(StandardCharsets.UTF_8));
        // The file is made readable by every user, since the deploy command runs via sudo as the
        // install user.
        config.toFile().setReadable(true, false);
        return config;
    }

    private static HCPInstaller installer(Path config) {
        // The file given to configPath, not the fourth argument, is the one the command uses, as
        // the expected command shows.
        return new HCPInstaller.HCPInstallerBuilder(Node.nodes(), Node.node(), "install", DEPLOY, "/tmp/none.cfg")
                .configPath(config.toString()).user().build();
    }

    @Test
    public void clusterIsInstalledFromItsEditedConfig() throws Exception {
        Path file = config("[settings]\nclname = old\ngateway = 10.0.0.1\n\n[arc_nodes]\nnode0 = 9.9.9.9\nnode1 = 9.9.9.8\nnode2 = 9.9.9.7\n");
        ArcDeployConfig config = new ArcDeployConfig(file);
        // Settings map to keys in [settings]: CLUSTER_NAME to clname and TIME_SERVER to
        // timeserver.
        config.setSetting(ArcDeployConfig.ConfigSetting.CLUSTER_NAME, "lab");
        config.setSetting(ArcDeployConfig.ConfigSetting.TIME_SERVER, "127.0.0.1");
        // Storage nodes replace arc_nodes entries in order from node0, so two addresses overwrite
        // node0 and node1, and node2 keeps 9.9.9.7.
        config.setStorageNoes(Arrays.asList("127.0.0.2", "127.0.0.3"));
        // Nothing reaches the file until store() is called.
        config.store();
        String stored = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("clname = lab") && stored.contains("timeserver = 127.0.0.1")
                && stored.contains("node0 = 127.0.0.2") && stored.contains("node1 = 127.0.0.3") && stored.contains("node2 = 9.9.9.7"));

        HCPInstaller installer = installer(file);
        // Runs as the install user under ssh-agent, adds the key from ../.ssh relative to DEPLOY,
        // and deploys without prompts using the given config.
        assertEquals("sudo -E -u install ssh-agent bash -c 'cd " + DEPLOY + " && ssh-add ../.ssh/id_dsa && ./arc-deploy.py --noprompt -f -c "
                + file + "'", installer.constructCmd());
        String nodes = String.join(",", Node.nodes());
        // The post command lists all nodes joined by commas, and the password stays as the literal
        // text <password>.
        assertEquals(HCPInstaller.POST_SCRIPT + " -fenodes " + nodes + " -clusterUser awUser -password <password>",
                installer.constructPostCmd());

        String output = installer.run();
        // The output shows the stored node addresses in the order they were written, and the
        // edited cluster name.
        assertEquals("Checking nodes 127.0.0.2,127.0.0.3,9.9.9.7\nInstalling cluster lab\nDeploy complete\n", output);
        List<String> records = Node.records();
        // The deploy runs before the post script, so they are the last two records.
        assertEquals("arc-deploy.py --noprompt -f -c " + file, records.get(records.size() - 2));
        assertEquals("post_install.py -fenodes " + nodes + " -clusterUser awUser -password <password>", records.get(records.size() - 1));

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A fresh installer run with a stream returns the deploy output plus one Configured line
        // per node, and writes exactly that text to the stream.
        String streamed = installer(file).run(log);
        assertEquals(output + "Configured " + Node.node() + " for awUser\nConfigured " + Node.secondNode() + " for awUser\n", streamed);
        assertEquals(streamed, log.toString("UTF-8"));

        Path logs = Files.createTempDirectory("arc-deploy-logs");
        // Copies the deploy log into the target directory and makes one directory there for each
        // node.
        ArcDeployLogs.collect(Node.node(), Node.nodes(), logs.resolve("collected"));
        assertEquals("Deploy complete", Files.readAllLines(logs.resolve("collected/deploy.log")).get(2));
        assertTrue(new File(logs.toFile(), "collected/" + Node.secondNode()).isDirectory());
    }

    @Test
    public void aConfigWithoutItsSectionsOrAKeyIsRefused() throws Exception {
        Path file = config("[other]\nkey = value\n");
        try {
            // Without a [settings] section, setSetting throws NullPointerException.
            new ArcDeployConfig(file).setSetting(ArcDeployConfig.ConfigSetting.GATEWAY, "1.2.3.4");
            fail("no [settings] section");
        } catch (NullPointerException expected) {
        }
        // infer maps the branch string ga61 to GA_61.
        assertEquals(HCPBranch.GA_61, HCPBranch.infer("ga61"));
    }

    @Test
    public void listingAndBuildInfoXmlRoundTrip() throws Exception {
        // One context handles both bean types, for reading and for writing.
        JAXBContext context = JAXBContext.newInstance(HCPEntriesAnnotation.class, BuildInfoAnnotation.class);
        String listing = "<directory><entry urlName=\"https://ns.h/rest/a.txt\" utf8Name=\"a.txt\" type=\"object\" size=\"42\""
                + " hash=\"MD5 abc\" version=\"81\" state=\"created\"/><entry urlName=\"https://ns.h/rest/d\" type=\"directory\"/></directory>";
        HCPEntriesAnnotation entries = (HCPEntriesAnnotation) context.createUnmarshaller().unmarshal(new StringReader(listing));
        assertEquals(2, entries.getEntryAttributes().size());
        HCPEntryAnnotationAttributes first = entries.getEntryAttributes().get(0);
        assertEquals("a.txt", first.utf8Name);
        assertEquals("42", first.size);
        assertEquals("created", first.state);
        // The directory entry has no size attribute, so its field stays null; sizes are kept as
        // strings.
        assertEquals(null, entries.getEntryAttributes().get(1).size);

        BuildInfoAnnotation info = new BuildInfoAnnotation();
        info.project = "product";
        info.branch = "ga72";
        info.version = "7.2.1.42";
        info.os = "linux";
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(info, xml);
        // endsWith skips the XML declaration the marshaller writes first; the elements come out in
        // the order project, branch, version, os.
        assertTrue(xml.toString(), xml.toString().endsWith("<buildInfo><project>product</project><branch>ga72</branch>"
                + "<version>7.2.1.42</version><os>linux</os></buildInfo>"));
        BuildInfoAnnotation back = (BuildInfoAnnotation) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals("7.2.1.42", back.version);
    }
}
