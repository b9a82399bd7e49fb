package com.taldatec.slimdao;

/**
 * Result of an SQL modification: one row count for a single update, or one count per batch
 * statement.
 */
public interface SlimUpdateResult {
    
    /**
     * Gets the SQL update operation count for update modification operations.
     * @return
     *    the number of rows affected in the case of a single update operation.
     */
    int updateCount();
    
    /**
     * Gets the SQL update operation counts for batch update modification operations.
     * @return
     *    the number of rows affected in the case of a batch update operation.
     */
    int[] batchUpdateCounts();
}
