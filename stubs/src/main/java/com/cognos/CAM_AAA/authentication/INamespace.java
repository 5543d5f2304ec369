// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a namespace as an object of the host.
package com.cognos.CAM_AAA.authentication;

/**
 * A namespace.
 */
public interface INamespace extends IBaseClass {
}
