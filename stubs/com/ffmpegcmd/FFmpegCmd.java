package com.ffmpegcmd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's native FFmpeg library (com.ffmpegcmd.FFmpegCmd, a JNI wrapper around the
 * ffmpeg command line that no registry serves). It runs the system's ffmpeg program with the same
 * arguments. The device's hardware decoder h264_mediacodec has no desktop equivalent, so the
 * software h264 decoder is used in its place.
 */
public class FFmpegCmd {
    private static volatile Process sProcess;
    private static volatile boolean sStopped;
    private static volatile int sCurrTimeMs;

    /** Runs ffmpeg with argv (a leading "ffmpeg" is the program name); 100 on success, 1 on failure or stop. */
    public static int run(String[] argv) {
        List<String> cmd = new ArrayList<String>();
        cmd.add("ffmpeg");
        cmd.add("-nostdin");
        cmd.add("-progress");
        cmd.add("pipe:1");
        for (int i = 0; i < argv.length; i++) {
            if (i == 0 && "ffmpeg".equals(argv[0])) {
                continue;
            }
            cmd.add("h264_mediacodec".equals(argv[i]) ? "h264" : argv[i]);
        }
        sStopped = false;
        sCurrTimeMs = 0;
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();
            sProcess = process;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                    try {
                        sCurrTimeMs = (int) (Long.parseLong(line.substring(12).trim()) / 1000);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            int exit = process.waitFor();
            return exit == 0 && !sStopped ? 100 : 1;
        } catch (Exception e) {
            return 1;
        } finally {
            sProcess = null;
        }
    }

    /** Milliseconds of media processed so far by the current run. */
    public static int nativeGetCurrTime() {
        return sCurrTimeMs;
    }

    /** Stops the current run; run then returns 1. */
    public static void nativeStopSave() {
        sStopped = true;
        Process process = sProcess;
        if (process != null) {
            process.destroy();
        }
    }
}
