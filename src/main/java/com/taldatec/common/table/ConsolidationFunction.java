package com.taldatec.common.table;

/**
 * A data set that consolidates the samples of a period into one data point,
 * by the function with the index {@link #getConsolidationFunction()} in
 * {@link #NAMES}.
 */
public interface ConsolidationFunction {

  /**
   * The names of the consolidation functions, by their index: the average,
   * minimum, maximum, last, sum or first value of a period.
   */
  String[] NAMES = { "Average", "Minimum", "Maximum", "Last", "Sum", "First" };

  String getName();

  /**
   * Returns the index of the function in {@link #NAMES}.
   */
  int getConsolidationFunction();

  /**
   * Returns the maximum number of data points kept.
   */
  int getNumSamples();

  /**
   * Returns the number of samples consolidated into one data point.
   */
  int getSampleRate();

  /**
   * Starts following the data set's changes.
   */
  void activate();

  /**
   * Stops following the data set's changes.
   */
  void deactivate();
}
