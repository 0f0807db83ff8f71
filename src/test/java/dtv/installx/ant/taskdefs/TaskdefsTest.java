/*
 * Tests three Ant tasks by loading a build file from the test classpath into a new Project before
 * each test, running named targets and checking the properties, failure messages and logged text
 * they produce. A listener copies log messages into a shared list so tests can check both their
 * content and their order. Expected failures go through a helper that requires a BuildException
 * with an exact message.
 */
package dtv.installx.ant.taskdefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the three tasks through Ant, as a user's build file does, from src/test/resources/tasks.xml.
 */
public class TaskdefsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project project;

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> messages = new ArrayList<>();

    @Before
    public void loadProject() throws Exception {
        project = new Project();
        project.init();
        project.addBuildListener(new DefaultLogger() {
            @Override
            public void messageLogged(BuildEvent event) {
                // Lower Ant priorities are more urgent, so this keeps error, warning and info
                // messages and drops verbose and debug.
                if (event.getPriority() <= Project.MSG_INFO) {
                    messages.add(event.getMessage());
                }
            }
        });
        File buildFile = new File(getClass().getResource("/tasks.xml").toURI());
        // Surefire's "basedir" system property would otherwise win over the build file's folder.
        project.setBasedir(buildFile.getParent());
        // Parsing here resolves relative paths in the build file, so it must run after setBasedir.
        ProjectHelper.configureProject(project, buildFile);
    }

    @Test
    public void containsPropertyTestsKeysAndWarnsOnUnreadableFile() {
        project.executeTarget("contains");
        assertEquals("true", project.getProperty("has.value"));
        assertEquals("true", project.getProperty("has.empty"));
        assertNull(project.getProperty("has.missing"));
        assertNull(project.getProperty("has.unreadable"));
        assertTrue(messages.stream().anyMatch(m -> m.startsWith("Could not read property file at: ")));
    }

    @Test
    public void containsPropertyNeedsBothAttributes() {
        assertBuildFails("contains-no-file", "Property file must be provided!");
        assertBuildFails("contains-no-name", "Property name must be provided!");
    }

    @Test
    public void fileInfoSetsLocalPropertiesForFoundAndMissingFiles() throws Exception {
        File file = tmp.newFile("info.bin");
        // Writes 1234 zero bytes so the size is known; the expected text follows the default
        // locale, for example "1,234 bytes".
        Files.write(file.toPath(), new byte[1234]);
        // Set as a user property so the build file cannot override the path.
        project.setUserProperty("info.file", file.getPath());

        project.executeTarget("fileinfo");
        assertEquals("info.bin", project.getProperty("out.name"));
        assertEquals(NumberFormat.getInstance().format(1234) + " bytes", project.getProperty("out.size"));
        assertEquals(new SimpleDateFormat("EEE dd MMMMM yyyy HH:mm:ss Z").format(file.lastModified()),
                project.getProperty("out.lastmod"));
        // A missing file gives the same marker for its name, size and modification time.
        assertEquals("FILE NOT FOUND|FILE NOT FOUND|FILE NOT FOUND", project.getProperty("out.missing"));
        assertNull(project.getProperty("out.empty"));
        // The task's working properties must not remain in project scope after the target ends.
        for (String local : new String[] {"f.name", "f.size", "f.lastmod"}) {
            assertNull(project.getProperty(local));
        }
    }

    @Test
    public void failureListenerRunsNestedTasksForLaterFailingTargetsOnly() {
        // Fails before the listener is registered, so no nested task may run.
        assertBuildFails("boom", "boom failed");
        project.executeTarget("listen");
        project.executeTarget("ok");
        assertFalse(messages.contains("first"));

        assertBuildFails("boom", "boom failed");
        // lastIndexOf picks the failure message from the second run, which the nested tasks'
        // output must follow in order.
        int failed = messages.lastIndexOf("boom failed");
        assertTrue(failed >= 0);
        assertEquals(Arrays.asList("first", "second"), messages.subList(failed + 1, failed + 3));
    }

    private void assertBuildFails(String target, String message) {
        try {
            project.executeTarget(target);
            fail(target + " should fail");
        } catch (BuildException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
