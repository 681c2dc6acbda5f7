package org.mitevex.mavenzilla.textui;

/**
 * Displays a series of progress dots while some other work is being done.
 */
public class ProgressBar implements Runnable {

	/**
	 * Written by the caller's thread in stop() and read by the dot thread, so it is volatile.
	 */
	private volatile boolean isRunning;

	/**
	 * The prefix is printed at construction, before start() is called.
	 */
	public ProgressBar(String prefix) {
		isRunning = true;
		System.out.print(prefix);
	}

	public void start() {
		new Thread(this).start();
	}

	public void stop() {
		isRunning = false;
	}

	public void run() {
		while (isRunning) {
			System.out.print(".");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Interruption ends the loop, the same as stop().
				isRunning = false;
			}
		}
	}
}
