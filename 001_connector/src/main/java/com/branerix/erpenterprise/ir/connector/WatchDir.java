package com.branerix.erpenterprise.ir.connector;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Thread watching a directory for created, modified and deleted files. Each change is passed to the
 * update listener as the full path of the file and the kind of the change (e.g. "ENTRY_MODIFY").
 */
public class WatchDir extends Thread {

	private static Logger logger = Logger.getLogger(WatchDir.class);

	private final WatchService watcher;
	private final Path dir;
	private final int pollSeconds;
	private IWatchDir updateListener;

	/**
	 * @param dir the directory to watch
	 * @param recursive not used: the directory alone is watched, not its subdirectories
	 * @param pollSeconds the number of seconds between two checks for an interrupt
	 * @throws IOException when the directory cannot be watched
	 */
	public WatchDir(Path dir, boolean recursive, int pollSeconds) throws IOException {
		super("WatchDir " + dir);
		setDaemon(true);
		this.watcher = FileSystems.getDefault().newWatchService();
		this.dir = dir;
		this.pollSeconds = pollSeconds;
		dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
				StandardWatchEventKinds.ENTRY_MODIFY);
	}

	public void setUpdateListener(IWatchDir updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Passes the changes to the update listener until the thread is interrupted.
	 */
	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				WatchKey key = watcher.poll(pollSeconds, TimeUnit.SECONDS);
				if (key == null) {
					continue;
				}
				for (WatchEvent<?> event : key.pollEvents()) {
					if (event.kind() != StandardWatchEventKinds.OVERFLOW && updateListener != null) {
						updateListener.update(dir.resolve((Path) event.context()), event.kind().name());
					}
				}
				key.reset();
			}
		} catch (InterruptedException e) {
			// interrupted: stop watching
		} finally {
			try {
				watcher.close();
			} catch (IOException e) {
				logger.error("Cannot close the watch service: " + e.getMessage());
			}
		}
	}
}
