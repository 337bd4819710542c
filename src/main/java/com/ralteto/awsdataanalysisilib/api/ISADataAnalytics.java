/*
 * Declares an empty interface with no methods for implementers to supply.
 */
package com.ralteto.awsdataanalysisilib.api;

public interface ISADataAnalytics {
}
