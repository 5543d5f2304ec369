// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a role of a visa.
package com.cognos.CAM_AAA.authentication;

/**
 * A role.
 */
public interface IRole extends IBaseClass {
}
