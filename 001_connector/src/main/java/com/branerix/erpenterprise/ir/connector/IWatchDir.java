package com.branerix.erpenterprise.ir.connector;

import java.nio.file.Path;

/**
 * Interface that defines the <code>update</code>-method for watchable directories.
 * Directories implementing this interface are able to update their internal state.
 */
public interface IWatchDir
{
    void update(Path p, String kind);
}
