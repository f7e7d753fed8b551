package com.example.bbc.utility;

/**
 * Measures running time; start/stop can be repeated and the times add up until reset. Can be read
 * while running.
 */
public class Stopwatch {
    private long startTime = 0;
    private long elapsedBeforeStart = 0;
    private boolean running = false;

    /**
     * A second start while running is ignored, so the first start time stays.
     */
    public synchronized void start() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
        }
    }

    public synchronized void stop() {
        if (running) {
            // Only the finished run is added. Calling stop while already stopped changes nothing.
            elapsedBeforeStart += System.currentTimeMillis() - startTime;
            running = false;
        }
    }

    /**
     * The running state is kept. A running watch counts again from now; a stopped one stays at 0.
     */
    public synchronized void reset() {
        elapsedBeforeStart = 0;
        startTime = System.currentTimeMillis();
    }

    private synchronized long getElapsedMilliseconds() {
        return elapsedBeforeStart + (running ? System.currentTimeMillis() - startTime : 0);
    }

    /**
     * Whole minutes measured so far.
     */
    public long getElapsedMinutes() {
        // Truncated toward zero, e.g. 119999 ms -> 1.
        return getElapsedMilliseconds() / 60000;
    }
}
