package com;

/** Small helpers for an external process such as ffmpeg. */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /** True once the process has exited; exitValue throws while it still runs. */
    public static boolean isFinished(Process process) {
        if (process == null) {
            return true;
        }
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
