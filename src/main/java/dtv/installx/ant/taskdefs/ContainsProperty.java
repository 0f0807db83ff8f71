package dtv.installx.ant.taskdefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.condition.Condition;

/**
 * An Ant {@link Task} condition which evaluates to true if a property file
 * contains a certain property with any value.
 */
public class ContainsProperty extends Task implements Condition {

    //
    // Instance Variables
    //

    File _propertyFile = null;

    String _propertyName = null;

    //
    // Public Methods
    //

    /**
     * Returns the value of calling the standard java
     * {@link Properties#containsKey(Object)} method on the property file
     * provided by {@link #setPropertyFile(File)} or by the property
     * 'propertyFile'. Returns false if the file cannot be read.
     */
    @Override
    public boolean eval()
        throws BuildException {

        // Both attributes are checked before any I/O, so a missing setting fails the build instead
        // of quietly evaluating to false.
        if (_propertyFile == null) {
            throw new BuildException("Property file must be provided!");
        }

        if (_propertyName == null) {
            throw new BuildException("Property name must be provided!");
        }

        Properties fileProperties;
        try {
            fileProperties = loadProperties();

        } catch (Throwable t) {
            log("Could not read property file at: " + _propertyFile.getPath(),
                    Project.MSG_WARN);
            return false;
        }

        // Only the key is tested, so a key whose value is empty still makes the condition true.
        return fileProperties.containsKey(_propertyName);
    }

    /**
     * Sets the value of the property file from which to read.
     */
    public void setPropertyFile(File propertyFile) {
        _propertyFile = propertyFile;
    }

    /**
     * Sets the name of the property to locate.
     */
    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }

    //
    // Private Methods
    //

    private Properties loadProperties()
        throws FileNotFoundException, IOException {

        Properties fileProperties = new Properties();
        // FileReader decodes with the platform default charset, not the ISO-8859-1 that
        // Properties.load(InputStream) assumes.
        try (FileReader fr = new FileReader(_propertyFile)) {
            fileProperties.load(fr);
        }

        return fileProperties;
    }

}
