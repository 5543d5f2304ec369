// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the logon request.
package com.cognos.CAM_AAA.authentication;

/**
 * A logon request.
 */
public interface IBiBusHeader2 extends IBiBusHeader {
}
