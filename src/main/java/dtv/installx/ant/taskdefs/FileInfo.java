package dtv.installx.ant.taskdefs;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.property.LocalProperties;

/**
 * An Ant task used to gather information about a particular file.  This task
 * will create three properties that can be used later in the ant process.
 * <ul>
 * <li>&lt;property&gt;.name - Name of the file</li>
 * <li>&lt;property&gt;.size - Size of the file</li>
 * <li>&lt;property&gt;.lastmod - Last modification date of the file</li>
 * </ul>
 */
public class FileInfo extends Task {

    File _file;

    String _property;

    /**
     * Method used to execute the ant task.
     *
     * @throws BuildException
     */
    @Override
    public void execute() throws BuildException {

        Project proj = getProject( );

        // With a null or empty base name nothing is set and no error is raised. The file is not
        // even consulted.
        if ((_property != null) && (_property.length( ) > 0)) {

            String nameProperty = _property + ".name";
            String sizeProperty = _property + ".size";
            String lastModProperty = _property + ".lastmod";

            // Add all the local properties
            LocalProperties.get(getProject( )).addLocal(nameProperty);
            // The names are declared local before they are set, so the values below go into the
            // current local scope rather than the global project.
            LocalProperties.get(getProject( )).addLocal(sizeProperty);
            LocalProperties.get(getProject( )).addLocal(lastModProperty);

            // setFile must have been called whenever a base name is given, because a null file
            // throws here.
            if (_file.exists( )) {
                // Get the file info and set the properties
                log("FILE INFO: " + _file.getName( ), Project.MSG_DEBUG);
                proj.setProperty(nameProperty, _file.getName( ));
                NumberFormat nf = NumberFormat.getInstance( );
                // Grouping follows the default locale, e.g. 1234567 gives "1,234,567 bytes" in an
                // English locale.
                proj.setProperty(sizeProperty, nf.format(_file.length( )) + " bytes");
                // The pattern gives the day name, two-digit day, full month name, 24-hour time and
                // numeric zone offset, with names in the default locale.
                SimpleDateFormat df = new SimpleDateFormat("EEE dd MMMMM yyyy HH:mm:ss Z");
                proj.setProperty(lastModProperty, df.format(_file.lastModified( )));
            } else {
                // File not found, mark all properties accordingly
                proj.setProperty(nameProperty, "FILE NOT FOUND");
                // All three properties get the same marker, so a caller can test any one of them.
                proj.setProperty(sizeProperty, "FILE NOT FOUND");
                proj.setProperty(lastModProperty, "FILE NOT FOUND");
            }
        }
    }

    /**
     * Method used to set the file that information will be obtained on.  If the
     * file cannot be found, the property will be set to file not found.
     *
     * @param file <code>File</code>
     */
    public void setFile(File file) {
        _file = file;
    }

    /**
     * Method used to set the base property name that you would like to use.
     *
     * @param prop <code>String</code>
     */
    public void setProperty(String prop) {
        _property = prop;
    }

}
