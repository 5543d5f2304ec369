package com.branerix.erpenterprise.ir.connector;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Thread watching a directory (and, when recursive, its subdirectories) for created, modified
 * and deleted files. Each change is passed to the update listener as the full path of the file
 * and the kind of the change (e.g. "ENTRY_MODIFY").
 */
public class WatchDir extends Thread {

	private static Logger logger = Logger.getLogger(WatchDir.class);

	private final WatchService watcher;
	private final Map<WatchKey, Path> keys = new HashMap<WatchKey, Path>();
	private final boolean recursive;
	private final int pollSeconds;
	private IWatchDir updateListener;

	/**
	 * @param dir the directory to watch
	 * @param recursive whether the subdirectories are watched too
	 * @param pollSeconds the number of seconds between two checks for an interrupt
	 * @throws IOException when the directory cannot be watched
	 */
	public WatchDir(Path dir, boolean recursive, int pollSeconds) throws IOException {
		super("WatchDir " + dir);
		setDaemon(true);
		this.watcher = FileSystems.getDefault().newWatchService();
		this.recursive = recursive;
		this.pollSeconds = pollSeconds;
		register(dir);
	}

	public void setUpdateListener(IWatchDir updateListener) {
		this.updateListener = updateListener;
	}

	private void register(Path dir) throws IOException {
		if (!recursive) {
			keys.put(dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_MODIFY), dir);
			return;
		}
		Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path subDir, BasicFileAttributes attrs) throws IOException {
				keys.put(subDir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
						StandardWatchEventKinds.ENTRY_MODIFY), subDir);
				return FileVisitResult.CONTINUE;
			}
		});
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
				Path dir = keys.get(key);
				for (WatchEvent<?> event : key.pollEvents()) {
					if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
						continue;
					}
					Path child = dir.resolve((Path) event.context());
					if (recursive && event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(child)) {
						register(child);
					}
					if (updateListener != null) {
						updateListener.update(child, event.kind().name());
					}
				}
				if (!key.reset()) {
					keys.remove(key);
				}
			}
		} catch (InterruptedException e) {
			// interrupted: stop watching
		} catch (IOException e) {
			logger.error("Cannot watch a new directory: " + e.getMessage());
		} finally {
			try {
				watcher.close();
			} catch (IOException e) {
				logger.error("Cannot close the watch service: " + e.getMessage());
			}
		}
	}
}
