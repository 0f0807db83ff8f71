package dtv.installx.ant.taskdefs;

import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

/**
 * An ultra-simple Ant {@link org.apache.tools.ant.BuildListener} which runs
 * inner <code>&lt;task></code>s whenever a target of the build fails.
 * The task logs the failure message before running them.
 */
public class FailureListener
        extends Task
        implements BuildListener,
                   TaskContainer {

    //
    // Instance Variables
    //

    private List<Task> nestedTasks = new LinkedList<>( );

    //
    // Public Methods
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public void addTask(Task task) {
        // Nested tasks are only collected here, in declaration order. They run only when a target
        // fails.
        nestedTasks.add(task);
    }

    /**
     * Does nothing.
     */
    @Override
    public void buildFinished(BuildEvent event) {
        // Do nothing
    }

    /**
     * Does nothing.
     */
    @Override
    public void buildStarted(BuildEvent event) {
        // Do nothing
    }

    /**
     * {@inheritDoc}<br><br>This method registers 'this' as a build listener
     * on the project so that it gets notified of build events.
     */
    @Override
    public void execute() {
        // Events arrive only after this task has run, so targets that finished earlier never
        // trigger the nested tasks.
        getProject().addBuildListener(this);
    }

    /**
     * Does nothing.
     */
    @Override
    public void messageLogged(BuildEvent event) {
        // Do nothing
    }

    /**
     * Logs the failure message and then runs each nested task.
     */
    @Override
    public void targetFinished(BuildEvent event) {

        // targetFinished fires for every target. A non-null exception is what marks a failure, and
        // the nested tasks run once per failing target.
        if (event.getException() != null) {
            log(event.getException().getMessage());
            for (Task nestedTask : nestedTasks) {
               // perform() rather than execute() keeps Ant's task lifecycle and its events. An
               // exception from one nested task skips the ones after it.
               nestedTask.perform();
            }
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public void targetStarted(BuildEvent event) {
        // Do nothing
    }

    /**
     * Does nothing.
     */
    @Override
    public void taskFinished(BuildEvent event) {
        // Do nothing
    }

    /**
     * Does nothing.
     */
    @Override
    public void taskStarted(BuildEvent event) {
        // Do nothing
    }

}
