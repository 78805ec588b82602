// Stand-in for the nirvana tools library of the Aliyun phone-number sign-in SDK, which cannot be had:
// a monitoring record.
package com.nirvana.tools.logger.model;

public class ACMMonitorRecord {
}
