package app.recording;

/**
 * Represents interface for the recording task.
 */
public abstract class Job {

    /**
     * Executes the recording task to create video record from captured images.
     */
    public abstract void run();

}
