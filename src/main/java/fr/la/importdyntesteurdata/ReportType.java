/*
 * Enumerates three report kinds, one of them UNKNOWN.
 */
package fr.la.importdyntesteurdata;

public enum ReportType
{
	UNKNOWN,
	ALSTOM,
	LA
}
