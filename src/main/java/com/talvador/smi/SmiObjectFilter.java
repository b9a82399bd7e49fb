package com.talvador.smi;

/**
 * Defines which SMI objects pass a filter.
 *
 * @param <S> the specific {@link SmiObject} type to return
 */
public interface SmiObjectFilter<S extends SmiObject>
{

    /**
     * Returns whether the given {@code smiObject} should be included in the
     * result list.
     */
    public boolean passesFilter(SmiObject smiObject);

    /**
     * Returns whether the given {@code smiType} should be allowed in the
     * result list.
     */
    public boolean passesFilter(SmiType smiType);

}
