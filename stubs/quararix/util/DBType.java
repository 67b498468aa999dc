package quararix.util;

/**
 * Stand-in for the host's database type enum: the types that the module names.
 */
public enum DBType {
	DB2, DB2_V9, DB2_400, SYBASE, HSQL, ORACLE, ORACLE_OCI, INFORMIX, ALIYUN_MAX_COMPUTE
}
